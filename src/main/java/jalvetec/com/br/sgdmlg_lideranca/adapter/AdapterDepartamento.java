package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;

/**
 * Adapter de Spinner dos departamentos do chamado: mostra desDepartamento
 * e getItem devolve o próprio Departamento.
 */
public class AdapterDepartamento extends AdapterSpinner<Departamento> {

    public AdapterDepartamento(Context context, ArrayList<Departamento> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(Departamento item) {
        return item.getDesDepartamento();
    }
}
