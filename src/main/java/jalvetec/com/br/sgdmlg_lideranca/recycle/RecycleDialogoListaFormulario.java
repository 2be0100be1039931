/*
 * Adapter that lists Formulario answers in a dialog, numbering each row and coloring it by
 * collection status. A tap opens the database and builds a Pesquisa with init. It then loads the
 * multiple-answer record for that form and header id through
 * ColetaFormularioDAOHelper.selectMultiplos. Formulario.initRedirect then opens
 * ActivityColetaFormulario with that record. The database handle sits in one field shared by every
 * row's listener and is closed at the end of each tap.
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleDialogoListaFormulario extends RecyclerView.Adapter<RecycleDialogoListaFormulario.ViewHolder> {

    private FragmentActivity mActivity = null;
    private ArrayList<Formulario> mLista = null;
    /**
     * Assigned on each tap and closed in that tap's finally block.
     */
    private SQLiteDatabase db = null;

    public RecycleDialogoListaFormulario(FragmentActivity activity, ArrayList<Formulario> lista){
        mActivity = activity;
        mLista = lista;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome = null;
        TextView nome2 = null;
        LinearLayout imgStatus = null;
        LinearLayout mRow = null;

        public ViewHolder(View v) {
            super(v);
            nome       = (TextView)    v.findViewById(R.id.nome);
            nome2      = (TextView)    v.findViewById(R.id.nome_2);
            imgStatus  = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow       = (LinearLayout) v.findViewById(R.id.mrow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_dialogo_lista_formulario,parent,false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try{
            final Formulario formulario = mLista.get(position);
            holder.nome.setText(formulario.getDesFormulario().toString());
            // Rows are numbered from their list position, so position 0 reads 1º Resposta and
            // position 4 reads 5º Resposta. The number follows list order, not a stored field.
            holder.nome2.setText((position + 1) + "º Resposta");

            // Status 0 uses the lg color and 1 uses yellow; every other value, negative ones
            // included, falls through to green.
            switch (formulario.getStatusColeta()){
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

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The database is opened per tap, so each redirect reads current data. The
                        // finally block closes it whether the lookup or the redirect succeeds or
                        // throws.
                        db = SqliteDataBaseHelper.openDB(mActivity);
                        Pesquisa mPesquisa = new Pesquisa().init(mActivity);
                        ColetaFormularioDAOHelper coletaFormularioDAOHelper = new ColetaFormularioDAOHelper(db);
                        // The store code and id come from the Pesquisa built by init; the form
                        // code and multiple-header id come from this row. Together they select one
                        // saved answer set, and the true flag is passed to initRedirect unchanged.
                        new Formulario().initRedirect(mActivity,coletaFormularioDAOHelper.selectMultiplos(mPesquisa.getCodLoja(),mPesquisa.getId(),formulario.getCodFormulario(),formulario.getIdCabecalhoMultiplos()),true,ActivityColetaFormulario.class);
                    }catch (Exception e){
                        LogTrace.logCatch(mActivity,getClass(),e,true);
                    }finally {
                        SqliteDataBaseHelper.closeDB(db);
                    }

                }
            });
        }catch (Exception e){
            // A bind error is logged and can leave the row half set up, possibly with no click
            // listener attached.
            LogTrace.logCatch(mActivity,getClass(),e,true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }


}
