package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;

/**
 * Adapter de Spinner dos tipos de atendimento de um departamento: mostra desTipoDepartamento
 * e getItem devolve o próprio Departamento.
 */
public class AdapterTipoAtendimento extends AdapterSpinner<Departamento> {

    public AdapterTipoAtendimento(Context context, ArrayList<Departamento> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(Departamento item) {
        return item.getDesTipoDepartamento();
    }
}
