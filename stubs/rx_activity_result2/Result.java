// Stand-in for RxActivityResult 0.5 (rx_activity_result2): the outcome of an activity started for a result;
// only the members this app calls.
package rx_activity_result2;

import android.app.Activity;
import android.content.Intent;

public class Result<T extends Activity> {
    private final T targetUI;
    private final Intent data;

    Result(T targetUI, Intent data) {
        this.targetUI = targetUI;
        this.data = data;
    }

    public T targetUI() {
        return targetUI;
    }

    public Intent data() {
        return data;
    }
}
