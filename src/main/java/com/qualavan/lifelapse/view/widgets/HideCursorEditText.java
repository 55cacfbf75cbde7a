/*
 * An EditText that hides its cursor when the Back key reaches it before the input method handles
 * it.
 */
package com.qualavan.lifelapse.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class HideCursorEditText extends AppCompatEditText  {


    public HideCursorEditText(Context context) {
        super(context);
    }

    public HideCursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideCursorEditText(Context context, AttributeSet attrs, int attrDefStyleAttr) {
        super(context, attrs, attrDefStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCursorVisible(false);
        }
        // Passing the event on keeps the default Back-key behaviour.
        return super.onKeyPreIme(keyCode, event);
    }


}
