/*
 * Adapts a list of ticket detail entries into a conversation-style RecyclerView where each entry
 * is a message. getItemViewType compares the entry's person code with the logged-in code given to
 * the constructor and picks the sent or received view type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills the holder with the message text, a three-line day,
 * month and year block, the time, the sender name for other people's messages, and an icon chosen
 * by the attachment's file extension. Exceptions during binding are logged through LogTrace and
 * not rethrown.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.database.sqlite.SQLiteDatabase;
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
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamadoDetalhado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.util.FormataData;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleListaChamadoDetalhe extends RecyclerView.Adapter<RecycleListaChamadoDetalhe.ViewHolder> {

    private ArrayList<AtendimentoChamadoDetalhe> mLista;
    private ActivityListaChamadoDetalhado mActivity;
    private SQLiteDatabase db = null;
    /**
     * Person code of the logged-in user; an entry whose getCodPessoa() equals it counts as the
     * user's own message.
     */
    private int codLogin;

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    public RecycleListaChamadoDetalhe(ActivityListaChamadoDetalhado context, ArrayList<AtendimentoChamadoDetalhe> lista,
                                      int codLogin){
        this.mActivity = context;
        this.mLista = lista;
        this.codLogin = codLogin;
    }

    @Override
    public RecycleListaChamadoDetalhe.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_MESSAGE_SENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_chamado_send, parent, false);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                //received message
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_chamado_received, parent, false);
                break;
            // Any other view type also gets the received layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_chamado_received, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecycleListaChamadoDetalhe.ViewHolder holder, int position) {
        try {

            final AtendimentoChamadoDetalhe chamadoDetalhe = mLista.get(position);

            // The entry's date is read as text and must match the pattern below, or parse throws
            // before anything in the row is set and the catch at the end logs it.
            String _data = chamadoDetalhe.getData().toString();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            Date d = format.parse(_data);

            // Each part comes from the date re-formatted to the same pattern and handed to
            // FormataData with SQL_2; retornaNomeMes recognizes only two-digit month text such as
            // 05.
            String dia = FormataData.get(FormataData.getCalendar(format.format(d), FormataData.SQL_2), FormataData.Dia);
            String mes = FormataData.get(FormataData.getCalendar(format.format(d), FormataData.SQL_2), FormataData.Mes);
            String ano = FormataData.get(FormataData.getCalendar(format.format(d), FormataData.SQL_2), FormataData.Ano);
            String hora = FormataData.get(FormataData.getCalendar(format.format(d), FormataData.SQL_2), FormataData.HoraMin);
            String nomeMes = this.retornaNomeMes(mes);


            holder.mensagem.setText(chamadoDetalhe.getDescricao() != null ? chamadoDetalhe.getDescricao() : "");
            holder.hora.setText(hora);
            // Joined with <br/> and rendered through Html.fromHtml, so the date shows as three
            // lines: the day, then a short month name such as Mai for 05, then the year.
            String dt = dia + "<br/>" + nomeMes + "<br/>" + ano;
            holder.data.setText(Html.fromHtml("" + dt));

            // The user's own messages hide the sender name and clear its text; other messages show
            // getNomPessoa.
            holder.nome.setVisibility(chamadoDetalhe.getCodPessoa().equals(codLogin) ? View.GONE : View.VISIBLE);
            holder.nome.setText(chamadoDetalhe.getCodPessoa().equals(codLogin) ? "" : chamadoDetalhe.getNomPessoa());
            // Hidden first because holders are recycled, so a row with no attachment type does not
            // keep the icon from the entry it showed before.
            holder.imgAttach.setVisibility(View.GONE);

            if(chamadoDetalhe.getTipoAnexo() != null && chamadoDetalhe.getTipoAnexo().length() > 0) {
                holder.imgAttach.setVisibility(View.VISIBLE);
                // Cleared so an extension that matches none of the checks below leaves no stale
                // icon.
                holder.imgAttach.setImageDrawable(null);

                // Extensions are matched exactly and case-sensitively, so "JPG" or "PDF" matches
                // none of these branches and shows the icon view with no drawable.
                if (chamadoDetalhe.getTipoAnexo() != null && (chamadoDetalhe.getTipoAnexo().equals("jpeg") || chamadoDetalhe.getTipoAnexo().equals("jpg") || chamadoDetalhe.getTipoAnexo().equals("png"))) {
                    holder.imgAttach.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_imagem_preto));
                }
                if (chamadoDetalhe.getTipoAnexo() != null && (chamadoDetalhe.getTipoAnexo().equals("xlsx") || chamadoDetalhe.getTipoAnexo().equals("xls"))) {
                    holder.imgAttach.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_excel));
                }
                if (chamadoDetalhe.getTipoAnexo() != null && (chamadoDetalhe.getTipoAnexo().equals("docx") || chamadoDetalhe.getTipoAnexo().equals("doc"))) {
                    holder.imgAttach.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_word));
                }
                if (chamadoDetalhe.getTipoAnexo() != null && (chamadoDetalhe.getTipoAnexo().equals("pdf"))) {
                    holder.imgAttach.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_pdf));
                }

            }

        }catch (Exception e){
            // Any exception in binding, including the date parse, ends up here and is logged.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same comparison as onBindViewHolder, so the chosen layout agrees with whether
        // the sender name is hidden.
        return (mLista.get(position).getCodPessoa().equals(this.codLogin)) ? VIEW_TYPE_MESSAGE_SENT : VIEW_TYPE_MESSAGE_RECEIVED;
    }

    /**
     * Maps two-digit month text to a Portuguese short name; anything else, such as 5 without the
     * leading zero, yields Não Encontrado.
     */
    private String retornaNomeMes(String mes) {
        String str;
        switch (mes) {
            case "01":
                str = "Jan";
                break;
            case "02":
                str = "Fev";
                break;
            case "03":
                str = "Mar";
                break;
            case "04":
                str = "Abr";
                break;
            case "05":
                str = "Mai";
                break;
            case "06":
                str = "Jun";
                break;
            case "07":
                str = "Jul";
                break;
            case "08":
                str = "Ago";
                break;
            case "09":
                str = "Set";
                break;
            case "10":
                str = "Out";
                break;
            case "11":
                str = "Nov";
                break;
            case "12":
                str = "Dez";
                break;
            default:
                str = "Não Encontrado";
        }
        return str;
    }

    /**
     * Looks up the views once per inflated row. The sent and received layouts both need these ids,
     * because binding uses the fields without null checks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRow;
        TextView nome;
        TextView mensagem;
        TextView data;
        TextView hora;
        LinearLayout imgStatus;
        LinearLayout lnNaoLidas;
        ImageView imgAttach;
        public ViewHolder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            mensagem = (TextView) itemView.findViewById(R.id.mensagem);
            data = (TextView) itemView.findViewById(R.id.data);
            hora = (TextView) itemView.findViewById(R.id.hora);
            imgAttach = (ImageView) itemView.findViewById(R.id.imgattach);
        }
    }
}
