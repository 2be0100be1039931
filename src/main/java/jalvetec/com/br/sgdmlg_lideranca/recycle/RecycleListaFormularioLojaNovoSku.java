/*
 * Binds a list of FormularioSku items to recycle_lista_formulario rows. Each row shows red "Sku:"
 * and "Categoria:" labels, a counter area when the collection counter is positive, and a status
 * colour. A row tap opens the database and rebuilds the Pesquisa from the activity. It then
 * selects the Formulario for that store, pesquisa, form, the fixed 4 and the Sku, attaches the
 * item and redirects to ActivityColetaFormularioLojaNovo, with this list screen as the second
 * class. The db field is shared by every row listener, and each tap opens and closes it within the
 * same click.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.fragmento.FragmentoDialogListaFormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Lista os Skus de um formulário por Sku. Tocar na linha abre a coleta do formulário para o Sku; nos
 * formulários de múltiplas respostas a área mrowm abre o diálogo com as respostas do Sku.
 */
public class RecycleListaFormularioLojaNovoSku extends RecyclerView.Adapter<RecycleListaFormularioLojaNovoSku.ViewHolder> {

    private ArrayList<FormularioSku> mLista;
    private ActivityListaFormularioLojaNovoSku mActivity;
    /**
     * Holds only the connection of the most recent tap, because every row's listener writes to
     * this one field.
     */
    private SQLiteDatabase db = null;

    /**
     * The activity is kept for resources, the support fragment manager and as the context of the
     * redirect and the log calls.
     */
    public RecycleListaFormularioLojaNovoSku(ActivityListaFormularioLojaNovoSku context, ArrayList<FormularioSku> lista) {
        this.mActivity = context;
        this.mLista = lista;
    }

    @Override
    public RecycleListaFormularioLojaNovoSku.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_formulario, parent, false);
        return new RecycleListaFormularioLojaNovoSku.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecycleListaFormularioLojaNovoSku.ViewHolder holder, int position) {
        try {
            final FormularioSku item = mLista.get(position);

            // Html.fromHtml reads the whole string as markup, so only the "Sku: " prefix is red
            // and the description follows in the default colour.
            holder.nome.setText(Html.fromHtml("<font color='red'>Sku: </font>" + item.getDesSku()));
            holder.nome2.setText(Html.fromHtml("<small><font color='red'>Categoria: </font>" + item.getDesCategoria() + "</small>"));

            // Counter visibility follows getContadorColeta(): 0 hides the area and 3 shows it. A
            // null counter throws on unboxing, and the outer catch logs it with the rest of the
            // row left unbound.
            holder.mRowM.setVisibility(item.getContadorColeta() > 0 ? View.VISIBLE : View.GONE);
            // The text is set even when the area is hidden, so a recycled holder never keeps
            // another row's count.
            holder.txtcontador.setText(item.getContadorColeta().toString());

            // Status 0 uses the lg colour, 1 yellow, and any other value, such as 2, green.
            switch (item.getStatus()) {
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
                        // A new connection is opened on each tap, and the finally block closes it
                        // even when the select or the redirect throws.
                        db = SqliteDataBaseHelper.openDB(mActivity);
                        Pesquisa mPesquisa = new Pesquisa().init(mActivity);

                        // The store code and pesquisa id come from the Pesquisa rebuilt from the
                        // activity. The form and Sku codes come from the tapped item, and the
                        // fixed 4 is passed between them.
                        Formulario mFormulario = new ColetaFormularioLojaNovoDAOHelper(db).select(
                                mPesquisa.getCodLoja(),
                                mPesquisa.getId(),
                                item.getCodFormulario(),
                                4,
                                item.getCodSku());
                        // O Sku vai junto com o formulário e é gravado no cabeçalho da coleta.
                        mFormulario.setmFormularioSku(item);

                        new Formulario().initRedirect(
                                mActivity,
                                mFormulario,
                                true,
                                ActivityColetaFormularioLojaNovo.class,
                                ActivityListaFormularioLojaNovoSku.class);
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
                        // Clickability is switched off before the dialog is built, so a quick
                        // second tap cannot open another one. The same view is then passed to
                        // show.
                        holder.mRowMult.setClickable(false);
                        Bundle bundle = new Bundle();
                        // The whole item travels serialized under the "formulariosku" key, the one
                        // the dialog reads from its arguments.
                        bundle.putSerializable("formulariosku", item);
                        FragmentoDialogListaFormularioSku fragmento = new FragmentoDialogListaFormularioSku();
                        // Not cancelable, so back or an outside touch does not dismiss the dialog.
                        fragmento.setCancelable(false);
                        fragmento.setArguments(bundle);
                        fragmento.show(mActivity.getSupportFragmentManager(), holder.mRowMult);
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while binding is logged here, and views already set keep their values
            // while the rest keep what the recycled holder showed.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the list reference given to the constructor. The list is not copied
        // here, so changes the activity makes appear after a notify call.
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
