/*
 * Shows kilometre-control records in a RecyclerView with one generic row each. Each row colours a
 * status strip by whether the record was sent and lists origin, destination and start and end
 * kilometres as HTML. Tapping an unsent record asks for confirmation, and on yes the record is
 * deleted from SQLite through ColetaControleKmDAOHelper and removed from the adapter's list. The
 * list is then redrawn, and the activity's txtNotFound is shown once the list is empty. Sent
 * records ignore taps, and each step catches its exceptions and logs them through LogTrace.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaControleKmDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleListaControleKm extends RecyclerView.Adapter<RecycleListaControleKm.ViewHolder> {

    private ArrayList<ColetaControleKm> mLista;
    private ActivityListaControleKm mActivity;
    /**
     * Database handle opened for each confirmed delete and closed in that handler's finally block.
     */
    public SQLiteDatabase db = null;

    public RecycleListaControleKm(ActivityListaControleKm context, ArrayList<ColetaControleKm> lista){
        this.mActivity = context;
        this.mLista = lista;
    }

    @Override
    public RecycleListaControleKm.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        return new RecycleListaControleKm.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecycleListaControleKm.ViewHolder holder, int position) {
        try {
            StringBuilder html = new StringBuilder();
            final ColetaControleKm coletaControleKm = mLista.get(position);

            // A non-zero flEnviado marks a sent record and gets a green strip; zero uses the lg
            // colour.
            if(coletaControleKm.getFlEnviado() != 0) {
                holder.imgStatus.setBackgroundColor(Color.GREEN);
                holder.imgStatus.invalidate();
            } else {
                holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.lg));
                holder.imgStatus.invalidate();
            }

            // A null origin shows Erro in its place.
            html.append("<small><font color='red'>Origem</font>: "+(coletaControleKm.getDesOrigem() != null ? coletaControleKm.getDesOrigem().toString() : "Erro")+"")
                    .append("<br/><font color='red'>Destino</font>: "+coletaControleKm.getDesDestino().toString()+"")
                    .append("<br/><font color='red'>Km Inicial</font>: "+coletaControleKm.getQtdKmInicial().toString()+", <font color='red'>Km Final</font>: "+coletaControleKm.getQtdKmFinal().toString()+"</font></small>");

            holder.nome.setText(Html.fromHtml(html.toString()));

            // Replaced on every bind, so the listener always refers to the record now shown in
            // this row.
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only unsent records, with flEnviado 0, can be deleted.
                        if(coletaControleKm.getFlEnviado() == 0){
                            Alerta.show(mActivity, mActivity.getResources().getString(R.string.atencao),
                                    mActivity.getResources().getString(R.string.msg_deseja_excluir),
                                    mActivity.getResources().getString(R.string.sim),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try{
                                                db = SqliteDataBaseHelper.openDB(mActivity);
                                                ColetaControleKmDAOHelper DAOHelper = new ColetaControleKmDAOHelper(db);
                                                // The database row is deleted first; if that throws,
                                                // the list is left as it was and the error is
                                                // logged.
                                                DAOHelper.deletar(coletaControleKm.getId());

                                                // position is the value captured at bind time; the
                                                // full rebind from notifyDataSetChanged gives every
                                                // row a listener with its new position.
                                                mLista.remove(position);
                                                // An emptied list reveals the activity's not-found
                                                // text.
                                                if(mLista.size() <= 0)
                                                    mActivity.txtNotFound.setVisibility(View.VISIBLE);

                                                notifyDataSetChanged();
                                            }catch (Exception e){
                                                LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
                                            }finally {
                                                // Runs whether or not the delete succeeded.
                                                SqliteDataBaseHelper.closeDB(db);
                                            }
                                        }
                                    },
                                    mActivity.getResources().getString(R.string.nao),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                        }
                    }catch (Exception e){
                        LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
                    }
                }
            });

        }catch (Exception e){
            LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * Holds the clickable row container, the text view and the status strip, found by id in
     * recycle_generic.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mRow;
        TextView nome;
        LinearLayout imgStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            imgStatus = (LinearLayout) itemView.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) itemView.findViewById(R.id.mrow);
        }
    }
}
