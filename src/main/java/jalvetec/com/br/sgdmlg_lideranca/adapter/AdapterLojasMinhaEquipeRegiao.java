package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipeRegiao;

/**
 * Adapter dos Spinners de bandeira, UF e cidade da inclusão de lojas: getItem devolve o
 * LojasMinhaEquipeRegiao. Cada lista só preenche a sua descrição (desBandeira, desUf ou
 * desCidade), então a linha mostra a que vier preenchida.
 */
public class AdapterLojasMinhaEquipeRegiao extends AdapterSpinner<LojasMinhaEquipeRegiao> {

    public AdapterLojasMinhaEquipeRegiao(Context context, ArrayList<LojasMinhaEquipeRegiao> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(LojasMinhaEquipeRegiao item) {
        if (item.getDesBandeira() != null) return item.getDesBandeira();
        return item.getDesUf() != null ? item.getDesUf() : item.getDesCidade();
    }
}
