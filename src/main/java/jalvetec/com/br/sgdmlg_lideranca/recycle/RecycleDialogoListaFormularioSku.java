/*
 * Lists SKU-level form answers in a dialog and opens the chosen one for editing. Each bind builds
 * an HTML label from the SKU, category and form, sets a status color, and attaches a click
 * listener. On a click the listener opens SQLite, loads the stored record through
 * ColetaFormularioLojaNovoDAOHelper.selectMultiplos with tipo 4, and attaches the tapped
 * FormularioSku to it. It then passes the record to Formulario.initRedirect with two activity
 * classes and closes the database in finally.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityColetaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityListaFormularioLojaNovoSku;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class RecycleDialogoListaFormularioSku extends RecyclerView.Adapter<RecycleDialogoListaFormularioSku.ViewHolder> {

    /**
     * Indexed by position in onBindViewHolder; its size is the row count.
     */
    private ArrayList<FormularioSku> mLista;
    private FragmentActivity mActivity;
    /**
     * Assigned on each click and closed in that click's finally block.
     */
    private SQLiteDatabase db = null;

    public RecycleDialogoListaFormularioSku(FragmentActivity activity, ArrayList<FormularioSku> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    @Override
    public RecycleDialogoListaFormularioSku.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the same row layout as the plain form dialog; only the bound text differs.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_dialogo_lista_formulario, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecycleDialogoListaFormularioSku.ViewHolder holder, int position) {

        try {
            final FormularioSku item = (FormularioSku) mLista.get(position);

            // Red labels and <br> breaks are assembled as HTML, with category and form in small
            // text; Html.fromHtml turns this into styled text. A null description is concatenated
            // as the text "null".
            String sku = "<font color='red'>Sku: </font>" + item.getDesSku();
            String categoria = "<br><small><font color='red'>Categoria: </font>" + item.getDesCategoria();
            String formulario = "<br><small><font color='red'>Formulário: </font>" + item.getDesFormulario() ;
            holder.nome.setText(Html.fromHtml(sku + categoria + formulario));

            // Numbered from 1: position 0 reads "1º Resposta".
            holder.nome2.setText((position + 1) + "º Resposta");

            // Status 0 maps to lg, 1 to yellow, every other value to green.
            switch (item.getStatus()) {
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

            // Rebound on every bind so a reused row acts on the item at its current position.
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        db = SqliteDataBaseHelper.openDB(mActivity);

                        Pesquisa mPesquisa = new Pesquisa().init(mActivity);

                        ColetaFormularioLojaNovoDAOHelper coletaFormularioDAOHelper = new ColetaFormularioLojaNovoDAOHelper(db);

                        // The key is store code, survey id, form code and multiple-header id, and
                        // the last argument is the literal 4.
                        Formulario mFormulario = coletaFormularioDAOHelper.selectMultiplos(
                                mPesquisa.getCodLoja(),
                                mPesquisa.getId(),
                                item.getCodFormulario(),
                                item.getIdCabecalhoMultiplos(),
                                4
                        );
                        // The tapped SKU item is attached to the loaded record before the
                        // redirect; if selectMultiplos returns null this throws and the catch
                        // below logs it.
                        mFormulario.setmFormularioSku(item);


                        // This initRedirect overload receives two classes after the flag:
                        // ActivityColetaFormularioLojaNovo then
                        // ActivityListaFormularioLojaNovoSku.
                        new Formulario().initRedirect(
                                mActivity,
                                mFormulario,
                                true,
                                ActivityColetaFormularioLojaNovo.class,
                                ActivityListaFormularioLojaNovoSku.class
                        );

                    } catch (Exception e) {
                        // Logged and swallowed, so a failed tap leaves the dialog as it was.
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    } finally {
                        // Runs after success or failure to release this click's connection.
                        SqliteDataBaseHelper.closeDB(db);
                    }

                }
            });
        } catch (Exception e) {
            // A bind failure is logged; the row keeps whatever was set before the exception.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }

    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * Every position reports its own view type, so RecyclerView never hands a holder from one
     * position to another. Because onCreateViewHolder ignores viewType, each position gets its own
     * inflated row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the four row views, found once when the row is inflated.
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
