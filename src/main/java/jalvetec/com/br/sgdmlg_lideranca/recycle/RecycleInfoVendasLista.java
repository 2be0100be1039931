/*
 * Binds each sales-info invoice (ColetaInfoVendas) to a generic row that shows its number, date
 * and value. A status strip is coloured by how far the invoice was filled in, and tapping the row
 * opens FragmentoDialogInfoVendasListaSku with the invoice in its arguments. The list is held by
 * reference and read on every bind, so the owning activity must call the adapter's notify methods
 * after it changes the list.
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.ActivityListaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.fragmento.FragmentoDialogInfoVendasListaSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

/**
 * Adapter das NFs do info vendas. Tocar numa NF abre o dialog com os SKUs vendidos, para alterar
 * ou excluir a NF.
 */
public class RecycleInfoVendasLista extends RecyclerView.Adapter<RecycleInfoVendasLista.ViewHolder> {

    private Context mContext;
    private ArrayList<ColetaInfoVendas> mLista;
    /**
     * This is the same object as mContext, kept with its concrete type so
     * getSupportFragmentManager can be called on it.
     */
    private ActivityListaInfoVendas mActivity;

    public RecycleInfoVendasLista(ActivityListaInfoVendas context, ArrayList<ColetaInfoVendas> lista) {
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
    public RecycleInfoVendasLista.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final ColetaInfoVendas coletaInfoVendas = mLista.get(position);
            // For number 123 and value 45.9 the text reads "NF 123 - ", then the date, then " -
            // 45.9". Each part is joined by plain string conversion.
            holder.nome.setText("NF " + coletaInfoVendas.getNumNF() + " - " + coletaInfoVendas.getDataNF() + " - " + coletaInfoVendas.getVlrNF());
            // 1 = NF sem SKUs, 2 = NF com SKUs
            switch (coletaInfoVendas.getFlStatus()) {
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
                        // O dialog devolve o clique à linha ao fechar
                        holder.mRow.setClickable(false);
                        Bundle mBundle = new Bundle();
                        // This is the key under which the dialog receives the invoice. Renaming it
                        // here needs the same change where the dialog reads its arguments.
                        mBundle.putSerializable("coletaInfoVendas", coletaInfoVendas);

                        FragmentoDialogInfoVendasListaSku dialogFull = new FragmentoDialogInfoVendasListaSku();
                        // The dialog is not cancelable, so neither back nor a touch outside closes
                        // it. The row becomes clickable again only through the dialog's own close
                        // path.
                        dialogFull.setCancelable(false);
                        dialogFull.setArguments(mBundle);
                        dialogFull.show(mActivity.getSupportFragmentManager(), holder.mRow);
                    } catch (Exception e) {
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
        return mLista.size();
    }
}
