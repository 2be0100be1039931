package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;

/**
 * Adapter de Spinner do filtro de status dos chamados: mostra statusChamado (SELECIONE, ABERTO,
 * ANDAMENTO, CONCLUIDO) e getItem devolve o próprio MinhaEquipeMeusChamados.
 */
public class AdapterMeusChamados extends ArrayAdapter<MinhaEquipeMeusChamados> {

    public AdapterMeusChamados(Context context, ArrayList<MinhaEquipeMeusChamados> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getStatusChamado());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getStatusChamado());
        return view;
    }
}
