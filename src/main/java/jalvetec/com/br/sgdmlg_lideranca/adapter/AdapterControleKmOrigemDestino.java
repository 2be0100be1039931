package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;

/**
 * Adapter dos spinners de origem/destino do controle de KM. getItem devolve o
 * ControleKmDestinoOrigem e a linha mostra desOrigemDestino.
 */
public class AdapterControleKmOrigemDestino extends ArrayAdapter<ControleKmDestinoOrigem> {

    public AdapterControleKmOrigemDestino(Context context, ArrayList<ControleKmDestinoOrigem> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return texto(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return texto(super.getDropDownView(position, convertView, parent), position);
    }

    private View texto(View view, int position) {
        ((TextView) view).setText(getItem(position).getDesOrigemDestino());
        return view;
    }
}
