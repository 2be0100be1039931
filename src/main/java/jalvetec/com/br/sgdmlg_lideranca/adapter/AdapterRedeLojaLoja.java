package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;

/**
 * Adapter de Spinner das lojas de uma rede: mostra nomeLoja e getItem devolve a própria RedeLoja.
 */
public class AdapterRedeLojaLoja extends ArrayAdapter<RedeLoja> {

    public AdapterRedeLojaLoja(Context context, ArrayList<RedeLoja> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getNomeLoja());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getNomeLoja());
        return view;
    }
}
