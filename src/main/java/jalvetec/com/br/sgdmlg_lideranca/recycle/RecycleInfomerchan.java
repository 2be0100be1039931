/*
 * Binds the store's Infomerchan items to generic rows, each showing the upper-cased description
 * and a three-state colour strip. Taps are forwarded to ActivityListaInfomerchan.abreColeta
 * together with the tapped row view.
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.ActivityListaInfomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

/**
 * Adapter dos Infomerchan da loja. Tocar numa linha abre a coleta do Infomerchan.
 */
public class RecycleInfomerchan extends RecyclerView.Adapter<RecycleInfomerchan.ViewHolder> {

    private Context mContext;
    private ArrayList<Infomerchan> mLista;
    private ActivityListaInfomerchan mActivity;

    /**
     * The activity serves both as the context for colours and as the target of abreColeta.
     */
    public RecycleInfomerchan(ActivityListaInfomerchan context, ArrayList<Infomerchan> lista) {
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
            final Infomerchan infomerchan = mLista.get(position);
            // A null description makes toUpperCase throw. The catch below logs it, and the row is
            // left as it was.
            holder.nome.setText(infomerchan.getDesinfoMerchan().toUpperCase());
            // 2 = exposição, materiais e SKUs coletados; 1 = só a exposição; 0 = nada
            holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(infomerchan.getStatusColeta() == 2 ? R.color.concluido
                    : infomerchan.getColetaInfomerchan().getId() != 0 ? R.color.iniciado : R.color.nao_iniciado));

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is passed as well, so the activity receives the exact view that was
                    // tapped together with its item.
                    mActivity.abreColeta(infomerchan, holder.mRow);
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
