package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipeRegiao;

/**
 * Adapter dos Spinners de bandeira, UF e cidade da inclusão de lojas: getItem devolve o
 * LojasMinhaEquipeRegiao. Cada lista só preenche a sua descrição (desBandeira, desUf ou
 * desCidade), então a linha mostra a que vier preenchida.
 */
public class AdapterLojasMinhaEquipeRegiao extends ArrayAdapter<LojasMinhaEquipeRegiao> {

    public AdapterLojasMinhaEquipeRegiao(Context context, ArrayList<LojasMinhaEquipeRegiao> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(descricao(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(descricao(getItem(position)));
        return view;
    }

    private String descricao(LojasMinhaEquipeRegiao item) {
        if (item.getDesBandeira() != null) return item.getDesBandeira();
        return item.getDesUf() != null ? item.getDesUf() : item.getDesCidade();
    }
}
