/*
 * Lists a team member's form answers in a dialog and opens the chosen one. Binding mirrors the
 * store form dialogs: the form name, a 1-based answer label and a status color. On a click the
 * listener opens SQLite and reads the promoter code from MinhaEquipe. It loads the record through
 * ColetaMinhaEquipeFormularioDAOHelper.selectMultiplos and redirects to
 * ActivityMinhaEquipeColetaFormulario, closing the database in finally.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaMinhaEquipeFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.ActivityMinhaEquipeColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleDialogoMinhaEquipeListaFormulario extends RecyclerView.Adapter<RecycleDialogoMinhaEquipeListaFormulario.ViewHolder> {

    /**
     * Source of rows for binding and of the count returned by getItemCount.
     */
    private ArrayList<Formulario> mLista;
    private FragmentActivity mActivity;
    /**
     * Opened and closed inside each click; null until the first click.
     */
    private SQLiteDatabase db = null;

    public RecycleDialogoMinhaEquipeListaFormulario(FragmentActivity activity, ArrayList<Formulario> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    @Override
    public RecycleDialogoMinhaEquipeListaFormulario.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false so RecyclerView controls when the row is added.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_dialogo_lista_formulario, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecycleDialogoMinhaEquipeListaFormulario.ViewHolder holder, int position) {

        try {
            final Formulario item = (Formulario) mLista.get(position);

            holder.nome.setText(item.getDesFormulario().toString());
            // Position 0 shows "1º Resposta", position 1 shows "2º Resposta".
            holder.nome2.setText((position + 1) + "º Resposta");

            // Status 0 maps to lg, 1 to yellow, and anything else to green.
            switch (item.getStatusColeta()) {
                case 0:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.lg));
                    holder.imgStatus.invalidate();
                    break;
                case 1:
                    holder.imgStatus.setBackgroundColor(Color.YELLOW);
                    holder.imgStatus.invalidate();
                    break;
                default:
                    holder.imgStatus.setBackgroundColor(Color.GREEN);
                    holder.imgStatus.invalidate();
                    break;
            }

            // Replaced on every bind so a recycled row targets the item now at its position.
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        db = SqliteDataBaseHelper.openDB(mActivity);

                        // The promoter code is read at tap time from the current MinhaEquipe
                        // state.
                        MinhaEquipe mMinhaEquipe = new MinhaEquipe().init(mActivity);

                        ColetaMinhaEquipeFormularioDAOHelper coletaFormularioDAOHelper = new ColetaMinhaEquipeFormularioDAOHelper(db);

                        // Arguments are promoter code, literal 0, form code, form type code and
                        // multiple-header id; unlike the store dialogs, the type comes from the
                        // item, not a literal.
                        new Formulario()
                                .initRedirect(
                                        mActivity,
                                        coletaFormularioDAOHelper.selectMultiplos(
                                                mMinhaEquipe.getCodPromotor(),
                                                0,
                                                item.getCodFormulario(),
                                                item.getCodTipoFormulario(),
                                                item.getIdCabecalhoMultiplos()
                                        ),
                                        true,
                                        ActivityMinhaEquipeColetaFormulario.class
                                );

                    } catch (Exception e) {
                        // Errors are logged and not rethrown, so a failed tap keeps the dialog
                        // open.
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    } finally {
                        // Releases this click's connection whether the query succeeded or threw.
                        SqliteDataBaseHelper.closeDB(db);
                    }

                }
            });
        } catch (Exception e) {
            // A bind failure is only logged, leaving the row partly filled.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }

    }

    @Override
    public int getItemCount() {
        // Reflects the list as it is now; edits need a notify call before they show.
        return mLista.size();
    }

    /**
     * Caches the row's text, status and clickable views for reuse across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nome;
        TextView nome2;
        LinearLayout imgStatus;
        LinearLayout mRow;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            nome = (TextView) itemLayoutView.findViewById(R.id.nome);
            nome2 = (TextView) itemLayoutView.findViewById(R.id.nome_2);
            imgStatus = (LinearLayout) itemLayoutView.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) itemLayoutView.findViewById(R.id.mrow);
        }
    }
}
