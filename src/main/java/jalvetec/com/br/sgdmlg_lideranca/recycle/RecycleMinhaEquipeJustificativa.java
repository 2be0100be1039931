/*
 * Shows a list of Efetividade records as rows of HTML-formatted store text with a colored status
 * strip, and lets the user check or uncheck rows whose status is not 2. onBindViewHolder builds
 * each row from the record at that position and attaches a click toggle. The toggle flips the
 * checked flag on the record itself, repaints the row and then calls the activity's listChecked.
 * The list is kept by reference, so the flags set here are the ones the activity's own list holds.
 * Failures while binding or clicking go to LogTrace.logCatch, logged under the activity's class.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleMinhaEquipeJustificativa extends RecyclerView.Adapter<RecycleMinhaEquipeJustificativa.ViewHolder> {

    /**
     * Held by reference, not copied: the adapter reads and mutates the same Efetividade objects
     * the activity passed in.
     */
    private ArrayList<Efetividade> mLista;
    private ActivityMinhaEquipeJustificativa mActivity;

    public RecycleMinhaEquipeJustificativa(ActivityMinhaEquipeJustificativa activity, ArrayList<Efetividade> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }

    /**
     * Caches the views of R.layout.recycle_generic; only nome, imgStatus and mRow are looked up
     * here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome, percentual;
        LinearLayout mRow, imgStatus;

        public ViewHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.nome);
            imgStatus = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) v.findViewById(R.id.mrow);
        }
    }

    @Override
    public RecycleMinhaEquipeJustificativa.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; attaching it
        // here as well would throw.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            final Efetividade efetividade = mLista.get(position);
            // The text is HTML rendered by Html.fromHtml: network, trade name and "address, city -
            // state" are always shown, uppercased, each on its own line.
            StringBuilder title = new StringBuilder();
            title.append("<small>");
            title.append(efetividade.getDesRede().toString().toUpperCase() + "<br>");
            title.append(efetividade.getNomFantasia().toString().toUpperCase() + "<br>");
            title.append(efetividade.getEndereco().toString().toUpperCase() + ", " + efetividade.getDesCidade().toString().toUpperCase() + " - " + efetividade.getDesUf().toString().toUpperCase());
            // Each optional line is skipped when its uppercased value contains "N/A", so "n/a" and
            // "N/A 10:00" both hide it, while "10:00" shows "Data Transmissão: 10:00". A null
            // value throws here, and the outer catch logs it, leaving the status color and click
            // listener of this bind unset.
            title.append(efetividade.getDataTransmissao().toUpperCase().contains("N/A") ? "" : "<br><b>Data Transmissão: </b>" + efetividade.getDataTransmissao());
            title.append(efetividade.getJustificativa().toUpperCase().contains("N/A") ? "" : "<br><b>Justificativa: </b>" + efetividade.getJustificativa());
            title.append(efetividade.getHoraCheckin().toUpperCase().contains("N/A") ? "" : "<br><b>Hora Checkin: </b>" + efetividade.getHoraCheckin());
            title.append(efetividade.getHoraCheckout().toUpperCase().contains("N/A") ? "" : "<br><b>Hora Checkout: </b>" + efetividade.getHoraCheckout());
            title.append(efetividade.getTempoVisita().toUpperCase().contains("N/A") ? "" : "<br><b>Tempo de Visita: </b>" + efetividade.getTempoVisita());
            title.append(efetividade.getVersao().toUpperCase().contains("N/A") ? "" : "<br><b>Versão: </b>" + efetividade.getVersao());
            title.append("</small>");

            holder.nome.setText(Html.fromHtml(title.toString()));

            // Status 0 is red, 1 iniciado and 2 concluido. Any other value changes nothing, so a
            // recycled holder keeps the color from its previous bind.
            switch (efetividade.getFlStatus()) {
                case 0:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.vermelho));
                    holder.imgStatus.invalidate();
                    break;
                case 1:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.iniciado));
                    holder.imgStatus.invalidate();
                    break;
                case 2:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.concluido));
                    holder.imgStatus.invalidate();
                    break;
            }

            // Each bind colors the row from its checked flag.
            holder.mRow.setBackgroundColor(mActivity.getResources().getColor(efetividade.isChecked() ? R.color.verde_claro : R.color.branco));

            // Status 2 rows cannot be toggled. The else branch clears the listener, because a
            // recycled holder may still carry one from a toggleable row.
            if (efetividade.getFlStatus() != 2) {
                holder.mRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The flag is changed before listChecked runs, so the activity sees
                            // the new state. The row view is repainted directly instead of being
                            // rebound.
                            if (efetividade.isChecked()) {
                                efetividade.setChecked(false);
                                view.setBackgroundColor(mActivity.getResources().getColor(R.color.branco));
                                mActivity.listChecked();
                            } else {
                                efetividade.setChecked(true);
                                view.setBackgroundColor(mActivity.getResources().getColor(R.color.verde_claro));
                                mActivity.listChecked();
                            }
                        } catch (Exception e) {
                            LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
                        }
                    }
                });
            } else {
                holder.mRow.setOnClickListener(null);
            }

        } catch (Exception e) {
            LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        // One row per list element; an empty list shows no rows.
        return mLista.size();
    }
}
