/*
 * Binds form rows into a RecyclerView that sits inside a dialog. onCreateViewHolder inflates each
 * row, and ViewHolder caches the row's four views. onBindViewHolder fills the text and status
 * color and sets a new click listener on every bind. On a click, the listener opens SQLite into
 * the shared db field and reads the current Pesquisa. It then hands the record returned by
 * ColetaFormularioLojaNovoDAOHelper.selectMultiplos to Formulario.initRedirect and closes the
 * database in finally.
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
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityColetaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Adapter for the form list shown in a dialog. Each row shows the form description, a 1-based "º
 * Resposta" label and a status color. Tapping a row loads that domínio form's (tipo 3) record and
 * redirects to ActivityColetaFormularioS.
 */
public class RecycleDialogoListaFormularioS extends RecyclerView.Adapter<RecycleDialogoListaFormularioS.ViewHolder> {

    /**
     * Read by position in onBindViewHolder and sized by getItemCount, so it must be non-null for
     * the adapter to work.
     */
    private ArrayList<Formulario> mLista;
    private FragmentActivity mActivity;
    /**
     * Shared by every row's listener: a click assigns it and the same click's finally closes it,
     * so it holds an open connection only while a click is being handled.
     */
    private SQLiteDatabase db = null;

    public RecycleDialogoListaFormularioS(FragmentActivity activity, ArrayList<Formulario> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    @Override
    public RecycleDialogoListaFormularioS.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row gets the right layout params.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_dialogo_lista_formulario, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecycleDialogoListaFormularioS.ViewHolder holder, int position) {

        try {
            final Formulario item = (Formulario) mLista.get(position);

            holder.nome.setText(item.getDesFormulario().toString());
            // The label counts from 1: position 0 shows "1º Resposta", position 4 shows "5º
            // Resposta".
            holder.nome2.setText((position + 1) + "º Resposta");

            // Status 0 uses the app color lg, 1 uses yellow, and any other value (2, -1, …) falls
            // to green.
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

            // A new listener is attached on each bind, so a recycled row always acts on the item
            // captured for its current position.
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The database is opened per click, not per adapter, and released in
                        // finally below.
                        db = SqliteDataBaseHelper.openDB(mActivity);

                        // Store code and survey id are read fresh at tap time, not when the row
                        // was bound.
                        Pesquisa mPesquisa = new Pesquisa().init(mActivity);

                        ColetaFormularioLojaNovoDAOHelper coletaFormularioDAOHelper = new ColetaFormularioLojaNovoDAOHelper(db);

                        // The query takes store code, survey id, the row's form code, its
                        // multiple-header id and the literal 3; the result, the flag true and the
                        // target class go to initRedirect.
                        new Formulario()
                                .initRedirect(
                                        mActivity,
                                        coletaFormularioDAOHelper.selectMultiplos(
                                                mPesquisa.getCodLoja(),
                                                mPesquisa.getId(),
                                                item.getCodFormulario(),
                                                item.getIdCabecalhoMultiplos(),
                                                3
                                        ),
                                        true,
                                        ActivityColetaFormularioS.class
                                );

                    } catch (Exception e) {
                        // Click failures are logged through LogTrace and not rethrown, so a failed
                        // tap simply leaves the user in the dialog.
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    } finally {
                        // Runs on success and on failure, so each click releases the connection it
                        // opened.
                        SqliteDataBaseHelper.closeDB(db);
                    }

                }
            });
        } catch (Exception e) {
            // A failed bind is logged only; the row keeps whatever views were already set before
            // the exception.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }

    }

    @Override
    public int getItemCount() {
        // Count mirrors the list directly; changing the list needs a RecyclerView notify call
        // before the view shows it.
        return mLista.size();
    }

    /**
     * Looks up the row views once per inflated row, so later binds reuse them without calling
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nome;
        TextView nome2;
        /**
         * imgStatus's background color is the status indicator; mRow is the clickable container.
         */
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
