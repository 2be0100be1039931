package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;

/**
 * Adapter de Spinner para Justificativa: mostra a descrição e getItem devolve a própria Justificativa.
 */
public class AdapterJustificativa extends ArrayAdapter<Justificativa> {

    public AdapterJustificativa(Context context, ArrayList<Justificativa> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDesJustificativa());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getDesJustificativa());
        return view;
    }
}
