/*
 * Rewrites dots typed into an edit field as commas, so the field keeps a comma decimal separator.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class DecimalCommaWatcher2 implements TextWatcher
{
    public final EditText text;

    /**
     * The activity argument is ignored; only the field is kept.
     */
    public DecimalCommaWatcher2(ProgressReport activity, EditText text)
    {
        this.text = text;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String textString = text.getText().toString();
        // When a comma already exists, a newly typed trailing dot is dropped rather than
        // converted; for example "3,5." becomes "3,5".
        if (textString.endsWith(".") && textString.contains(","))
        {
            String newString = textString.replace(".", "");
            String strFinal = newString.replace(".", ",");
            text.setText(strFinal);
            // Puts the cursor at the end. setText triggers this watcher again, but the new text
            // has no dot, so neither branch repeats.
            text.setSelection(newString.length());
        }
        else if (textString.contains("."))
        {
            String newString = textString.replace(".", ",");
            String strFinal = newString;
            text.setText(strFinal);
            text.setSelection(newString.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
