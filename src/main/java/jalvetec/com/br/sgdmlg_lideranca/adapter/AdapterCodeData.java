package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;

/**
 * Adapter de Spinner para CodeData: mostra a descrição e getItem devolve o próprio CodeData.
 */
public class AdapterCodeData extends ArrayAdapter<CodeData> {

    public AdapterCodeData(Context context, ArrayList<CodeData> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDescricao());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getDescricao());
        return view;
    }
}
