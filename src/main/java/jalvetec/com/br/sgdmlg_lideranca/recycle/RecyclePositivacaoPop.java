/*
 * Lists PositivacaoPop items by their uppercased description, with a status color strip. Tapping a
 * row disables it and opens a non-cancelable FragmentoDialogColetaPositivacao whose arguments
 * carry the tapped item. The activity passed to the constructor is stored twice: as a Context for
 * resources and logging, and as ActivityListaMateriais for its support fragment manager.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao.ActivityListaMateriais;
import jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao.fragmento.FragmentoDialogColetaPositivacao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.PositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecyclePositivacaoPop extends RecyclerView.Adapter<RecyclePositivacaoPop.ViewHolder> {

    /**
     * Same object as mActivity.
     */
    private Context mContext;
    private ArrayList<PositivacaoPop> mLista;
    private ActivityListaMateriais mActivity;

    public RecyclePositivacaoPop(ActivityListaMateriais context, ArrayList<PositivacaoPop> lista) {
        this.mContext = context;
        this.mLista = lista;
        this.mActivity = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        LinearLayout mRow, imgStatus;

        public ViewHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.nome);
            imgStatus = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) v.findViewById(R.id.mrow);
        }
    }

    @Override
    public RecyclePositivacaoPop.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the shared R.layout.recycle_generic row; attachToRoot is false because
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            final PositivacaoPop positivacaoPop = mLista.get(position);
            // A null description throws here, and the catch below logs it with no color or
            // listener set for this bind.
            holder.nome.setText(positivacaoPop.getDesPositivacaoPop().toString().toUpperCase());
            // 0 is nao_iniciado, 1 iniciado and 2 concluido; any other value keeps the color from
            // the holder's previous bind.
            switch (positivacaoPop.getStatusColeta()) {
                case 0:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.nao_iniciado));
                    holder.imgStatus.invalidate();
                    break;
                case 1:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.iniciado));
                    holder.imgStatus.invalidate();
                    break;
                case 2:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));
                    holder.imgStatus.invalidate();
                    break;
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The row is disabled before the dialog opens so that repeated taps cannot
                        // stack dialogs. The row itself is passed to show, and this adapter never
                        // re-enables it.
                        holder.mRow.setClickable(false);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("positivacaoPop", positivacaoPop);

                        FragmentoDialogColetaPositivacao dialogFull = new FragmentoDialogColetaPositivacao();
                        // Non-cancelable, so back presses and outside touches do not dismiss the
                        // dialog.
                        dialogFull.setCancelable(false);
                        dialogFull.setArguments(mBundle);
                        dialogFull.show(mActivity.getSupportFragmentManager(), holder.mRow);
                    } catch (Exception e) {
                        // getClass() here is the anonymous listener class, not the adapter.
                        LogTrace.logCatch(mContext, getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        // One row per list element; an empty list shows no rows.
        return mLista.size();
    }
}
