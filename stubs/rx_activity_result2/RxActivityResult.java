// Stand-in for RxActivityResult 0.5 (rx_activity_result2): starts an intent for a result through a headless
// fragment of the calling FragmentActivity; only the members this app calls.
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the intent from a retained headless fragment, so an activity that is not a
 * FragmentActivity gets an error, while the library starts its own holder activity for any
 * Activity. Each result, cancelled ones too, is emitted once and completed, without the result
 * code that the library's Result carries.
 */
public final class RxActivityResult {
    private static final String TAG = "RxActivityResult";

    private RxActivityResult() {
    }

    // The headless fragment needs no activity tracking, so there is nothing to register.
    public static void register(Application application) {
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static class Builder<T extends Activity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(emitter -> {
                if (!(activity instanceof FragmentActivity)) {
                    emitter.onError(new IllegalArgumentException(activity + " is not a FragmentActivity"));
                    return;
                }
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new ResultFragment();
                    manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                }
                fragment.start(intent, emitter);
            });
        }
    }

    public static class ResultFragment extends Fragment {
        private final Map<Integer, ObservableEmitter<?>> pending = new HashMap<>();
        private int lastRequestCode;

        public ResultFragment() {
            setRetainInstance(true);
        }

        <T extends Activity> void start(Intent intent, ObservableEmitter<Result<T>> emitter) {
            int requestCode = ++lastRequestCode;
            pending.put(requestCode, emitter);
            startActivityForResult(intent, requestCode);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ObservableEmitter<Result<Activity>> emitter = (ObservableEmitter<Result<Activity>>) pending.remove(requestCode);
            if (emitter == null) {
                return;
            }
            emitter.onNext(new Result<>(getActivity(), data));
            emitter.onComplete();
        }
    }
}
