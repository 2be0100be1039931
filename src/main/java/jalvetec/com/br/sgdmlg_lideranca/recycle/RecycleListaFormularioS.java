/*
 * Adapter that turns a list of Formulario items into rows, each showing the form description, an
 * optional "Sku:" line, a collection counter for multiple-response forms and a status colour for
 * the others. Tapping the main row opens a database connection, looks up the collection record for
 * the current Pesquisa and this form code, and redirects to ActivityColetaFormularioS with it.
 * Tapping the multiple-response area opens a non-cancelable dialog fragment that receives the
 * form. Errors in binding or in either tap are logged through LogTrace instead of being thrown.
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
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityColetaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.fragmento.FragmentoDialogListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleListaFormularioS extends RecyclerView.Adapter<RecycleListaFormularioS.ViewHolder> {
    /**
     * Serves as the context for the database, Pesquisa and redirect calls, and supplies resources
     * and the support fragment manager.
     */
    private ActivityListaFormularioS mActivity;
    private ArrayList<Formulario> mLista;
    /**
     * Shared by every row's tap listener; each tap overwrites it with a new connection.
     */
    private SQLiteDatabase db = null;

    public RecycleListaFormularioS(ActivityListaFormularioS activity, ArrayList<Formulario> lista) {
        mActivity = activity;
        mLista = lista;
    }

    @Override
    public RecycleListaFormularioS.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_formulario, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Final so both click listeners capture this position's item; the listeners are set
            // again on every bind, so a recycled holder never keeps an earlier item's handler.
            final Formulario formulario = mLista.get(position);

            holder.nome.setText(formulario.getDesFormulario().toString());
            // Visible whenever getDesSku() is non-null. The next line sets the text, adding the
            // "Sku: " prefix only when the SKU is not empty.
            holder.nome2.setVisibility(formulario.getDesSku()!=null && formulario.getDesSku().toString().length()>=0 ? View.VISIBLE : View.GONE);
            holder.nome2.setText(formulario.getDesSku()!=null && !formulario.getDesSku().toString().equals("") ? "Sku: "+ formulario.getDesSku().toString() :"");
            // Counter block and text share one condition: flag 1 with counter 3 shows "3", while
            // flag 1 with counter 0, or a null flag, hides the block and clears the text.
            holder.mRowM.setVisibility(formulario.getFlMultiplasRespostas()!=null && formulario.getFlMultiplasRespostas()==1 && formulario.getContadorColeta()>0 ? View.VISIBLE : View.GONE);
            holder.txtcontador.setText(formulario.getFlMultiplasRespostas()!=null && formulario.getFlMultiplasRespostas()==1 && formulario.getContadorColeta()>0 ? formulario.getContadorColeta().toString() : "");

            // Multiple-response rows skip the colour step, so imgStatus keeps whatever background
            // it already has.
            if(formulario.getFlMultiplasRespostas()==null || formulario.getFlMultiplasRespostas()!=1) {
                switch (formulario.getStatusColeta()) {
                    case 1: // Amarelo
                        holder.imgStatus.setBackgroundColor(Color.YELLOW);
                        holder.imgStatus.invalidate();
                        break;
                    // Status 0 uses the app colour R.color.lg instead of a built-in one.
                    case 0:
                        holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.lg));
                        holder.imgStatus.invalidate();
                        break;
                    // Any status other than 0 or 1, for example 2, is shown green.
                    default: // Verde
                        holder.imgStatus.setBackgroundColor(Color.GREEN);
                        holder.imgStatus.invalidate();
                        break;
                }
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A new connection is opened on every tap and closed after the lookup.
                        db = SqliteDataBaseHelper.openDB(mActivity);

                        Pesquisa pesquisa = new Pesquisa().init(mActivity);

                        ColetaFormularioDAOHelper coletaDAO = new ColetaFormularioDAOHelper(db);
                        // The lookup is keyed by 0, the current Pesquisa id and this row's form
                        // code, and its result is what the collection screen opens with.
                        Formulario coletaFormulario = coletaDAO.selectDominio(0, pesquisa.getId(), formulario.getCodFormulario());

                        new Formulario().initRedirect(mActivity, coletaFormulario, true, ActivityColetaFormularioS.class);

                    } catch (Exception ex) {
                        LogTrace.logCatch(mActivity, getClass(), ex, true);
                    } finally {
                        SqliteDataBaseHelper.closeDB(db);
                    }
                }
            });

            holder.mRowMult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Disabled before the dialog opens so a second tap can't open another one;
                        // nothing in this adapter enables it again, and the view is handed to
                        // show() below.
                        holder.mRowMult.setClickable(false);

                        Bundle bundle = new Bundle();
                        // The dialog reads the whole form from its arguments under the key
                        // "formulario".
                        bundle.putSerializable("formulario", formulario);

                        FragmentoDialogListaFormularioS fragment = new FragmentoDialogListaFormularioS();
                        // Back and outside taps can't dismiss it, so the dialog must close itself.
                        fragment.setCancelable(false);
                        fragment.setArguments(bundle);
                        fragment.show(mActivity.getSupportFragmentManager(),holder.mRowMult);

                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        } catch (Exception ex) {
            // A failure partway through leaves the row partly bound, for example with text set but
            // no click listeners.
            LogTrace.logCatch(mActivity, getClass(), ex, true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, which must not be null.
        return mLista.size();
    }

    /**
     * Caches the row's views once per inflated layout. mRowM (R.id.mrowmultiplos) is the counter
     * block toggled in bind, and mRowMult (R.id.mrowm) is the area whose tap opens the dialog.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mRow;
        LinearLayout mRowM;
        LinearLayout mRowMult;
        LinearLayout imgStatus;
        TextView nome;
        TextView nome2;
        TextView txtcontador;

        public ViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.nome);
            nome2 = itemView.findViewById(R.id.nome_2);
            txtcontador = itemView.findViewById(R.id.txtcontador);
            imgStatus = itemView.findViewById(R.id.imgstatus);
            mRow = itemView.findViewById(R.id.mrow);
            mRowM = itemView.findViewById(R.id.mrowmultiplos);
            mRowMult = itemView.findViewById(R.id.mrowm);
        }
    }
}
