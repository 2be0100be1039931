/*
 * RecyclerView adapter for a drill-down effectiveness list, where each row shows a name or a store
 * summary, a status color strip, a percentage and a progress bar. On bind, the item's level
 * chooses the text. Levels 0, 1 and 2 show one person's name, and any other level shows an HTML
 * store summary with the progress container hidden. On tap, a level -1 row whose status is below 2
 * toggles its checked flag and background and reports through the activity's listChecked. Any
 * other level asks the activity, as OnCallBackNivelEfetividade, for level minus one with the
 * item's next code. The list is kept by reference, so checked flags set here are visible to the
 * activity that passed it.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.efetividade.ActivityListaEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackNivelEfetividade;

public class RecycleEfetividadeGeral extends RecyclerView.Adapter<RecycleEfetividadeGeral.ViewHolder> {

    /**
     * mContext and mActivity hold the same activity object; mContext supplies resources and is
     * cast to the level callback, while mActivity supplies the action bar and listChecked.
     */
    private Context mContext;
    private ArrayList<Efetividade> mLista = null;
    private ActivityListaEfetividade mActivity;

    public RecycleEfetividadeGeral(ActivityListaEfetividade activity, ArrayList<Efetividade> lista) {
        this.mContext = activity;
        this.mLista = lista;
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_efetividade_geral, parent, false);
        ViewHolder holder = new ViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int posicao) {
        try {

            // Holders are recycled, so progress and container visibility are reset here; otherwise
            // a row bound after a store row would keep its container hidden or its old bar value.
            holder.progress.setProgress(0);
            holder.Container.setVisibility(View.VISIBLE);
            final Efetividade item = mLista.get(posicao);

            switch (item.getNivel()) {
                case 0:
                    holder.nome.setText(item.getNomPromotor());
                    break;
                case 1:
                    holder.nome.setText(item.getNomSupervisor());
                    break;
                case 2:
                    holder.nome.setText(item.getNomCoordenador());
                    break;
                // Any level outside 0–2 (the clicks treat -1 as the store level) builds an HTML
                // summary; each optional field is appended only when its text is non-empty.
                default: {

                    StringBuilder sb = new StringBuilder();
                    sb.append(item.getDesRede().toUpperCase() + "<br>");
                    sb.append(item.getNomFantasia().toUpperCase() + "<br>");
                    sb.append(item.getEndereco().toUpperCase() + ", " + item.getDesCidade().toUpperCase() + " - " + item.getDesUf().toUpperCase());
                    if (item.getDataTransmissao().length() > 0) {
                        sb.append("<br><b>Data Transmissão: </b>" + item.getDataTransmissao());
                    }
                    if (item.getJustificativa().length() > 0) {
                        sb.append("<br><b>Justificativa: </b>" + item.getJustificativa());
                    }
                    if (item.getHoraCheckin().length() > 0) {
                        sb.append("<br><b>Hora Checkin: </b>" + item.getHoraCheckin());
                    }
                    if (item.getHoraCheckout().length() > 0) {
                        sb.append("<br><b>Hora Checkout: </b>" + item.getHoraCheckout());
                    }
                    if (item.getTempoVisita().length() > 0) {
                        sb.append("<br><b>Tempo de Visita: </b>" + item.getTempoVisita());
                    }
                    // A version of "0" is treated as absent, so "0" shows nothing while "3" adds a
                    // Versão line.
                    if (item.getVersao().length() > 0 && !item.getVersao().equals("0")) {
                        sb.append("<br><b>Versão: </b>" + item.getVersao());
                    }

                    // Html.fromHtml renders the <br> and <b> tags built above as line breaks and
                    // bold labels.
                    holder.nome.setText(Html.fromHtml(sb.toString()));
                    // Store rows carry no percentage, so the percentage and progress container is
                    // hidden.
                    holder.Container.setVisibility(View.GONE);
                    break;
                }
            }

            // Status 0, 1 and 2 map to red, started and concluded colors; any other value leaves
            // the strip as the recycled view had it.
            switch (item.getFlStatus()) {
                case 0:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.vermelho));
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
                default:
                    break;

            }

            // The subtitle is set on every bind, so it follows the level of the last row bound;
            // levels other than 1 and 2 fall back to the promoter string.
            switch (item.getNivel()) {

                case 0:
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_promotor));
                    break;
                case 1:
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_supervisor));
                    break;
                case 2:
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_coordenador));
                    break;
                default:
                    mActivity.getSupportActionBar().setSubtitle(mContext.getResources().getString(R.string.minha_equipe_promotor));
                    break;
            }

            // A non-numeric percentage makes parseInt throw; the outer catch logs it, and that
            // bind then sets no click listener or background.
            if (item.getPercentual() != null && item.getPercentual().length() > 0) {
                holder.percentual.setText(item.getPercentual() + "%");
                // From API 11 the bar animates from the 0 set at bind start to the value over 700
                // ms (for example "75" shows "75%" and slides 0 to 75); older versions jump
                // straight to it.
                if (Build.VERSION.SDK_INT >= 11) {
                    ObjectAnimator anim = ObjectAnimator.ofInt(holder.progress, "progress", Integer.parseInt(item.getPercentual()));
                    anim.setDuration(700);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                } else {
                    holder.progress.setProgress(Integer.parseInt(item.getPercentual()));
                }
            } else {
                holder.percentual.setText("");
            }

            // The listener captures the position at bind time and reads the item from the list
            // when tapped.
            holder.mRow.setOnClickListener(mClick(posicao));
            // The background is set on every bind from the item's checked flag.
            holder.mRow.setBackgroundColor(mActivity.getResources().getColor(item.isChecked() ? R.color.verde_claro : R.color.branco));

        } catch (Exception e) {
            // Any failure in binding is logged through LogTrace, and the row stays as far as it
            // got.
            LogTrace.logCatch(mContext, this.getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * Caches the row's child views once per inflated layout so binding avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        TextView percentual;
        LinearLayout imgStatus;
        ProgressBar progress;
        LinearLayout mRow;
        RelativeLayout Container;


        public ViewHolder(View view) {
            super(view);
            nome = (TextView) view.findViewById(R.id.nome);
            percentual = (TextView) view.findViewById(R.id.percentual);
            imgStatus = (LinearLayout) view.findViewById(R.id.imgstatus);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            mRow = (LinearLayout) view.findViewById(R.id.mrow);
            Container = (RelativeLayout) view.findViewById(R.id.container);


        }
    }

    /**
     * Builds the row tap handler for one position; level -1 rows toggle selection and other levels
     * navigate one level down.
     */
    private View.OnClickListener mClick(final Integer posicao) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    Efetividade item = mLista.get(posicao);

                    if (item.getNivel() == -1) {
                        // Rows with status 2 (concluded) cannot be checked; only statuses below 2
                        // toggle.
                        if (item.getFlStatus() < 2) {
                            if (item.isChecked()) {
                                item.setChecked(false);
                                v.setBackgroundColor(mActivity.getResources().getColor(R.color.branco));
                                // listChecked runs after every toggle in either direction, so the
                                // activity can react to the current set of checked items.
                                mActivity.listChecked();
                            } else {
                                item.setChecked(true);
                                v.setBackgroundColor(mActivity.getResources().getColor(R.color.verde_claro));
                                mActivity.listChecked();
                            }
                        }

                    } else {
                        // The activity passed in must implement OnCallBackNivelEfetividade, or
                        // this cast throws and the catch logs it.
                        OnCallBackNivelEfetividade efetividade = (OnCallBackNivelEfetividade) mContext;
                        // The level passed is one below the tapped row, so a level 2 row asks for
                        // level 1 with its next code, and a level 0 row asks for -1.
                        efetividade.onRetornoNivel(item.getNivel() - 1, item.getCodProximo());
                    }

                } catch (Exception e) {
                    LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
                }
            }
        };
    }
}
