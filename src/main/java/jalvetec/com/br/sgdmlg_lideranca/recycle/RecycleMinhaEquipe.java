/*
 * Shows one row per EfetividadeNivel for ActivityMinhaEquipe, with the person's name, a status
 * colour bar and an animated percentage bar. Each bind also sets the activity's action bar
 * subtitle from that row's level, so the subtitle follows whichever row was bound last. Tapping a
 * row either saves the person through MinhaEquipe and opens ActivityMinhaEquipeMenu when the level
 * is 0, or sends the next lower level and the person's code back to the activity through
 * OnCallBackNivelEfetividade. The activity is held both as Context and as ActivityMinhaEquipe, and
 * the click handler casts it to that callback interface.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMenu;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeNivel;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackNivelEfetividade;

public class RecycleMinhaEquipe extends RecyclerView.Adapter<RecycleMinhaEquipe.ViewHolder>
{
    /**
     * Backing list read by position; the adapter keeps the caller's list reference, so changes to
     * it appear once the caller notifies the adapter.
     */
    private ArrayList<EfetividadeNivel> mLista;
    private Context mContext;
    private ActivityMinhaEquipe mActivity;

    public  RecycleMinhaEquipe(ActivityMinhaEquipe mContext, ArrayList<EfetividadeNivel> lista)
    {
        this.mContext = mContext;
        this.mLista = lista;
        this.mActivity = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic_minha_equipe, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        try
        {
            // Reset to 0 first because holders are reused: the animator below starts from the
            // bar's current value, so a recycled row would otherwise animate from the previous
            // row's percentage.
            holder.progress.setProgress(0);

            final EfetividadeNivel efetividade = mLista.get(position);
            holder.nome.setText(efetividade.getNomePessoa().toString());

            // Values other than 0, 1 or 2 match no case and leave the bar with whatever colour the
            // reused view already had.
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


            // Runs on every bind, so the subtitle shows the level of the last row bound; a level
            // of 0 or any value above 2 falls to the default text.
            switch (efetividade.getNivel())
            {
                case 1: //Supervisor
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_supervisor));
                    break;
                case 2: //Coordenador
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_coordenador));
                    break;

                default: //Promotor
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_promotor));
                    break;
            }

            // The percentage must be an integer string: "75" shows "75%" and fills the bar to 75,
            // while "75.5" makes parseInt throw, the outer catch logs it, and the click listener
            // below is not set during this bind.
            holder.percentual.setText(efetividade.getPercentual().toString() + "%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // With one target value the animator runs from the bar's current progress, 0 after
                // the reset, to the target over 700 ms, slowing toward the end.
                ObjectAnimator anim = ObjectAnimator.ofInt(holder.progress, "progress", new int[]{Integer.parseInt(efetividade.getPercentual())});
                anim.setDuration(700);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
            }
            else
            {
                holder.progress.setProgress(Integer.parseInt(efetividade.getPercentual()));
            }

            holder.mRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Level 0 goes no lower, so the person is saved as the selected promotor
                        // together with their superior before the menu screen opens; any other
                        // level asks the activity to load one level down for this person, e.g. a
                        // level 2 row sends (1, codPessoa).
                        if (efetividade.getNivel() == 0)//Promotor;
                        {
                            MinhaEquipe minhaEquipe = new MinhaEquipe();
                            minhaEquipe.setCodPromotor(efetividade.getCodPessoa());
                            minhaEquipe.setNomePromotor(efetividade.getNomePessoa());
                            minhaEquipe.setCodSuperior(efetividade.getCodSuperior());
                            // The save is called on a new MinhaEquipe instance, with the filled
                            // object passed as the argument.
                            new MinhaEquipe().saveMinhaEquipe(mActivity, minhaEquipe);

                            SendIntent.with().mClassFrom(mActivity).mClassTo(ActivityMinhaEquipeMenu.class).mType(R.integer.slide_from_right).go();
                        }
                        else
                            ((OnCallBackNivelEfetividade) mContext).onRetornoNivel(efetividade.getNivel() - 1, efetividade.getCodPessoa());

                    }
                    catch (Exception ex)
                    {
                        // Failures in the click, including a failed cast of the context to the
                        // callback, are logged and the tap has no other effect.
                        LogTrace.logCatch(mContext, this.getClass(), ex, true);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            LogTrace.logCatch(mContext, this.getClass(), ex, true);
        }
    }

    @Override
    public int getItemCount()
    {
        return mLista.size();
    }

    /**
     * Holds the row's views, found by id in recycle_generic_minha_equipe, so binding does not
     * search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView nome;
        TextView percentual;
        LinearLayout imgStatus;
        ProgressBar progress;
        LinearLayout mRow;

        public ViewHolder(View itemView)
        {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.nome);
            percentual = (TextView) itemView.findViewById(R.id.percentual);
            imgStatus = (LinearLayout) itemView.findViewById(R.id.imgstatus);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            mRow = (LinearLayout) itemView.findViewById(R.id.mrow);
        }
    }
}
