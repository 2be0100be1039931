package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;

/**
 * Adapter de Spinner do filtro de status dos chamados: mostra statusChamado (SELECIONE, ABERTO,
 * ANDAMENTO, CONCLUIDO) e getItem devolve o próprio MinhaEquipeMeusChamados.
 */
public class AdapterMeusChamados extends AdapterSpinner<MinhaEquipeMeusChamados> {

    public AdapterMeusChamados(Context context, ArrayList<MinhaEquipeMeusChamados> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(MinhaEquipeMeusChamados item) {
        return item.getStatusChamado();
    }
}
