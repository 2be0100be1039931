package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;

/**
 * Adapter de Spinner das lojas da Black Friday: mostra nomLoja e getItem devolve o próprio
 * BlackFriday. O item SELECIONE (codLoja 0) já vem primeiro de BlackFridayDAOHelper.select().
 */
public class AdapterBlackFridayLojas extends AdapterSpinner<BlackFriday> {

    public AdapterBlackFridayLojas(Context context, ArrayList<BlackFriday> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(BlackFriday item) {
        return item.getNomLoja();
    }
}
