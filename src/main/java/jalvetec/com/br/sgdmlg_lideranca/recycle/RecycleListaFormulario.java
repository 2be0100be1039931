/*
 * Lists forms in a RecyclerView. Each row shows the form's description, an optional SKU line, a
 * counter for multiple-answer forms that have collections, and a status colour for other forms.
 * Tapping the main row opens the database, reads the current Pesquisa, selects the collected data
 * for its store, its id and the form code, and hands the result to Formulario.initRedirect
 * together with ActivityColetaFormulario. Tapping the multiple-answers row opens
 * FragmentoDialogListaFormulario with the form serialized in its arguments. Exceptions in binding
 * and in each click are logged through LogTrace.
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.fragmento.FragmentoDialogListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleListaFormulario extends RecyclerView.Adapter<RecycleListaFormulario.ViewHolder> {

    private ArrayList<Formulario> mLista;
    private ActivityListaFormulario mActivity;
    private SQLiteDatabase db = null;

    public RecycleListaFormulario(ActivityListaFormulario context, ArrayList<Formulario> lista){
        this.mActivity = context;
        this.mLista = lista;
    }

    @Override
    public RecycleListaFormulario.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_formulario, parent, false);
        return new RecycleListaFormulario.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecycleListaFormulario.ViewHolder holder, int position) {
        try {
            final Formulario formulario = mLista.get(position);

            holder.nome.setText(formulario.getDesFormulario().toString());

            // The line is visible only for a non-empty desSku.
            holder.nome2.setVisibility(formulario.getDesSku() != null && formulario.getDesSku().toString().length() > 0 ? View.VISIBLE : View.GONE);
            // The text is prefixed with Sku: and left empty when there is no SKU.
            holder.nome2.setText(formulario.getDesSku() != null && !formulario.getDesSku().toString().equals("") ? "Sku: "+formulario.getDesSku().toString() : "");

            // The counter row appears only for forms flagged 1 for multiple answers whose
            // collection count is above zero; for example, flag 1 with count 3 shows 3, while
            // count 0 hides the row.
            holder.mRowM.setVisibility(formulario.getFlMultiplasRespostas() != null && formulario.getFlMultiplasRespostas() == 1 && formulario.getContadorColeta() > 0 ? View.VISIBLE : View.GONE);
            holder.txtcontador.setText(formulario.getFlMultiplasRespostas() != null && formulario.getFlMultiplasRespostas() == 1 && formulario.getContadorColeta() > 0 ? formulario.getContadorColeta().toString() : "");

            // Status colouring applies only to forms not flagged 1: status 0 uses the lg colour, 1
            // yellow, and any other value green.
            if(formulario.getFlMultiplasRespostas() != 1) {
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
            }

            // Listeners are replaced on each bind, so they always use the form now shown in this
            // row.
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opened per tap and closed in finally once the select has run.
                        db = SqliteDataBaseHelper.openDB(mActivity);
                        Pesquisa pesquisa = new Pesquisa().init(mActivity);
                        ColetaFormularioDAOHelper coletaFormularioDAOHelper = new ColetaFormularioDAOHelper(db);
                        new Formulario().initRedirect(mActivity
                                , coletaFormularioDAOHelper.select(pesquisa.getCodLoja(), pesquisa.getId(), formulario.getCodFormulario())
                                , true
                                , ActivityColetaFormulario.class);
                    }catch (Exception e){
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }finally {
                        SqliteDataBaseHelper.closeDB(db);
                    }
                }
            });

            holder.mRowMult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stops the row taking clicks before the dialog opens, so a quick second
                        // tap cannot open another one; the next bind's setOnClickListener makes it
                        // clickable again.
                        holder.mRowMult.setClickable(false);
                        Bundle bundle = new Bundle();
                        // The form reaches the dialog serialized under the key formulario.
                        bundle.putSerializable("formulario",formulario);
                        FragmentoDialogListaFormulario fragmentoDialogListaFormulario = new FragmentoDialogListaFormulario();
                        // The dialog cannot be dismissed with the back button or by touching
                        // outside it.
                        fragmentoDialogListaFormulario.setCancelable(false);
                        fragmentoDialogListaFormulario.setArguments(bundle);
                        // show receives the fragment manager and the row itself.
                        fragmentoDialogListaFormulario.show(mActivity.getSupportFragmentManager(), holder.mRowMult);
                    }catch (Exception e){
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        }catch (Exception e){
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * Holds the views from recycle_lista_formulario: mRow opens the form, mRowM shows the counter,
     * and mRowMult opens the multiple-answers dialog.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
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
            mRowMult = (LinearLayout)itemView.findViewById(R.id.mrowm);
        }
    }
}
