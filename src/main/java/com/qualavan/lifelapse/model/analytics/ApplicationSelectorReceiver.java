package com.qualavan.lifelapse.model.analytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

// This broadcast receiver receives the component name of the "App Selector"'s
// chosen application.
public class ApplicationSelectorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Each extra is read as the component name of the chosen application.
        for (String key : Objects.requireNonNull(intent.getExtras()).keySet()) {
            // An extra that is not a ComponentName throws ClassCastException, which is printed
            // before the loop moves on. An intent with no extras fails earlier with
            // NullPointerException.
            try {
                ComponentName cn = (ComponentName) intent.getExtras().get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
