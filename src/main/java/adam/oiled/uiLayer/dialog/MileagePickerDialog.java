/*
 * Shows a Material dialog with a single mileage field and reports its text to a listener. The
 * dialog is built first, so a text watcher can enable OK only while the field is non-empty. The
 * window is centred, undimmed and opened with the keyboard up. The positive handler clears the
 * callback after calling it, so a listener hears at most one pick.
 */
package adam.oiled.uiLayer.dialog;

import adam.oiled.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class MileagePickerDialog extends DialogFragment {

    private MileagePickerListener callback;
    private String title;

    public interface MileagePickerListener {
        public void onPick(String text);
    }

    /**
     * Title and callback live only in fields and are not written to saved state, so a recreated
     * fragment starts with both null.
     */
    public static MileagePickerDialog getInstance(String title, MileagePickerListener callback) {
        MileagePickerDialog fragment = new MileagePickerDialog();
        fragment.setCallback(callback);
        fragment.setTitle(title);
        return fragment;
    }

    public void setCallback(MileagePickerListener callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.dialog_actual_mileage, null);

        final EditText mileage = (EditText) view.findViewById(R.id.edtMileage);
        // Focus here, together with SOFT_INPUT_STATE_VISIBLE below, opens the keyboard on the
        // mileage field.
        mileage.requestFocus();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.customView(view, false);
        builder.title(title);
        builder.positiveText("OK");
        builder.negativeText(getString(android.R.string.cancel));

        final MaterialDialog dlg = builder.build();

        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                if (callback != null) {
                    // The text is passed on as a String, without any parsing.
                    callback.onPick(mileage.getText()
                            .toString());
                    callback = null;
                }
            }
        });


        mileage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is enabled only while the field holds text; it starts disabled below.
                if (s.length() != 0)
                    dlg.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                else
                    dlg.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //get window
        final Window window = dlg.getWindow();

        //get window params
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clears the dim flag so the screen behind the dialog stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dlg.getActionButton(DialogAction.POSITIVE).setEnabled(false);

        return dlg;
    }
}
