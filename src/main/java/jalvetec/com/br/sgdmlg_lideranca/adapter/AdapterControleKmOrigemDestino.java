package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;

/**
 * Adapter dos spinners de origem/destino do controle de KM. getItem devolve o
 * ControleKmDestinoOrigem e a linha mostra desOrigemDestino.
 */
public class AdapterControleKmOrigemDestino extends AdapterSpinner<ControleKmDestinoOrigem> {

    public AdapterControleKmOrigemDestino(Context context, ArrayList<ControleKmDestinoOrigem> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(ControleKmDestinoOrigem item) {
        return item.getDesOrigemDestino();
    }
}
