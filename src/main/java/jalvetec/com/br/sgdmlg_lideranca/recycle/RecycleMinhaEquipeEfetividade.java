/*
 * Lists a team member's visits as rows of HTML text beside a status colour bar. onBindViewHolder
 * builds one HTML string from the upper-cased DesRede, NomFantasia and address fields. It then
 * appends labelled lines for transmission date, justification, check-in, check-out, visit time and
 * version, each only when it holds a value other than "N/A". Html.fromHtml renders the result into
 * the single name view, and the status code picks the bar colour.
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
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleMinhaEquipeEfetividade extends RecyclerView.Adapter<RecycleMinhaEquipeEfetividade.ViewHolder>
{
    private ArrayList<Efetividade> mLista;
    private Context mContext;

    public RecycleMinhaEquipeEfetividade(Context context, ArrayList<Efetividade> lista)
    {
        this.mContext = context;
        this.mLista = lista;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        try
        {
            final Efetividade efetividade = mLista.get(position);

            String newLine = "";
            newLine = efetividade.getDesRede().toString().toUpperCase() + "<br>";
            newLine += efetividade.getNomFantasia().toString().toUpperCase() + "<br>";

            // The address line reads as "ENDERECO, CIDADE - UF", with each part upper-cased.
            newLine += efetividade.getEndereco().toString().toUpperCase() + ", " +
                       efetividade.getDesCidade().toString().toUpperCase() + " - " +
                       efetividade.getDesUf().toString().toUpperCase();

            // A field is left out when its upper-cased value contains "N/A" anywhere, so "n/a" and
            // "N/A - sem dados" are both skipped; a null field throws here, the catch logs it, and
            // this row's text and colour stay unset.
            newLine += (!efetividade.getDataTransmissao().toUpperCase().contains("N/A") ? "<br><b>Data Transmissão: </b>" + efetividade.getDataTransmissao() : "");
            newLine += (!efetividade.getJustificativa().toUpperCase().contains("N/A") ? "<br><b>Justificativa: </b>" + efetividade.getJustificativa() : "");

            newLine += (!efetividade.getHoraCheckin().toUpperCase().contains("N/A") ? "<br><b>Hora Checkin: </b>" + efetividade.getHoraCheckin() : "");
            newLine += (!efetividade.getHoraCheckout().toUpperCase().contains("N/A") ? "<br><b>Hora Checkout: </b>" + efetividade.getHoraCheckout() : "");
            newLine += (!efetividade.getTempoVisita().toUpperCase().contains("N/A") ? "<br><b>Tempo de Visita: </b>" + efetividade.getTempoVisita() : "");

            newLine += (!efetividade.getVersao().toUpperCase().contains("N/A") ? "<br><b>Versão: </b>" + efetividade.getVersao() : "");

            // Html.fromHtml turns the br and b tags into line breaks and bold labels.
            holder.nome.setText(Html.fromHtml(newLine));

            // Codes other than 0, 1 and 2 keep whatever colour the reused view already had.
            switch (efetividade.getFlStatus())
            {
                case 0: //nao iniciado;
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.vermelho));
                    holder.imgStatus.invalidate();
                    break;
                case 1: //iniciado;
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.iniciado));
                    holder.imgStatus.invalidate();
                    break;
                case 2: //concluido;
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));
                    holder.imgStatus.invalidate();
                    break;
            }
        }
        catch (Exception ex)
        {
            // Logs under the context's class rather than the adapter's class.
            LogTrace.logCatch(mContext, mContext.getClass(), ex, true);
        }
    }

    @Override
    public int getItemCount()
    {
        return mLista.size();
    }

    /**
     * Looks up the row views from recycle_generic once per holder, so binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nome;
        TextView percentual;
        LinearLayout imgStatus;
        LinearLayout mRow;

        public ViewHolder(View itemView)
        {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            imgStatus = (LinearLayout) itemView.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) itemView.findViewById(R.id.mrow);
        }
    }
}
