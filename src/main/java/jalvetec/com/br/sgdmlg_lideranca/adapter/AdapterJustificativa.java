package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;

/**
 * Adapter de Spinner para Justificativa: mostra a descrição e getItem devolve a própria Justificativa.
 */
public class AdapterJustificativa extends AdapterSpinner<Justificativa> {

    public AdapterJustificativa(Context context, ArrayList<Justificativa> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(Justificativa item) {
        return item.getDesJustificativa();
    }
}
