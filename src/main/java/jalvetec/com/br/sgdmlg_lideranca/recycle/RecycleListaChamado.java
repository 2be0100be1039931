/*
 * Binds the user's tickets to generic rows, each with an HTML block (department, service type,
 * unread count and first comment) and a status colour strip. A tap serialises the ticket into a
 * Bundle and opens ActivityListaChamadoDetalhado through SendIntent. The list is the same object
 * that ActivityListaChamado fills in place, and this adapter only reads it.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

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
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamado;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamadoDetalhado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;

/**
 * Lista dos chamados do usuario. O toque abre a conversa do chamado, passado no bundle como
 * "atendimento".
 */
public class RecycleListaChamado extends RecyclerView.Adapter<RecycleListaChamado.ViewHolder> {

    private ArrayList<AtendimentoChamado> mLista;
    /**
     * Used as the context for colours and as the origin screen for SendIntent.
     */
    private ActivityListaChamado mActivity;

    public RecycleListaChamado(ActivityListaChamado activity, ArrayList<AtendimentoChamado> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        LinearLayout mRow, imgStatus;

        public ViewHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.nome);
            imgStatus = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) v.findViewById(R.id.mrow);
        }
    }

    @Override
    public RecycleListaChamado.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Declared final so the click listener created below can capture it.
            final AtendimentoChamado atendimentoChamado = mLista.get(position);
            // The lines are joined with <br> tags and read back by Html.fromHtml, so the bold
            // labels and the small description render as formatting, not as text.
            StringBuilder title = new StringBuilder();

            title.append("<b>Departamento: </b>" + atendimentoChamado.getDesDepartamento());
            title.append("<br><b>Tipo Atendimento: </b>" + atendimentoChamado.getDesTipoDepartamento());
            title.append("<br><b>Não lidas: </b>" + atendimentoChamado.getQtdFlNaoLida());
            // A missing first comment becomes empty text instead of the word null. For the comment
            // Ajuda, the line reads Descrição: Ajuda in small type.
            title.append("<br><br><b>Descrição: </b><small>" + (atendimentoChamado.getPrimeiroComentario() != null ? atendimentoChamado.getPrimeiroComentario() : "") + "</small>");

            holder.nome.setText(Html.fromHtml(title.toString()));

            // Mesmas cores de status dos chamados da equipe: 0 aberto, 1 andamento, 2 concluido.
            switch (atendimentoChamado.getFlStatus()) {
                case 0:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.vermelho));
                    break;
                case 1:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.iniciado));
                    break;
                case 2:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.concluido));
                    break;
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("atendimento", atendimentoChamado);
                        // The ticket travels as a Serializable under the key "atendimento", so
                        // AtendimentoChamado has to stay Serializable for the detail screen to
                        // receive it.
                        SendIntent.with().mClassFrom(mActivity).mClassTo(ActivityListaChamadoDetalhado.class).mType(R.integer.slide_from_right).mBundle(mBundle).go();
                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            // A failure anywhere in binding is logged, and the row keeps whatever it showed
            // before.
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }
}
