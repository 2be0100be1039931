/*
 * Shows an effectiveness drill-down whose level is held in the host ActivityListaEfetividade. The
 * adapter reads and writes the activity's nivelTela, toolbar and codPessoa directly. Levels 0, 1
 * and 2 show coordinator, supervisor and promoter names with a percentage, while level 3 shows
 * store details as HTML with the percentage hidden. Every bind also sets the toolbar subtitle for
 * the current level. Clicking a row at levels 0 to 2 only advances nivelTela, and at level 2 also
 * stores the promoter code; the adapter never reloads its own list.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.efetividade.ActivityListaEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleEfetividade extends RecyclerView.Adapter<RecycleEfetividade.ViewHolder> {

    /**
     * The same object as mActivity, kept as a Context for resources and logging.
     */
    private Context mContext;
    private ArrayList<Efetividade> mLista;
    /**
     * Gives access to the activity's public nivelTela, toolbar and codPessoa fields.
     */
    private ActivityListaEfetividade mActivity;

    public RecycleEfetividade(ActivityListaEfetividade activity, ArrayList<Efetividade> lista) {
        this.mContext = activity;
        this.mLista = lista;
        this.mActivity = activity;
    }

    @Override
    public RecycleEfetividade.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the generic small-font row layout, which includes a percentage view.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_generic_font_smal, parent, false);

        // create ViewHolder
        RecycleEfetividade.ViewHolder viewHolder = new RecycleEfetividade.ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecycleEfetividade.ViewHolder holder, int position) {

        try {
            final Efetividade item = (Efetividade) mLista.get(position);

            // Reset on every bind because level 3 hides this view, and a recycled holder would
            // otherwise stay hidden.
            holder.percentual.setVisibility(View.VISIBLE);

            if (mActivity.nivelTela == 0) {
                // A null name or percentage shows ERRO instead of throwing; a percentage of 75
                // shows "75%".
                holder.nome.setText(item.getNomCoordenador()!=null?item.getNomCoordenador().toString().toUpperCase():"ERRO");
                holder.percentual.setText(item.getPercentual()!=null?item.getPercentual().toString() + "%":"ERRO");
                // Set on each row's bind with the same value, so the subtitle always matches the
                // current level.
                mActivity.toolbar.setSubtitle("Coordenador");
            } else if (mActivity.nivelTela == 1) {
                holder.nome.setText(item.getNomSupervisor()!=null?item.getNomSupervisor().toString().toUpperCase():"ERRO");
                holder.percentual.setText(item.getPercentual()!=null?item.getPercentual().toString() + "%":"ERRO");
                mActivity.toolbar.setSubtitle("Supervisor");
            } else if (mActivity.nivelTela == 2) {
                holder.nome.setText(item.getNomPromotor()!=null?item.getNomPromotor().toString().toUpperCase():"ERRO");
                holder.percentual.setText(item.getPercentual()!=null?item.getPercentual().toString() + "%":"ERRO");
                mActivity.toolbar.setSubtitle("Promotor");
            } else if (mActivity.nivelTela == 3) {
                mActivity.toolbar.setSubtitle("Lojas");


                // Unlike the levels above, these fields are not null-checked: a null value throws
                // into the outer catch, which logs it and leaves this row's text from its previous
                // bind.
                String teste = item.getDesRede().toString().toUpperCase() +"<br>" + item.getNomFantasia().toString().toUpperCase() +"<br>"+ item.getEndereco().toString().toUpperCase() + ", "+item.getDesCidade().toString().toUpperCase() +" - "+item.getDesUf().toString().toUpperCase();


                // Each optional line is added only when its value, upper-cased, lacks "N/A"; for
                // example "n/a" and "N/A" are both skipped, while "10:30" adds the line.
                if( !item.getDataTransmissao().toUpperCase().contains("N/A")) {
                    teste+="<br><b>Data Transmissão: </b>"+item.getDataTransmissao();
                }

                if( !item.getJustificativa().toUpperCase().contains("N/A")) {
                    teste+="<br><b>Justificativa: </b>"+item.getJustificativa();
                }

                if( !item.getHoraCheckin().toUpperCase().contains("N/A")) {
                    teste+="<br><b>Hora Checkin: </b>"+item.getHoraCheckin();
                }

                if( !item.getHoraCheckout().toUpperCase().contains("N/A")) {
                    teste+="<br><b>Hora Checkout: </b>"+item.getHoraCheckout();
                }

                if( !item.getTempoVisita().toUpperCase().contains("N/A")) {
                    teste+="<br><b>Tempo de Visita: </b>"+item.getTempoVisita();
                }

                if( !item.getVersao().toUpperCase().contains("N/A")) {
                    teste+="<br><b>Versão: </b>"+item.getVersao();
                }


                // <br> and <b> are turned into line breaks and bold labels by Html.fromHtml.
                holder.nome.setText(Html.fromHtml(teste));
                holder.percentual.setText("");
                // Hidden at store level; the VISIBLE call at the top of each bind undoes this when
                // the holder is reused at another level.
                holder.percentual.setVisibility(View.GONE);
            }

            // flStatus 0, 1 and 2 select the nao_iniciado, iniciado and concluido colors; any
            // other value sets nothing, so the row keeps its previous or layout background.
            switch (item.getFlStatus()) {
                case 0:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.nao_iniciado));
                    holder.imgStatus.invalidate();
                    break;
                case 1:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.iniciado));
                    holder.imgStatus.invalidate();
                    break;
                case 2:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));
                    holder.imgStatus.invalidate();
                    break;
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        // Levels 0 and 1 step one level down, level 2 also records the promoter,
                        // and level 3 or higher does nothing. Only activity fields change here.
                        if (mActivity.nivelTela == 0) {
                            mActivity.nivelTela++;
                        } else if (mActivity.nivelTela == 1) {
                            mActivity.nivelTela++;
                        }else if (mActivity.nivelTela == 2) {
                            mActivity.nivelTela++;
                            // The promoter code of the tapped row is stored so the activity can
                            // use it at the store level.
                            mActivity.codPessoa = item.getCodPromotor();
                        }

                    } catch (Exception e) {
                        // Click errors are logged and swallowed.
                        LogTrace.logCatch(mContext, getClass(), e, true);
                    }

                }
            });
        } catch (Exception e) {
            // A bind failure is logged; the row keeps any views set before the exception.
            LogTrace.logCatch(mContext, getClass(), e, true);
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the list; the list must be non-null.
        return mLista.size();
    }

    /**
     * Caches the name, percentage, status and row views of one inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nome;
        TextView percentual;
        LinearLayout imgStatus;
        LinearLayout mRow;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            nome = (TextView) itemLayoutView.findViewById(R.id.nome);
            percentual = (TextView) itemLayoutView.findViewById(R.id.percentual);
            imgStatus = (LinearLayout) itemLayoutView.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) itemLayoutView.findViewById(R.id.mrow);
        }
    }
}
