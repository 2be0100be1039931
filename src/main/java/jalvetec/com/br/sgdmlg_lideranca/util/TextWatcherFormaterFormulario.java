/*
 * Formats an EditText as the user types, according to a type name from EnumTipoText. CPF, CNPJ and
 * DATA text go through Mask patterns, PRECO text is read as cents and shown as a symbol-less
 * currency amount, and NUMERIC, PHONE and NORMAL text is kept as typed. Each result is stored as
 * the answer of the first question of the given Formulario and then written back to the field. The
 * watcher detaches itself while writing, and it keeps the written text in current so that the
 * resulting callback is ignored.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;

public class TextWatcherFormaterFormulario implements TextWatcher {

    private String type;
    private EditText editText;
    private Context context;

    private String current = "";
    String formated;

    /**
     * Patterns handed to Mask for the CPF, CNPJ and DATA types.
     */
    private String maskCPF = "###.###.###-##";
    private String maskCNPJ = "##.###.###/####-##";
    private String maskData = "##/##/####";
    Formulario formulario;

    public TextWatcherFormaterFormulario(Context mContext, EditText editText, String type, Formulario formulario) {
        this.context = mContext;
        this.editText = editText;
        this.type = type;
        this.formulario = formulario;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {

            if (!charSequence.toString().equals(current)) {

                editText.removeTextChangedListener(this);

                // valueOf throws for a name outside EnumTipoText, and the catch then reattaches
                // the listener and logs. For a constant that no branch handles, formated keeps the
                // value from the previous call.
                if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.CPF) {

                    Mask mask = new Mask(maskCPF);
                    formated = mask.format(charSequence.toString());
                    current = formated;

                } else if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.CNPJ) {

                    Mask mask = new Mask(maskCNPJ);
                    formated = mask.format(charSequence.toString());
                    current = formated;

                } else if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.DATA) {

                    Mask mask = new Mask(maskData);
                    formated = mask.format(charSequence.toString());
                    current = formated;

                } else if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.PRECO) {

                    // Takes the default locale's currency format but forces comma decimals, dot
                    // grouping and no symbol. The digits count as cents, so "1234" becomes 12.34
                    // and is printed as "12,34".
                    NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
                    DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) priceFormat).getDecimalFormatSymbols();
                    decimalFormatSymbols.setDecimalSeparator(',');
                    decimalFormatSymbols.setGroupingSeparator('.');
                    decimalFormatSymbols.setCurrencySymbol("");
                    ((DecimalFormat) priceFormat).setDecimalFormatSymbols(decimalFormatSymbols);
                    String cleanString = charSequence.toString().replaceAll("[R$,.]", "").replaceAll("[\u00A0]", "");

                    formated = cleanString.isEmpty() ? "" : priceFormat.format((Double.parseDouble(cleanString) / 100));

                    current = formated;
                    // current keeps the text from before the non-breaking spaces are removed,
                    // while the field and the answer receive the stripped text.
                    formated = formated.replaceAll("[\u00A0]", "");

                } else if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.NUMERIC) {

                    // These types are not reformatted. The branch only records the typed text for
                    // the stored answer and for the guard against re-entry.
                    formated = charSequence.toString();
                    current = formated;


                } else if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.PHONE) {

                    formated = charSequence.toString();
                    current = formated;


                } else if (EnumTipo.EnumTipoText.valueOf(type) == EnumTipo.EnumTipoText.NORMAL) {

                    formated = charSequence.toString();
                    current = formated;


                }

                ((FormularioPerguntas) formulario.getmLFormularioPerguntas().get(0)).getFormularioColetaResposta().setDesResposta(formated);

                // The answer stored above and the field now hold the same text. setSelection moves
                // the cursor to the end of it.
                editText.setText(formated);
                editText.setSelection(formated.length());

                editText.addTextChangedListener(this);

            }
        } catch (Exception ex) {
            // Reattaches on any failure, including a bad type name or a parse error, so the field
            // keeps being watched.
            editText.addTextChangedListener(this);
            LogTrace.logCatch(context, getClass(), ex, true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
