/*
 * Lists Formulario items with a title, an optional SKU line, a counter for forms that take
 * multiple answers, and a status color for forms that do not. Tapping the main row opens the
 * SQLite database, loads the form for the current team member's promoter code through
 * ColetaMinhaEquipeFormularioDAOHelper, and hands it to Formulario.initRedirect to open
 * ActivityMinhaEquipeColetaFormulario. The finally block closes the database whether or not that
 * succeeds. Tapping the multiple-answer row disables it and opens a non-cancelable
 * FragmentoDialogMinhaEquipeListaFormulario that gets the form in its arguments. The db field is
 * shared by every row's click handler and is overwritten on each click.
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
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaMinhaEquipeFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.ActivityMinhaEquipeColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.ActivityMinhaEquipeListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.fragmento.FragmentoDialogMinhaEquipeListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleMinhaEquipeListaFormulario extends RecyclerView.Adapter<RecycleMinhaEquipeListaFormulario.ViewHolder> {

    private ArrayList<Formulario> mLista;
    private ActivityMinhaEquipeListaFormulario mActivity;
    /**
     * Set only inside the main-row click handler and closed in that handler's finally, so between
     * clicks it refers to a closed or never-opened connection.
     */
    private SQLiteDatabase db = null;

    public RecycleMinhaEquipeListaFormulario(ActivityMinhaEquipeListaFormulario activity, ArrayList<Formulario> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    /**
     * mRowM is found by id mrowmultiplos and only has its visibility toggled. mRowMult is found by
     * id mrowm and takes the dialog click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome,nome2, txtcontador;
        LinearLayout mRow, mRowM, mRowMult, imgStatus;

        public ViewHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.nome);
            nome2 = (TextView) v.findViewById(R.id.nome_2);
            txtcontador = (TextView) v.findViewById(R.id.txtcontador);
            imgStatus = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) v.findViewById(R.id.mrow);
            mRowM = (LinearLayout) v.findViewById(R.id.mrowmultiplos);
            mRowMult = (LinearLayout) v.findViewById(R.id.mrowm);
        }
    }

    @Override
    public RecycleMinhaEquipeListaFormulario.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_formulario, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final Formulario formulario = mLista.get(position);
            holder.nome.setText(formulario.getDesFormulario().toString());
            // The SKU line shows only for a non-null, non-empty SKU, e.g. "Sku: 123"; otherwise it
            // is hidden and emptied.
            holder.nome2.setVisibility(formulario.getDesSku() != null && formulario.getDesSku().toString().length() > 0 ?  View.VISIBLE :  View.GONE);
            holder.nome2.setText(formulario.getDesSku() != null && !formulario.getDesSku().toString().equals("") ? "Sku: " + formulario.getDesSku().toString() : "");
            // 1 = form accepts multiple answers
            holder.mRowM.setVisibility(formulario.getFlMultiplasRespostas() != null && formulario.getFlMultiplasRespostas() == 1 ? formulario.getContadorColeta() > 0 ? View.VISIBLE : View.GONE : View.GONE);
            // The counter text follows the same rule as the visibility above: with the multiple
            // flag at 1 and a count of 3, the counter row shows "3". With a count of 0 the row is
            // gone and the text is "". Any other flag gives the same result as a count of 0.
            holder.txtcontador.setText(formulario.getFlMultiplasRespostas() != null && formulario.getFlMultiplasRespostas() == 1 ? formulario.getContadorColeta() > 0 ? formulario.getContadorColeta().toString() : "" : "");

            // Only single-answer forms get a status color; multiple-answer rows leave imgStatus as
            // it was. Unlike the checks above, this comparison unboxes the flag, so a null flag
            // throws and the outer catch logs it before any listener is set.
            if (formulario.getFlMultiplasRespostas() != 1) {
                // 0 uses the lg color, 1 yellow, and every other value (2, -1, ...) green.
                switch (formulario.getStatusColeta()) {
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
                }
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        db = SqliteDataBaseHelper.openDB(mActivity);
                        MinhaEquipe minhaEquipe = new MinhaEquipe().init(mActivity);
                        // Reloads the form from the database rather than using the list item,
                        // keyed by the current MinhaEquipe's promoter code and this item's form
                        // code.
                        Formulario formCarregado = new ColetaMinhaEquipeFormularioDAOHelper(db).select(0, minhaEquipe.getCodPromotor(), formulario.getCodFormulario());
                        new Formulario().initRedirect(mActivity, formCarregado, true, ActivityMinhaEquipeColetaFormulario.class);
                    } catch (Exception e) {
                        // getClass() here is the anonymous listener class, not the adapter.
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    } finally {
                        // Runs even when opening, loading or redirecting fails, so the connection
                        // opened by this click is always handed to closeDB.
                        SqliteDataBaseHelper.closeDB(db);
                    }
                }
            });

            holder.mRowMult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Disabled before the dialog is built so that a second tap cannot open
                        // another dialog. The row is passed to show, and nothing in this adapter
                        // makes it clickable again.
                        holder.mRowMult.setClickable(false);
                        Bundle mBundle = new Bundle();
                        // The whole Formulario is serialized under the key "formulario".
                        mBundle.putSerializable("formulario", formulario);

                        FragmentoDialogMinhaEquipeListaFormulario dialogFull = new FragmentoDialogMinhaEquipeListaFormulario();
                        dialogFull.setCancelable(false);
                        dialogFull.setArguments(mBundle);
                        dialogFull.show(mActivity.getSupportFragmentManager(), holder.mRowMult);
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            // getClass() here is the adapter class.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }
}
