/*
 * Adapter that lists the day's stores, showing each store's name in upper case, "address, number"
 * below it, and a colour for its collection status: 0 not started, 1 started, 2 concluded. A tap
 * opens a database connection, or reuses one, and keeps it in the public db field. A not-started
 * store brings up an alert with two choices. Check-in passes the roteiro and a bundle to
 * ActivityMapa, and justify shows a non-cancelable FragmentoDialogJustificativa with the roteiro.
 * A started store has its Pesquisa looked up by store and person, and ActivityColeta opens with
 * it. Concluded stores do nothing beyond opening the connection.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityMapa;
import jalvetec.com.br.sgdmlg_lideranca.principal.fragmentos.FragmentoDialogJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleRoteiro extends RecyclerView.Adapter<RecycleRoteiro.ViewHolder> {
    private Context mContext;
    private ArrayList<Roteiro> mLista;
    /**
     * Holds the same activity as mContext and is used only for its support fragment manager when
     * showing the justification dialog.
     */
    private ActivityListaRoteiro mActivity;
    /**
     * One connection shared by every row's tap handler for the life of the adapter.
     */
    public SQLiteDatabase db = null;

    public RecycleRoteiro(ActivityListaRoteiro activity, ArrayList<Roteiro> lista) {
        mContext = activity;
        mLista = lista;
        mActivity = activity;
    }

    @Override
    public RecycleRoteiro.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_roteiro, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final Roteiro roteiro = mLista.get(position);

            // Name, address and number must be non-null. A null one throws, is logged below, and
            // the row is left without its status colour or click listener.
            holder.nomeLoja.setText(roteiro.getNomeLoja().toString().toUpperCase());
            // Positional format, so address "A" and number "12" give "A, 12".
            holder.endereco.setText(String.format("%1$s, %2$s", roteiro.getEndLoja().toString(), roteiro.getNumLoja().toString()));

            // A status outside 0 to 2 leaves imgStatus with its current background.
            switch (roteiro.getFlColeta()) {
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
                public void onClick(View v) {
                    try {
                        // Opened on the first tap, or again once closed, and kept in the public
                        // field, which the started branch below uses for its lookup.
                        if (db == null || !db.isOpen()) db = SqliteDataBaseHelper.openDB(mContext);

                        if (roteiro.getFlColeta()==0) {
                            // The positive button is labelled with the check-in string and the
                            // negative one with the justify string. Neither needs the database
                            // connection opened above.
                            Alerta.show(mContext, mContext.getResources().getString(R.string.title_justificativa), mContext.getResources().getString(R.string.oq_deseja), mContext.getResources().getString(R.string.checkin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        // tipo 1 and codedata "LIMITE TEMPO CHECKIN" travel in the
                                        // bundle with the roteiro, and true is passed to
                                        // initRoteiro along with ActivityMapa as the target.
                                        bundle.putInt("tipo", 1);
                                        bundle.putString("codedata","LIMITE TEMPO CHECKIN");
                                        new Roteiro().initRoteiro(mContext, roteiro, true, bundle ,ActivityMapa.class);

                                    } catch (Exception e) {
                                        LogTrace.logCatch(mContext, getClass(), e, true);
                                    }
                                }
                            }, mContext.getResources().getString(R.string.justificar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        // The dialog reads codedata "JUSTIFICATIVA" and the whole
                                        // roteiro from its arguments.
                                        bundle.putString("codedata","JUSTIFICATIVA");
                                        bundle.putSerializable("roteiro",roteiro); //ROTA
                                        FragmentoDialogJustificativa fragmentoJustificativa = new FragmentoDialogJustificativa();
                                        // Back and outside taps can't dismiss it, so the dialog
                                        // must close itself.
                                        fragmentoJustificativa.setCancelable(false);
                                        fragmentoJustificativa.setArguments(bundle);
                                        fragmentoJustificativa.show(mActivity.getSupportFragmentManager());
                                    } catch (Exception e) {
                                        LogTrace.logCatch(mContext, getClass(), e, true);
                                    }
                                }
                            });

                        } else if (roteiro.getFlColeta()==1) {
                            PesquisaDAOHelper pesquisaDAO = new PesquisaDAOHelper(db);
                            // Called with false, no bundle and no target class, unlike the
                            // check-in call, and it runs before the Pesquisa lookup.
                            new Roteiro().initRoteiro(mContext, roteiro, false, null, null);
                            // Looked up by store code and person code. The Pesquisa found decides
                            // which collection ActivityColeta opens.
                            Pesquisa lastId = pesquisaDAO.select(roteiro.getCodLoja(), roteiro.getCodPessoa());
                            // If the lookup throws, the error is logged and ActivityColeta is not
                            // opened.
                            new Pesquisa().initPesquisa(mContext, lastId, true,ActivityColeta.class);
                        }

                    } catch (Exception ex) {
                        LogTrace.logCatch(mContext, getClass(), ex, true);
                    }
                }
            });

        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, which must not be null.
        return mLista.size();
    }

    /**
     * Caches the row's store name, address, status block and clickable row views once per inflated
     * layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRow;
        LinearLayout imgStatus;
        TextView nomeLoja;
        TextView endereco;

        public ViewHolder(View itemView) {
            super(itemView);
            nomeLoja = itemView.findViewById(R.id.nomeloja);
            endereco = itemView.findViewById(R.id.endereco);
            imgStatus = itemView.findViewById(R.id.imgstatus);
            mRow = itemView.findViewById(R.id.mrow);
        }
    }
}
