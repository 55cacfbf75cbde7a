package com.qualavan.lifelapse.model.managers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.model.entities.DialogType;

/**
 * This class is handle about all dialog elements
 */
public class DialogManager {


    /**
     * Variable that contain reference to current dialog window
     */
    private AlertDialog dialog = null;

    /**
     * Variable that contain reference to edit item which contain in edit type dialog window
     */
    private EditText editText = null;

    /**
     * Theme Id for different dialog theme_defaults type
     */
    private int themeId = -1;

    /**
     * Constructor for Dialog manager object, default theme_defaults for all dialogs types
     */
    public DialogManager() {
    }

    /**
     * Constructor for Dialog manager object
     *
     * @param themeId id of theme_defaults that use for current dialog window
     */
    public DialogManager(int themeId) {
        // -1 is the "no theme" marker checked in createDialog, so a real theme id must never be
        // -1.
        this.themeId = themeId;
    }

    /**
     * Function create default dialog by the certain params
     */
    public void createDialog(Context context, DialogType dialogType, DialogCallback callback, String title, String message,
                             int positiveButtonTextId, int negativeButtonTextId, int neutralButtonTextId) {
        AlertDialog.Builder builder;
        // With no theme given, the builder uses the default alert dialog theme of the context.
        if (themeId == -1) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, themeId);
        }

        // A null title leaves the dialog without a title area. The message is always set, even
        // when null.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // AlertDialog buttons also dismiss the dialog, so a button press reaches the callback
        // twice: first the click method, then dismissed().
        builder.setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.dismissed();
            }
        });
        // -1 leaves the button out. Any other value must be a valid string resource id.
        if (positiveButtonTextId != -1) {
            builder.setPositiveButton(positiveButtonTextId, (dialog, which) -> {
                if (callback != null) {
                    callback.positiveClicked(context, dialogType);
                }
            });
        }
        if (negativeButtonTextId != -1) {
            builder.setNegativeButton(negativeButtonTextId, (dialog, which) -> {
                if (callback != null) {
                    callback.negativeClicked(context, dialogType);
                }
            });
        }
        if (neutralButtonTextId != -1) {
            builder.setNeutralButton(neutralButtonTextId, (dialog, which) -> {
                if (callback != null) {
                    callback.neutralClicked(context, dialogType);
                }
            });
        }
        // This replaces the reference to any earlier dialog without dismissing it, so showDialog
        // and dismissDialog act only on the newest one.
        editText = null;
        dialog = builder.create();
    }

    /**
     * Function create dialog with edit field by the certain params
     */
    public void createEditFieldDialog(Context context, LayoutInflater layoutInflater, DialogType dialogType, DialogCallback callback,
                                      int titleTextId, int messageTextId, int positiveButtonTextId, int negativeButtonTextId,
                                      int editHintTextId) {
        // Built without themeId, so edit dialogs always use the default theme of the context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.dismissed();
            }
        });

        if (titleTextId != -1) {
            builder.setTitle(titleTextId);
        }
        if (messageTextId != -1) {
            builder.setMessage(messageTextId);
        }

        //Prepare view holder
        View view = layoutInflater.inflate(R.layout.dialog_edit_text_view, null);
        //Prepare edit text
        editText = view.findViewById(R.id.dialogEditEditField);
        // The hint is always applied, so editHintTextId must be a valid string resource id.
        editText.setHint(editHintTextId);
        EditText field = editText;
        builder.setView(view);
        //Set positive action
        if (positiveButtonTextId != -1) {
            builder.setPositiveButton(positiveButtonTextId, (dialog, which) -> {
                if (callback != null) {
                    // The text is read when the button is clicked, so the callback gets what the
                    // user last typed.
                    callback.positiveClicked(field.getText().toString(), dialogType);
                }
            });
        }
        //Set negative action
        if (negativeButtonTextId != -1) {
            // negativeButtonTextId only decides whether the button exists. Its label is always the
            // cancel string.
            builder.setNegativeButton(R.string.dialog_btn_cancel_text, (dialog, which) -> {
                if (callback != null) {
                    callback.negativeClicked(context, dialogType);
                }
            });
        }
        dialog = builder.create();
    }

    /**
     * Function for show current dialog
     */
    public void showDialog() {
        // The isShowing check makes repeated calls do nothing while the dialog is already on
        // screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            //If our dialog contain edit holder, we need to prepare some extra setting
            if (editText != null) {
                // getWindow() may be null. Keyboard setup is then skipped, but focus is still
                // requested.
                Window window = dialog.getWindow();
                if (window != null) {
                    //For proper displays keyboard above dialog window
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // With an always-visible input mode, the keyboard opens as soon as the dialog
                    // shows, with no tap on the field.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                //Set focus to edit text
                editText.requestFocus();
            }
        }
    }

    /**
     * Function of dismiss current dialog
     */
    public void dismissDialog() {
        // Does nothing if no dialog was built. Otherwise the dismiss listener also calls
        // callback.dismissed().
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Public interface for represent callback communication with dialog owner
     */
    public interface DialogCallback {

        /**
         * Public method which called when user click on positive btn on dialog view
         */
        void positiveClicked(Context context, DialogType dialogType);

        /**
         * Public method which called when user click on negative btn on dialog view
         */
        void negativeClicked(Context context, DialogType dialogType);

        /**
         * Public method which called when user click on neutral btn on dialog view
         */
        void neutralClicked(Context context, DialogType dialogType);

        /**
         * Public method which called when user click on positive btn on dialog view and this dialog contain edit field
         */
        void positiveClicked(String editFieldText, DialogType dialogType);

        /**
         * Public method which called when dialog was dismissed
         */
        void dismissed();
    }
}
