/*
 * Binds Formulario items to recycle_lista_formulario rows with the form description and an
 * optional Sku line. The multiple-response counter shows only when the flag is 1 and the counter
 * is positive. Single-response forms also get a status colour. A row tap rebuilds the Pesquisa
 * with initFormulario, loads the form through selectP by store, pesquisa id and form code, and
 * redirects to ActivityColetaFormularioP. The mrowm area opens FragmentoDialogListaFormularioS
 * with the Formulario serialized under "formulario". The db field is shared by all listeners and
 * is opened and closed within each tap.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.fragmento.FragmentoDialogListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.principal.formulario.ActivityColetaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.principal.formulario.ActivityListaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Lista os formularios do promotor (tipo 2). O toque abre a coleta do formulario com a pesquisa
 * gravada por ActivityListaFormularioP; nos formularios de multiplas respostas a area mrowm abre
 * o dialogo com as respostas ja coletadas.
 */
public class RecycleListaFormularioP extends RecyclerView.Adapter<RecycleListaFormularioP.ViewHolder> {

    private ArrayList<Formulario> mLista;
    private ActivityListaFormularioP mActivity;
    /**
     * Written by every row's tap and closed in that tap's finally block, so between taps it holds
     * a closed connection or null.
     */
    private SQLiteDatabase db = null;

    public RecycleListaFormularioP(ActivityListaFormularioP activity, ArrayList<Formulario> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    @Override
    public RecycleListaFormularioP.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_formulario, parent, false);
        return new RecycleListaFormularioP.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecycleListaFormularioP.ViewHolder holder, int position) {
        try {
            final Formulario formulario = mLista.get(position);

            // A null description throws here, and the outer catch logs it before the Sku line,
            // counter and listeners are bound.
            holder.nome.setText(formulario.getDesFormulario().toString());
            // Visibility checks only for null, so an empty desSku leaves the line visible but
            // blank, while "ABC" shows as "Sku: ABC".
            holder.nome2.setVisibility(formulario.getDesSku() != null ? View.VISIBLE : View.GONE);
            holder.nome2.setText(formulario.getDesSku() != null && !formulario.getDesSku().toString().equals("") ? "Sku: " + formulario.getDesSku().toString() : "");

            // The flag's null check guards its unboxing; the counter is not null-checked. With
            // flag 1 and counter 2 the area shows "2", while flag 0, null, or a counter of 0 hides
            // it.
            holder.mRowM.setVisibility(formulario.getFlMultiplasRespostas() != null && formulario.getFlMultiplasRespostas() == 1 && formulario.getContadorColeta() > 0 ? View.VISIBLE : View.GONE);
            // The text is cleared in every hidden case, so a recycled holder does not show an old
            // count.
            holder.txtcontador.setText(formulario.getFlMultiplasRespostas() != null && formulario.getFlMultiplasRespostas() == 1 && formulario.getContadorColeta() > 0 ? formulario.getContadorColeta().toString() : "");

            // Cor do status so nos formularios de resposta unica: 0 lg, 1 amarelo, demais verde.
            if (formulario.getFlMultiplasRespostas() != 1) {
                // Reached only when the flag is not 1. A null flag already threw at the comparison
                // above and went to the outer catch. For multiple-response forms the background is
                // left as the layout or the recycled holder had it.
                switch (formulario.getStatusColeta()) {
                    case 0:
                        holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.lg));
                        break;
                    case 1:
                        holder.imgStatus.setBackgroundColor(Color.YELLOW);
                        break;
                    default:
                        holder.imgStatus.setBackgroundColor(Color.GREEN);
                        break;
                }
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap opens its own connection, and the finally block closes it even
                        // if the lookup or the redirect fails.
                        db = SqliteDataBaseHelper.openDB(mActivity);
                        Pesquisa pesquisa = new Pesquisa().initFormulario(mActivity);
                        ColetaFormularioDAOHelper coletaFormularioDAOHelper = new ColetaFormularioDAOHelper(db);
                        // The selectP result goes straight into the redirect with true and only
                        // the coleta screen class, without a return screen class.
                        new Formulario().initRedirect(mActivity
                                , coletaFormularioDAOHelper.selectP(pesquisa.getCodLoja(), pesquisa.getId(), formulario.getCodFormulario())
                                , true
                                , ActivityColetaFormularioP.class);
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    } finally {
                        SqliteDataBaseHelper.closeDB(db);
                    }
                }
            });

            holder.mRowMult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The area is made unclickable before the dialog opens, so repeated taps
                        // do not stack dialogs, and the same view is passed to show.
                        holder.mRowMult.setClickable(false);
                        Bundle bundle = new Bundle();
                        // The Formulario is serialized whole into the dialog's arguments under
                        // "formulario".
                        bundle.putSerializable("formulario", formulario);
                        FragmentoDialogListaFormularioS fragment = new FragmentoDialogListaFormularioS();
                        // Not cancelable, so back or an outside touch does not close the dialog.
                        fragment.setCancelable(false);
                        fragment.setArguments(bundle);
                        fragment.show(mActivity.getSupportFragmentManager(), holder.mRowMult);
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            // Binding failures are only logged, and the holder keeps whatever it showed before for
            // the parts not reached.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRow;
        TextView nome;
        TextView nome2;
        LinearLayout imgStatus;

        LinearLayout mRowM;
        TextView txtcontador;

        LinearLayout mRowMult;

        public ViewHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            nome2 = (TextView) itemView.findViewById(R.id.nome_2);
            txtcontador = (TextView) itemView.findViewById(R.id.txtcontador);
            imgStatus = (LinearLayout) itemView.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) itemView.findViewById(R.id.mrow);
            mRowM = (LinearLayout) itemView.findViewById(R.id.mrowmultiplos);
            mRowMult = (LinearLayout) itemView.findViewById(R.id.mrowm);
        }
    }
}
