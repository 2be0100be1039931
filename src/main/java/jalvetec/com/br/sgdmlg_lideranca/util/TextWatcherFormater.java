/*
 * Reformats an EditText's contents as Brazilian real currency on every edit, reading the typed
 * digits as cents. onTextChanged strips symbols and separators, formats the digits over 100,
 * writes the result back, and keeps it in current so the callback its own write causes is skipped.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public class TextWatcherFormater implements TextWatcher {

    private EditText editText;
    private Context context;
    private String current = "";
    private String formated;

    public TextWatcherFormater(Context mContext, EditText editText) {
        this.context = mContext;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Text equal to current came from this watcher's own setText, so it is left alone.
            if (!s.toString().equals(current)) {
                // Detached while writing, or setText would re-enter this method.
                editText.removeTextChangedListener(this);

                // The non-breaking space of the pt-BR currency pattern is removed too. A cleared
                // field stays empty; any other leftover non-digit makes parseDouble throw.
                String cleanString = s.toString().replaceAll("[R$,.\u00A0]", "");

                // Example: typing 4 after "R$ 1,23" leaves digits "1234", which becomes 12.34 and
                // is shown as "R$ 12,34".
                formated = cleanString.isEmpty() ? "" : NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format((Double.parseDouble(cleanString) / 100));

                current = formated;
                editText.setText(formated);
                editText.setSelection(formated.length());

                editText.addTextChangedListener(this);

            }
        } catch (Exception ex) {
            // Reattaches after a parse failure so later edits are still formatted.
            editText.addTextChangedListener(this);
            LogTrace.logCatch(context, getClass(), ex, true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
