package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;

/**
 * Adapter de Spinner para CodeData: mostra a descrição e getItem devolve o próprio CodeData.
 */
public class AdapterCodeData extends AdapterSpinner<CodeData> {

    public AdapterCodeData(Context context, ArrayList<CodeData> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(CodeData item) {
        return item.getDescricao();
    }
}
