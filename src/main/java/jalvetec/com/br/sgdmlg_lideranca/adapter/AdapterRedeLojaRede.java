package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;

/**
 * Adapter de Spinner das redes: mostra desRede e getItem devolve a própria RedeLoja.
 */
public class AdapterRedeLojaRede extends AdapterSpinner<RedeLoja> {

    public AdapterRedeLojaRede(Context context, ArrayList<RedeLoja> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(RedeLoja item) {
        return item.getDesRede();
    }
}
