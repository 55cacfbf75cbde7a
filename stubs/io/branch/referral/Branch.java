// Stand-in for the Branch SDK (io.branch.referral.Branch): there is no Branch server here, so a session's referring parameters come from the link the app was opened with: its query parameters, and the link without its query as "~referring_link"; opened without a link, there is no referral.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Null until getAutoInstance has run, as in the SDK. */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /** Calls back on the main looper with the referring parameters of the link (empty with no link) and no error. */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        Map<String, String> params = new HashMap<>();
        if (data != null) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
            params.put("~referring_link", data.buildUpon().clearQuery().build().toString());
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(new JSONObject(params), null));
        }
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
