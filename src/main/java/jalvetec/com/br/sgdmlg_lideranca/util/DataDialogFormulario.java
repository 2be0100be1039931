package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;

/**
 * Calendário da pergunta do tipo data: escreve a data no campo e na resposta da primeira pergunta do formulário.
 */
public class DataDialogFormulario extends DataDialogNormal {

    private Formulario mFormulario;

    public DataDialogFormulario(EditText editText, Context context, Formulario formulario) {
        super(editText, context);
        mFormulario = formulario;
    }

    @Override
    public void onDateSet(DatePicker view, int ano, int mes, int dia) {
        super.onDateSet(view, ano, mes, dia);
        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaResposta().setDesResposta(mEditText.getText().toString());
    }
}
