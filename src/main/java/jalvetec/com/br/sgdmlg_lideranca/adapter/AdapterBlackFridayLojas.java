package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;

/**
 * Adapter de Spinner das lojas da Black Friday: mostra nomLoja e getItem devolve o próprio
 * BlackFriday. O item SELECIONE (codLoja 0) já vem primeiro de BlackFridayDAOHelper.select().
 */
public class AdapterBlackFridayLojas extends ArrayAdapter<BlackFriday> {

    public AdapterBlackFridayLojas(Context context, ArrayList<BlackFriday> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getNomLoja());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getNomLoja());
        return view;
    }
}
