/*
 * Builds a non-cancelable list dialog offering Time, Mileage and Location, starting from any
 * Context. It gives the window the system alert type in show, before the window is displayed.
 */
package adam.oiled.uiLayer.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;

public class SnoozePickerDialog extends MaterialDialog {

    public static void showD(Context context) {
        Builder builder = new Builder(context);
        builder.title("Snooze for:");
        builder.positiveText("OK");
        // Back presses and outside taps do not close the dialog.
        builder.cancelable(false);


        builder.items(new CharSequence[]{
                "Time", "Mileage", "Location"
        });
        builder.itemsCallback(new ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {


            }
        });

        SnoozePickerDialog dialog = new SnoozePickerDialog(builder);
        dialog.show();
    }

    protected SnoozePickerDialog(Builder builder) {
        super(builder);
    }

    @Override
    public void show() {
        // The type must be set before super.show adds the window; TYPE_SYSTEM_ALERT requires the
        // system alert window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        super.show();
    }
}
