/*
 * Shows a Material dialog with an autocomplete field that only accepts text that begins one of the
 * given items, and reports the chosen text to a listener. onCreateDialog restores title and items
 * from saved state and builds the view and the dialog. It then installs the dropdown adapter at
 * once, or, when the item list is empty, shows a progress bar until a caller passes items to the
 * public installAdapter, which installs the adapter on the shown dialog. Both report paths clear
 * the callback after calling it, so a listener hears at most one pick.
 */
package adam.oiled.uiLayer.dialog;

import adam.oiled.R;
import adam.oiled.utils.Utilities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class CarPickerDialog extends DialogFragment {

    /**
     * Bound in onCreateDialog. The text watcher, the item click listener and the delayed dropdown
     * all read it, so it must be set before installAdapter runs.
     */
    AutoCompleteTextView autoComplete;
    /**
     * Source for both the prefix filter and the adapter. onCreateDialog calls size() on it, and
     * onSaveInstanceState copies it, so it must be non-null by then.
     */
    private List<String> items;
    private CarPickerListener callback;
    private String title;
    private ProgressBar progressBar;

    /**
     * Receives the field's current text, which on the positive path may be only the start of an
     * item.
     */
    public interface CarPickerListener {
        public void onPick(String text);
    }

    /**
     * Items, callback and title live in fields. Title and items are saved with the instance state,
     * but the callback is not, so a picker that the system recreates reports no pick.
     */
    public static CarPickerDialog getInstance(String title, List<String> items, CarPickerListener callback) {
        CarPickerDialog fragment = new CarPickerDialog();
        fragment.setItems(items);
        fragment.setCallback(callback);
        fragment.setTitle(title);
        return fragment;
    }

    public void setCallback(CarPickerListener callback) {
        this.callback = callback;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        // Copied because putStringArrayList takes an ArrayList, while items may be any List.
        outState.putStringArrayList("items", new ArrayList<String>(items));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment starts with empty fields, so title and items are read back from the
        // bundle before the code below uses them.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            items = savedInstanceState.getStringArrayList("items");
        }

        View view = View.inflate(getActivity(), R.layout.dialog_autocomplete, null);

        autoComplete = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_indicator);

        // Title is compared to the year string to switch to a numeric keyboard.
        if (title.equals(getString(R.string.pick_year))) {
            autoComplete.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        autoComplete.requestFocus();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.customView(view, false);
        builder.title(title);
        builder.positiveText(getString(R.string.next));
        builder.negativeText(getString(android.R.string.cancel));

        // Built before the watcher and the window setup, because both use the dialog's positive
        // button and window.
        MaterialDialog dlg = builder.build();

        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                if (callback != null) {
                    callback.onPick(autoComplete.getText().toString());
                    callback = null;
                }
            }
        });


        autoComplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while the field holds text, so an empty pick cannot be
                // confirmed with the button.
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

        // setFilters replaces any filters the field already had. While items is empty, every edit
        // that adds text is rejected, because isValidChar finds no match.
        autoComplete.setFilters(new InputFilter[]{new PrefixFilter()});

        //get window
        final Window window = dlg.getWindow();

        //get window params
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);
        // Together with requestFocus above, this asks for the keyboard to be visible when the
        // window opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        // With no items yet, the adapter is put off and the spinner shows until items arrive
        // through the public installAdapter.
        if (items.size() != 0) {
            installAdapter(dlg);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Starts disabled because the field is empty; the watcher turns it on once text appears.
        dlg.getActionButton(DialogAction.POSITIVE).setEnabled(false);

        return dlg;
    }

    /**
     * Gives the field a fresh copy of items, so later changes to the list do not reach the
     * dropdown. A dropdown pick reports the text and dismisses the given dialog.
     */
    private void installAdapter(final Dialog dialog) {

        autoComplete.setAdapter(new AutoCompleteAdapter(getActivity(),
                android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(items), autoComplete));

        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onPick(autoComplete.getText().toString());
                    callback = null;
                }
                dialog.dismiss();
            }
        });

        // Same 160 dp that the adapter uses when more than one suggestion remains.
        autoComplete.setDropDownHeight((int) Utilities.convertDpToPixel(160, getActivity()));
        // Opens the dropdown 500 ms later, without waiting for the user to type.
        autoComplete.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoComplete.showDropDown();
                Log.d("tag", "showDropDown");
            }
        }, 500);
    }

    /**
     * Needs the dialog and progressBar from onCreateDialog, because it uses getDialog, so it is
     * only meaningful after the dialog has been created.
     */
    public void installAdapter(List<String> items) {
        this.items = items;
        installAdapter(getDialog());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Inner class, so each edit is checked against the fragment's current items, including items
     * installed later.
     */
    public class PrefixFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Empty source, or a change that leaves no text, is a deletion and is always allowed;
            // null keeps the input unchanged, "" drops it. Otherwise the text as it would read
            // after the change, wherever it is made, must begin some item.
            String text = new StringBuilder(dest).replace(dstart, dend,
                    source.subSequence(start, end).toString()).toString();
            // Example: with items "Audi" and dest "Au", typing "d" gives text "Aud". The last char
            // "d" is checked after "Au", matches "Audi", and the edit is kept.
            if (source.length() == 0 || text.length() == 0) { //if we are removing characters from the input

            } else if (isValidChar(text.substring(text.length() - 1), text.substring(0, text.length() - 1))) {

            } else { // is invalid character in source string

                // An empty replacement drops the typed characters and leaves the field as it was.
                return "";
            }

            return null;
        }

        /**
         * Checks the first char of c against the char that follows dest in each item. Example:
         * items "Audi","BMW", dest "a", c "U" matches "Audi" case-insensitively.
         */
        public boolean isValidChar(CharSequence c, CharSequence dest) {

            boolean found = false;
            for (String st : items) {
                try {
                    // Items no longer than the text are skipped, as no char follows it in them.
                    if (st.length() <= dest.length()) continue;
                    CharSequence start = st.substring(0, dest.length());

                    if (compareToIgnoreCase(start, dest) != 0) continue;

                    if (Character.toLowerCase(c.charAt(0)) != Character.toLowerCase(st.charAt(dest.length())))
                        continue;
                    found = true;
                    break;
                } catch (IndexOutOfBoundsException e) {
                    // An index error ends the scan and reports no match.
                    break;
                }
            }

            return found;
        }

        /**
         * Lowercases both chars and returns the first difference, or, when one is a prefix of the
         * other, the length difference. Only a zero result is used. Example: "au" vs "AU" gives 0;
         * "au" vs "aud" gives 2 − 3 = −1.
         */
        public int compareToIgnoreCase(CharSequence s, CharSequence t) {

            int i;
            for (i = 0; i < s.length() && i < t.length(); i++) {

                char sChar = Character.toLowerCase(s.charAt(i));
                char tChar = Character.toLowerCase(t.charAt(i));

                int diff = sChar - tChar;

                if (diff != 0) return diff;
            }

            return s.length() - t.length();
        }
    }

    /**
     * Shrinks the dropdown to 80 dp when filtering leaves exactly one suggestion, and uses 160 dp
     * otherwise, including when none remain.
     */
    static class AutoCompleteAdapter extends ArrayAdapter<String> {
        private AutoCompleteTextView textView;

        public AutoCompleteAdapter(Context context, int resource, List<String> objects, AutoCompleteTextView textView) {
            super(context, resource, objects);
            this.textView = textView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            if (getCount() == 1) {
                textView.setDropDownHeight((int) Utilities.convertDpToPixel(80, getContext()));
            } else {
                textView.setDropDownHeight((int) Utilities.convertDpToPixel(160, getContext()));
            }
        }
    }
}
