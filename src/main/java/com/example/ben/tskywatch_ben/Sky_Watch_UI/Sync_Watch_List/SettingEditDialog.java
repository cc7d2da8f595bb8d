/*
 * Builds and shows a numeric AlertDialog for one setting and checks the value before passing it
 * on. show picks the keyboard type from the kind and preloads the current text with the cursor at
 * its end. On OK it trims the text and checks it with parses, and only text that passes reaches
 * OnValue.onValue. Cancel just closes the dialog.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI.Sync_Watch_List;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ben.tskywatch_ben.R;


/**
 * The one-value edit dialog of the User, Bike and System pages. OK hands the trimmed text on only
 * when it parses the way SyncPage.querySettingInfo parses that slot; otherwise a Toast, no store.
 */
final class SettingEditDialog {

    /** Integer.parseInt / Integer.valueOf slots */
    static final int KIND_INT = 0;
    /** Float.valueOf slots */
    static final int KIND_FLOAT = 1;
    /** Long.valueOf slots */
    static final int KIND_LONG = 2;

    /**
     * The callback receives the trimmed text, which has already passed parses for the requested
     * kind.
     */
    interface OnValue {
        void onValue(String text);
    }

    /**
     * The private constructor leaves only the static members in use.
     */
    private SettingEditDialog() {
    }

    static AlertDialog show(final Context context, String title, String message, String current,
                            final int kind, final OnValue onValue) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_set_edit, null);
        final EditText edit = (EditText) view.findViewById(R.id.set_edit_value);
        // Only KIND_FLOAT allows a decimal point, and every kind allows a sign. The input type
        // limits the keyboard, but parses still checks whatever text ends up in the field.
        if (kind == KIND_FLOAT)
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // A null current value becomes an empty field.
        edit.setText(current == null ? "" : current);
        // Puts the cursor at the end, so typing adds to the shown value.
        edit.setSelection(edit.getText().length());

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means " 12 " is accepted and passed on as "12".
                        String text = edit.getText().toString().trim();
                        if (!parses(text, kind)) {
                            Toast.makeText(context, context.getString(R.string.set_invalid_value), Toast.LENGTH_SHORT).show();
                            // The positive button still closes the dialog after a rejection, so
                            // the user has to tap the row again to retry.
                            return;
                        }
                        onValue.onValue(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Uses the same parsers as the readers, so "1.5" passes KIND_FLOAT but fails KIND_INT, and
     * "3000000000" fails KIND_INT but passes KIND_LONG. Any kind other than 0 or 1 is checked as a
     * long.
     */
    static boolean parses(String text, int kind) {
        try {
            if (kind == KIND_INT)
                Integer.parseInt(text);
            else if (kind == KIND_FLOAT)
                Float.valueOf(text);
            else
                Long.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
