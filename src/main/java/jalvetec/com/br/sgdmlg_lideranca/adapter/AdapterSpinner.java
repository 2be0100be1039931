/*
 * Base adapter for the Spinners: the caller hands over the model list, and both the closed Spinner
 * and its dropdown show the text that a subclass picks through texto(item) instead of the model's
 * toString(). getItem still returns the model itself.
 */
package jalvetec.com.br.sgdmlg_lideranca.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base dos adapters de Spinner: getItem devolve o próprio modelo e a linha mostra texto(item).
 */
public abstract class AdapterSpinner<T> extends ArrayAdapter<T> {

    public AdapterSpinner(Context context, ArrayList<T> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** Texto mostrado na linha do item. */
    protected abstract String texto(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because both platform layouts set up in the constructor are a single
        // TextView. super fills it with toString() first, and the next line then overwrites that
        // with texto.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(texto(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(texto(getItem(position)));
        return view;
    }
}
