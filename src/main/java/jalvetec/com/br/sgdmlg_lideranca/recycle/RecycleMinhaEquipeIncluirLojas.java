/*
 * Lists stores that can be added to a promotor's route, each row showing Bandeira, Uf/Cidade and
 * Loja as HTML, plus a red note when the store's status is 2. Tapping a row whose status is not 2
 * takes the promotor code from MinhaEquipe.init and writes it into the store object. The tap then
 * opens FragmentoDialogMinhaEquipeIncluirLoja with that store as a serializable argument. The
 * activity supplies resources, the MinhaEquipe lookup and the fragment manager for the dialog.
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
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeIncluirLojas;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeIncluirLoja;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleMinhaEquipeIncluirLojas extends RecyclerView.Adapter<RecycleMinhaEquipeIncluirLojas.ViewHolder>
{
    private ArrayList<LojasMinhaEquipe> mLista;
    private ActivityMinhaEquipeIncluirLojas mActivity;

    public RecycleMinhaEquipeIncluirLojas(ActivityMinhaEquipeIncluirLojas activity, ArrayList<LojasMinhaEquipe> lista)
    {
        this.mActivity = activity;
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
            // This layout's status bar has no use here, so it is hidden on every bind.
            holder.imgStatus.setVisibility(View.GONE);
            final LojasMinhaEquipe lojasMinhaEquipe = mLista.get(position);
            StringBuilder builder = new StringBuilder();

            builder.append("<b>Bandeira: </b>" + lojasMinhaEquipe.getDesBandeira().toString());
            builder.append("<br><b>Uf/Cidade: </b>" + lojasMinhaEquipe.getDesUf().toString() + "/" + lojasMinhaEquipe.getDesCidade().toString());
            builder.append("<br><b>Loja: </b>" + lojasMinhaEquipe.getNomeLoja().toString());

            // Status 2 adds a small red line saying the store is already on today's route; any
            // other status adds nothing.
            if (lojasMinhaEquipe.getFlStatus() == 2) //ja adicionada;
                builder.append("<br><small><font size='1' color='#FF0000'>Loja já adicionada no roteiro de hoje para este promotor.</font></small>");


            holder.nome.setText(Html.fromHtml(builder.toString()));
            // Set to white on each bind so every reused row shows the same background.
            holder.mRow.setBackgroundColor(mActivity.getResources().getColor(R.color.branco));
            holder.mRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Blocks repeat taps while the dialog opens, for status 2 rows too; the
                        // next bind calls setOnClickListener, which makes the row clickable again.
                        holder.mRow.setClickable(false);

                        if (lojasMinhaEquipe.getFlStatus() == 2) //nao incluir loja, ja incluida;
                            return;

                        // The promotor code comes from the MinhaEquipe returned by init for this
                        // activity and is written into the store object before it is passed on.
                        MinhaEquipe minhaEquipe = new MinhaEquipe().init(mActivity);
                        lojasMinhaEquipe.setCodPessoa(minhaEquipe.getCodPromotor());

                        Bundle args = new Bundle();
                        // The dialog gets the store under the key "lojaminhaequipe", and
                        // putSerializable needs LojasMinhaEquipe to be Serializable.
                        args.putSerializable("lojaminhaequipe", lojasMinhaEquipe);

                        FragmentoDialogMinhaEquipeIncluirLoja fragmentoDialogMinhaEquipeIncluirLoja = new FragmentoDialogMinhaEquipeIncluirLoja();
                        // Not cancelable, so back presses and outside touches do not close the
                        // dialog.
                        fragmentoDialogMinhaEquipeIncluirLoja.setCancelable(false);
                        fragmentoDialogMinhaEquipeIncluirLoja.setArguments(args);
                        fragmentoDialogMinhaEquipeIncluirLoja.show(mActivity.getSupportFragmentManager(), holder.mRow);
                    }
                    catch (Exception ex)
                    {
                        LogTrace.logCatch(mActivity, mActivity.getClass(), ex, true);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            LogTrace.logCatch(mActivity, mActivity.getClass(), ex, true);
        }
    }

    @Override
    public int getItemCount()
    {
        return mLista.size();
    }

    /**
     * Holds the row views found in recycle_generic; mRow takes the click and nome the HTML text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nome;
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
