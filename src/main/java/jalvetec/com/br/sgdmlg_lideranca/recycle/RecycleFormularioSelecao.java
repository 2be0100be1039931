/*
 * RecyclerView adapter listing the answer alternatives of a form question, each with a green or
 * grey check icon. A row tap flips flChecked on the alternative's FormularioColetaResposta, swaps
 * the icon and calls atualizaStatus. For RADIO-type subquestions, atualizaStatus clears every
 * other alternative and then rebinds the whole list. The list is kept by reference, so flag
 * changes made here are seen by whoever supplied it.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.util.EnumTipo;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleFormularioSelecao extends RecyclerView.Adapter<RecycleFormularioSelecao.ViewHolder> {

    private List<FormularioPerguntas> lista;
    private Context context;
    private SQLiteDatabase db = null;

    public RecycleFormularioSelecao(Context context, List<FormularioPerguntas> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_formulario_selecao, parent, false);
        ViewHolder holder = new ViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int posicao) {
        try {

            final FormularioPerguntas formularioPerguntas = lista.get(posicao);

            holder.nomeForm.setText(formularioPerguntas.getDesAlternativa().toString());

            // The icon is green only when a response object exists and its flag is 1; a missing
            // response shows grey.
            if (formularioPerguntas.getFormularioColetaResposta() != null && formularioPerguntas.getFormularioColetaResposta().getFlChecked().intValue() == 1) {
                holder.imgStatus.setImageResource(R.drawable.ic_checked_verde);
            } else {
                holder.imgStatus.setImageResource(R.drawable.ic_checked_cinza);
            }

            // The tap flips the flag in place, so the next bind of this row reads the new value.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (formularioPerguntas.getFormularioColetaResposta().getFlChecked().intValue() == 1) {
                        formularioPerguntas.getFormularioColetaResposta().setFlChecked(0);
                        holder.imgStatus.setImageResource(R.drawable.ic_checked_cinza);
                        atualizaStatus(formularioPerguntas);
                    } else {
                        formularioPerguntas.getFormularioColetaResposta().setFlChecked(1);
                        holder.imgStatus.setImageResource(R.drawable.ic_checked_verde);
                        atualizaStatus(formularioPerguntas);
                    }

                }
            });

        } catch (Exception e) {
            LogTrace.logCatch(context, this.getClass(), e, true);
        }
    }

    /**
     * Applies the selection rule after a toggle and refreshes every row so icons match the flags.
     */
    public void atualizaStatus(FormularioPerguntas itemChecked) {
        try {

            // Radio selection: checking one item unchecks the others
            if (EnumTipo.EnumTipoSelect.valueOf(itemChecked.getTipoSubPergunta().toString().toUpperCase()) == EnumTipo.EnumTipoSelect.RADIO) {
                // valueOf throws for a subquestion type that names no EnumTipoSelect constant; the
                // catch then logs it and no refresh happens.
                for (FormularioPerguntas item : lista) {
                    // Clearing happens only when the tapped item is now checked: with B checked,
                    // tapping A sets A and clears B and C, while unchecking A leaves the others
                    // alone.
                    if (itemChecked.getFormularioColetaResposta().getFlChecked().intValue() == 1 && item.getCodMobileFormulario() != itemChecked.getCodMobileFormulario()) {
                        item.getFormularioColetaResposta().setFlChecked(0);
                    }
                }
            }

            // A full refresh is needed because the loop changes flags of rows other than the
            // tapped one.
            notifyDataSetChanged();

        } catch (Exception e) {
            LogTrace.logCatch(context, this.getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * Holds the alternative text, row container and check icon found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nomeForm;
        LinearLayout row;
        ImageView imgStatus;


        public ViewHolder(View view) {
            super(view);
            nomeForm = (TextView) view.findViewById(R.id.nomeForm);
            row = (LinearLayout) view.findViewById(R.id.row);
            imgStatus = (ImageView) view.findViewById(R.id.imgStatus);


        }
    }

}
