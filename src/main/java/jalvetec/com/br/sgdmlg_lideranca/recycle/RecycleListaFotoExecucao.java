/*
 * Binds saved ColetaFotoExecucao records to recycle_generic rows, showing the upper-cased
 * execution type with its photo count and painting every row with the concluido colour. A row tap
 * hands the record back to ActivityListaFotoExecucao.abreColeta.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao.ActivityListaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

/**
 * Adapter das fotos de execução gravadas. Tocar numa linha abre a coleta para alterar.
 */
public class RecycleListaFotoExecucao extends RecyclerView.Adapter<RecycleListaFotoExecucao.ViewHolder> {

    /**
     * Points to the same activity as mActivity and is used for resources and logging.
     */
    private Context mContext;
    private ArrayList<ColetaFotoExecucao> mLista;
    private ActivityListaFotoExecucao mActivity;

    public RecycleListaFotoExecucao(ActivityListaFotoExecucao context, ArrayList<ColetaFotoExecucao> lista) {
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final ColetaFotoExecucao coletaFotoExecucao = mLista.get(position);
            // A type "gondola" with a 2-item photo list shows "GONDOLA - 2 foto(s)". A null type
            // or photo list throws, and the catch below logs it.
            holder.nome.setText(coletaFotoExecucao.getDesTipoExecucao().toUpperCase() + " - " + coletaFotoExecucao.getColetaFotoExecucaoFotosArrayList().size() + " foto(s)");
            // The colour does not depend on any field of the record, so every row looks the same.
            holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound record itself is passed, not its position, so the handler gets the
                    // object shown in the row.
                    mActivity.abreColeta(coletaFotoExecucao);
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
