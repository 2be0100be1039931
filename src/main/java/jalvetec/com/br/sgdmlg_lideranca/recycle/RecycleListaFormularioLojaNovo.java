/*
 * Binds the store's forms (Formulario) to rows showing the name, an optional Sku line and a status
 * colour, plus a counter area for multi-answer forms. Tapping a row routes by form type. Type 4
 * stores the form and opens ActivityListaFormularioLojaNovoSku. Any other type looks up its saved
 * collection for the current survey in SQLite and opens ActivityColetaFormularioLojaNovo, also
 * passing ActivityListaFormularioLojaNovo. Tapping the multi-answer area opens
 * FragmentoDialogListaFormulario with the form in its arguments.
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.fragmento.FragmentoDialogListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityColetaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityListaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityListaFormularioLojaNovoSku;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Lista os formulários da loja. O formulário por Sku (tipo 4) abre a lista de Skus; os demais abrem
 * a coleta. Nos formulários de múltiplas respostas a área mrowm abre o diálogo com as respostas.
 */
public class RecycleListaFormularioLojaNovo extends RecyclerView.Adapter<RecycleListaFormularioLojaNovo.ViewHolder> {

    private ArrayList<Formulario> mLista;
    private ActivityListaFormularioLojaNovo mActivity;
    /**
     * A single handle is shared by the click listeners of all rows. Each non-Sku click opens it,
     * and that click's finally block closes it.
     */
    private SQLiteDatabase db = null;

    public RecycleListaFormularioLojaNovo(ActivityListaFormularioLojaNovo context, ArrayList<Formulario> lista) {
        this.mActivity = context;
        this.mLista = lista;
    }

    @Override
    public RecycleListaFormularioLojaNovo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_formulario, parent, false);
        return new RecycleListaFormularioLojaNovo.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecycleListaFormularioLojaNovo.ViewHolder holder, int position) {
        try {
            final Formulario formulario = mLista.get(position);

            holder.nome.setText(formulario.getDesFormulario());

            // A null Sku text and an empty one are treated the same: the second line is hidden and
            // cleared, so a recycled row never shows a previous form's Sku.
            holder.nome2.setVisibility(formulario.getDesSku() != null && !formulario.getDesSku().equals("") ? View.VISIBLE : View.GONE);
            holder.nome2.setText(formulario.getDesSku() != null && !formulario.getDesSku().equals("") ? "Sku: " + formulario.getDesSku() : "");

            // All three conditions must hold: the form is not a Sku form, it is flagged for
            // multiple answers, and it has at least one collection. For example, type 2 with flag
            // 1 and count 3 shows the area, while the same form with count 0 hides it.
            holder.mRowM.setVisibility(formulario.getCodTipoFormulario() != 4 && formulario.getFlMultiplasRespostas() == 1 && formulario.getContadorColeta() > 0 ? View.VISIBLE : View.GONE);
            // The counter text is set on every bind, even when the area is hidden, so it is
            // current whenever the area appears.
            holder.txtcontador.setText(formulario.getContadorColeta().toString());

            // Status 0 gives the lg colour, 1 gives yellow, and any other value (for example 2 or
            // a negative number) gives green.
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

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Formulário por Sku: guarda o formulário e abre a lista de Skus.
                        if (formulario.getCodTipoFormulario() == 4) {
                            // Returning here still runs the finally block below.
                            new Formulario().initRedirect(mActivity, formulario, true, ActivityListaFormularioLojaNovoSku.class);
                            return;
                        }
                        db = SqliteDataBaseHelper.openDB(mActivity);
                        // Pesquisa.init supplies the current store code and survey id. Together
                        // with the form code, they select the saved collection that is passed on
                        // to the collection screen.
                        Pesquisa pesquisa = new Pesquisa().init(mActivity);
                        new Formulario().initRedirect(mActivity
                                , new ColetaFormularioLojaNovoDAOHelper(db).select(pesquisa.getCodLoja(), pesquisa.getId(), formulario.getCodFormulario())
                                , true
                                , ActivityColetaFormularioLojaNovo.class
                                , ActivityListaFormularioLojaNovo.class);
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    } finally {
                        // Closing in finally releases the handle whether the lookup and redirect
                        // succeed or throw.
                        SqliteDataBaseHelper.closeDB(db);
                    }
                }
            });

            holder.mRowMult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The area is disabled before the dialog is shown, so repeated taps cannot
                        // stack several dialogs. Because the dialog is not cancelable, the area
                        // stays disabled until something re-enables it.
                        holder.mRowMult.setClickable(false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("formulario", formulario);
                        FragmentoDialogListaFormulario fragmentoDialogListaFormulario = new FragmentoDialogListaFormulario();
                        fragmentoDialogListaFormulario.setCancelable(false);
                        fragmentoDialogListaFormulario.setArguments(bundle);
                        fragmentoDialogListaFormulario.show(mActivity.getSupportFragmentManager(), holder.mRowMult);
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * mRowM é a área do contador (mrowmultiplos) e mRowMult a área clicável (mrowm).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRow;
        TextView nome;
        TextView nome2;
        LinearLayout imgStatus;

        /**
         * Shown only for multi-answer forms that have collections, following the rule in
         * onBindViewHolder, and it holds txtcontador.
         */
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
