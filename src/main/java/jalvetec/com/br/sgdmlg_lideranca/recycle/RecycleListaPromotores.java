/*
 * Adapter that lists promoters, showing each one's name and route in upper case with a colour for
 * its collection status: 0 not started, 1 started, 2 concluded. A tap opens a database connection,
 * or reuses one, and keeps it in the public db field. For status 0 it asks for confirmation, and a
 * yes inserts a new Pesquisa built from the logged-in user and the promoter, opens
 * ActivityColetaAvaliacoes with the inserted record, then sets the promoter's stored status to 1.
 * For status 1 it loads the existing Pesquisa for the promoter and opens the same activity. Status
 * 2 rows open the connection and do nothing else.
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
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PromotorDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.ActivityColetaAvaliacoes;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.ActivityListaPromotores;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Promotor;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleListaPromotores extends RecyclerView.Adapter<RecycleListaPromotores.ViewHolder> {
    /**
     * Holds the same activity as mActivity. It is used for resources, alerts, the database and
     * starting activities.
     */
    private Context mContext;
    /**
     * Supplies the person code and BU code written into each new Pesquisa.
     */
    private Login mLogin;
    private ActivityListaPromotores mActivity;
    private ArrayList<Promotor> mLista;
    /**
     * One connection for the whole adapter. Both the tap handler and the later confirmation
     * callback use this field, not a local copy.
     */
    public SQLiteDatabase db = null;

    public RecycleListaPromotores(ActivityListaPromotores activity, ArrayList<Promotor> lista, Login login) {
        mContext = activity;
        mLista = lista;
        mActivity = activity;
        mLogin = login;
    }

    @Override
    public RecycleListaPromotores.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_promotor, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final Promotor promotor = mLista.get(position);

            // Both name and route must be non-null. A null one throws here, is logged below, and
            // the row is left without its status colour and click listener.
            holder.nomePromotor.setText(promotor.getNomPromotor().toString().toUpperCase());
            holder.nomeRota.setText(promotor.getDesRota().toString().toUpperCase());

            // A status outside 0 to 2 leaves imgStatus with its current background.
            switch (promotor.getFlColeta()) {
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
                        // Opened on the first tap, or again once closed, and kept in the field.
                        // The dialog callback below uses this same connection later, when the user
                        // confirms.
                        if (db == null || !db.isOpen()) db = SqliteDataBaseHelper.openDB(mContext);

                        if (promotor.getFlColeta()==0) {
                            // The "_PROMOTOR" placeholder in the title string is replaced by the
                            // promoter name. The "sim" button creates the evaluation and "nao"
                            // only dismisses the alert.
                            Alerta.show(mContext, mContext.getResources().getString(R.string.title_avaliacao).replace("_PROMOTOR", promotor.getNomPromotor().toString()), mContext.getResources().getString(R.string.oq_deseja_avaliacao), mContext.getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("tipo", 1);
                                        bundle.putString("codedata","LIMITE TEMPO CHECKIN");

                                        Pesquisa pesquisa = new Pesquisa();

                                        // The store code is fixed at 0, and the person being
                                        // evaluated goes into codPessoaAvaliada.
                                        pesquisa.setCodLoja(0);
                                        pesquisa.setCodPessoa(mLogin.getCodPessoa());
                                        pesquisa.setCodBU(mLogin.getCodBU());
                                        pesquisa.setCodPessoaAvaliada(promotor.getCodPromotor());

                                        // 24-hour clock, as in the other records.
                                        String data = Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                        pesquisa.setData(data);
                                        // A new record starts with flEnviado 0 and justification
                                        // code 0.
                                        pesquisa.setFlEnviado(0);
                                        pesquisa.setCodJustificativa(0);

                                        PesquisaDAOHelper pesquisaDAO = new PesquisaDAOHelper(db);
                                        // The inserted row is what the collection screen is opened
                                        // with.
                                        Pesquisa lastId = pesquisaDAO.insert(pesquisa);

                                        // The collection screen starts before the status update
                                        // below. If that update fails, the screen is already open
                                        // and the failure is only logged.
                                        new Pesquisa().initPesquisa(mContext, lastId, true, ActivityColetaAvaliacoes.class);

                                        //Altera flag status de coleta para em andamento
                                        PromotorDAOHelper promotorDAO = new PromotorDAOHelper(db);
                                        // Only the stored status changes here, not the promotor
                                        // object. Until the list is reloaded, another tap on this
                                        // row still reads 0 and offers to create a new Pesquisa.
                                        promotorDAO.updateStatusColetaDominio(promotor.getCodPromotor(), 1);

                                    } catch (Exception e) {
                                        LogTrace.logCatch(mContext, getClass(), e, true);
                                    }
                                }
                            }, mContext.getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                        } else if (promotor.getFlColeta()==1) {
                            PesquisaDAOHelper pesquisaDAO = new PesquisaDAOHelper(db);
                            // Finds the Pesquisa already started for this promoter, using 0 for
                            // the first argument, the same value used as the store code on insert.
                            Pesquisa lastId = pesquisaDAO.selectDominioPdv(0, promotor.getCodPromotor());

                            new Pesquisa().initPesquisa(mContext, lastId, true, ActivityColetaAvaliacoes.class);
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
     * Caches the row's name, route, status block and clickable row views once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRow;
        LinearLayout imgStatus;
        TextView nomePromotor;
        TextView nomeRota;

        public ViewHolder(View itemView) {
            super(itemView);
            nomePromotor = itemView.findViewById(R.id.dp_promotor);
            nomeRota = itemView.findViewById(R.id.dp_rota);
            imgStatus = itemView.findViewById(R.id.imgstatus);
            mRow = itemView.findViewById(R.id.mrow);
        }
    }
}
