/*
 * Shows the messages of a ticket conversation as chat bubbles, using the sent layout for messages
 * whose person code equals the logged-in code and the received layout for all others.
 * getItemViewType makes that choice per position, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills the text, a three-line date, the time, the sender's name for received
 * messages only, and an icon picked from the attachment's extension. The timestamp is parsed as
 * yyyy-MM-dd kk:mm:ss and split into parts through FormataData, and retornaNomeMes turns the month
 * number into a Portuguese abbreviation.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.util.FormataData;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleMinhaEquipeChamadoDetalhe extends RecyclerView.Adapter<RecycleMinhaEquipeChamadoDetalhe.ViewHolder>
{
    private ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> mLista;
    private Context context;
    /**
     * Code of the logged-in person; equals boxes it to Integer, so a message counts as sent only
     * when getCodPessoa yields an equal Integer.
     */
    private int codLogin;
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder; any type
     * other than SENT inflates the received layout.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    public RecycleMinhaEquipeChamadoDetalhe(Context context, ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> lista, int codLogin)
    {
        this.context = context;
        this.mLista = lista;
        this.codLogin = codLogin;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;
        if (viewType == VIEW_TYPE_MESSAGE_SENT)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_chamado_send, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_chamado_received, parent, false);

        ViewHolder _viewHolder = new ViewHolder(view);
        return _viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        try
        {
            final MinhaEquipeAtendimentoChamadoDetalhe detalhe = mLista.get(position);

            String _data = detalhe.getData().toString();
            // kk is the 1-24 hour field. A string that does not fit this pattern throws
            // ParseException, the catch logs it and the rest of this row stays unbound.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Date date = format.parse(_data);

            // The parsed date is printed back in the same pattern and passed to FormataData with
            // SQL_2 once per part, giving the day, month, year and hour:minute strings used below.
            String dia = FormataData.get(FormataData.getCalendar(format.format(date), FormataData.SQL_2), FormataData.Dia);
            String mes = FormataData.get(FormataData.getCalendar(format.format(date), FormataData.SQL_2), FormataData.Mes);
            String ano = FormataData.get(FormataData.getCalendar(format.format(date), FormataData.SQL_2), FormataData.Ano);
            String hora = FormataData.get(FormataData.getCalendar(format.format(date), FormataData.SQL_2), FormataData.HoraMin);

            // Expects a two-digit month: "03" gives "Mar", and after Html.fromHtml renders the br
            // tags the date reads as the day, "Mar" and the year on three lines.
            String nomeMes = retornaNomeMes(mes);
            String strData = dia + "<br/>" + nomeMes + "<br/>" + ano;

            holder.mensagem.setText(detalhe.getDescricao() != null ? detalhe.getDescricao() : "");
            holder.hora.setText(hora);
            holder.data.setText(Html.fromHtml("" + strData));
            // The sender's name is shown only for messages from someone else; own messages hide
            // the view and clear its text.
            holder.nome.setVisibility(!detalhe.getCodPessoa().equals(codLogin) ? View.VISIBLE : View.GONE);
            holder.nome.setText(!detalhe.getCodPessoa().equals(codLogin) ? detalhe.getNomPessoa() : "");
            // Hidden first so a reused holder does not keep a previous message's attachment icon;
            // it becomes visible again only when an attachment type is present.
            holder.imgAttach.setVisibility(View.GONE);

            if (detalhe.getTipoAnexo() != null && detalhe.getTipoAnexo().length() > 0)
            {
                holder.imgAttach.setVisibility(View.VISIBLE);
                // Cleared before matching so a reused view shows no stale icon; the checks below
                // are separate ifs but test distinct strings, so at most one sets a drawable.
                holder.imgAttach.setImageDrawable(null);
                // Extensions are matched exactly and case-sensitively. A type such as "JPG" or
                // "zip" shows the icon view with no drawable.
                if (detalhe.getTipoAnexo() != null && (detalhe.getTipoAnexo().equals("jpeg") || detalhe.getTipoAnexo().equals("jpg") || detalhe.getTipoAnexo().equals("png")))
                    holder.imgAttach.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_imagem_preto));

                if (detalhe.getTipoAnexo() != null && (detalhe.getTipoAnexo().equals("xlsx") || detalhe.getTipoAnexo().equals("xls")))
                    holder.imgAttach.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_excel));


                if (detalhe.getTipoAnexo() != null && (detalhe.getTipoAnexo().equals("docx") || detalhe.getTipoAnexo().equals("doc")))
                    holder.imgAttach.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_word));



                if (detalhe.getTipoAnexo() != null && detalhe.getTipoAnexo().equals("pdf"))
                    holder.imgAttach.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf));
            }
        }
        catch (Exception ex)
        {
            // Logs under the context's class rather than the adapter's class.
            LogTrace.logCatch(context, this.context.getClass(), ex, true);
        }
    }

    @Override
    public int getItemCount()
    {
        return mLista.size();
    }

    /**
     * Uses the same comparison as the name handling in onBindViewHolder, so the bubble side and
     * the name visibility agree for every position.
     */
    @Override
    public int getItemViewType(int position)
    {
        MinhaEquipeAtendimentoChamadoDetalhe _detalhe = mLista.get(position);
        if (_detalhe.getCodPessoa().equals(codLogin))
            return VIEW_TYPE_MESSAGE_SENT;
        else
            return VIEW_TYPE_MESSAGE_RECEIVED;
    }

    /**
     * Maps "01" through "12" to three-letter Portuguese month names; any other string, including
     * "1" without the leading zero, returns "Não Encontrado".
     */
    private String retornaNomeMes(String mes)
    {
        String nome = "";
        //obtem o mes;
        switch (mes)
        {
            case "01":
                nome = "Jan";
                break;
            case "02":
                nome = "Fev";
                break;
            case "03":
                nome = "Mar";
                break;
            case "04":
                nome = "Abr";
                break;
            case "05":
                nome = "Mai";
                break;
            case "06":
                nome = "Jun";
                break;
            case "07":
                nome = "Jul";
                break;
            case "08":
                nome = "Ago";
                break;
            case "09":
                nome = "Set";
                break;
            case "10":
                nome = "Out";
                break;
            case "11":
                nome = "Nov";
                break;
            case "12":
                nome = "Dez";
                break;
            default:
                nome = "Não Encontrado";
                break;
        }

        return nome;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nome;
        TextView mensagem;
        TextView data;
        TextView hora;
        LinearLayout imgStatus;
        LinearLayout lnNaoLidas;
        ImageView imgAttach;
        LinearLayout mRow;

        /**
         * Both chat layouts are read through the same ids, so each needs nome, mensagem, data,
         * hora and imgattach for binding to reach its end.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            mensagem = (TextView) itemView.findViewById(R.id.mensagem);
            data = (TextView) itemView.findViewById(R.id.data);
            hora = (TextView) itemView.findViewById(R.id.hora);
            imgAttach = (ImageView) itemView.findViewById(R.id.imgattach);
        }
    }
}
