package adam.oiled;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

/**
 * Answers the dialogs the app shows, as a person would.
 */
public final class DialogDriver {

    private DialogDriver() {
    }

    public static MaterialDialog latest() {
        // Idles first, so a dialog posted to the main looper is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) dialog;
    }

    /**
     * Types into the field of the showing picker and presses its positive button.
     */
    public static void type(int fieldId, String text) {
        MaterialDialog dialog = latest();
        ((TextView) dialog.getCustomView().findViewById(fieldId)).setText(text);
        // Idles after the click, so the button's callbacks have run before the test goes on.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the item at the position in the showing list dialog.
     */
    public static void choose(int position) {
        ListView list = latest().getListView();
        // The adapter builds a fresh view for the position, and the position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
