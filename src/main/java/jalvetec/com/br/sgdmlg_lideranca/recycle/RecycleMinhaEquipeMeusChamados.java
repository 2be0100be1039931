/*
 * Shows a team's support tickets (MinhaEquipeMeusChamados) as HTML-formatted text with a colored
 * status strip. Tapping a row collects the ticket together with the activity's current filter
 * values: the two date fields and the status of the spinner's selected item. It puts them in a
 * Bundle and opens ActivityMinhaEquipeMeusChamadoDetalhado through SendIntent with a
 * slide-from-right transition. The click handler looks up views by id in the activity
 * (spndtainicio, edtdtainicio, edtdtafim), so it relies on the activity's layout containing them.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMeusChamadoDetalhado;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;

public class RecycleMinhaEquipeMeusChamados extends RecyclerView.Adapter<RecycleMinhaEquipeMeusChamados.ViewHolder> {

    private ArrayList<MinhaEquipeMeusChamados> mLista;
    private ActivityMinhaEquipeMeusChamados mActivity;


    public RecycleMinhaEquipeMeusChamados(ActivityMinhaEquipeMeusChamados activity, ArrayList<MinhaEquipeMeusChamados> lista) {
        this.mActivity = activity;
        this.mLista = lista;
    }


    /**
     * Caches the views of R.layout.recycle_generic; only nome, imgStatus and mRow are looked up.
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
    public RecycleMinhaEquipeMeusChamados.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final MinhaEquipeMeusChamados minhaEquipeMeusChamados = mLista.get(position);
            StringBuilder title = new StringBuilder();

            // Date, department and service type are always shown. Store and product lines appear
            // only when non-empty, and the product has an empty bold label, so it shows as a bare
            // line. The description follows after a blank line in small text.
            title.append("<b>Data Atendimento: </b>" + minhaEquipeMeusChamados.getDtaAtendimento().toString());
            title.append("<br><b>Departamento: </b>" + minhaEquipeMeusChamados.getDesDepartamento().toString());
            title.append("<br><b>Tipo Atendimento: </b>" + minhaEquipeMeusChamados.getDesTipoAtendimento().toString());
            // A null store or product name throws on length(), which sends the bind to the catch
            // block below.
            title.append(minhaEquipeMeusChamados.getNomeLoja().length() > 0 ?  "<br><b>Loja: </b>" + minhaEquipeMeusChamados.getNomeLoja().toString() : "");
            title.append(minhaEquipeMeusChamados.getDesProduto().length() > 0 ?  "<br><b></b>" + minhaEquipeMeusChamados.getDesProduto().toString() : "");
            title.append("<br><br><b>Descrição: </b><small>" + minhaEquipeMeusChamados.getDescricao().toString() + "</small>");

            holder.nome.setText(Html.fromHtml(title.toString()));


            // 0 is red, 1 iniciado and 2 concluido; other values leave the color from the holder's
            // previous bind.
            switch (minhaEquipeMeusChamados.getStaAtendimentoChamado()){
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

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // The spinner with id spndtainicio holds MinhaEquipeMeusChamados items,
                        // and the status passed as "spnstatus" is that of its selected item, not
                        // of the tapped ticket. A null selection throws at the
                        // getStaAtendimentoChamado call and is logged, and no navigation happens.
                        Spinner spnstatus = (Spinner) mActivity.findViewById(R.id.spndtainicio);
                        MinhaEquipeMeusChamados chamado = (MinhaEquipeMeusChamados) spnstatus.getSelectedItem();

                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("minhaequipemeuschamados",minhaEquipeMeusChamados);
                        // The date fields' text is passed as typed, with no parsing, so the detail
                        // screen receives the same filter strings.
                        mBundle.putString("datainicio", ((EditText) mActivity.findViewById(R.id.edtdtainicio)).getText().toString());
                        mBundle.putString("datafim", ((EditText) mActivity.findViewById(R.id.edtdtafim)).getText().toString());
                        mBundle.putInt("spnstatus", chamado.getStaAtendimentoChamado());
                        // Builder chain: source activity, target class, transition type, extras,
                        // then go() starts the navigation.
                        SendIntent.with().mClassFrom(mActivity).mClassTo(ActivityMinhaEquipeMeusChamadoDetalhado.class).mType(R.integer.slide_from_right).mBundle(mBundle).go();

                    } catch (Exception e){
                        // Logged with the clicked view's context and the view's class rather than
                        // the activity.
                        LogTrace.logCatch(view.getContext(), view.getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            // On a failed bind the text and listener are cleared, so a recycled holder neither
            // shows nor opens the ticket it held before.
            holder.nome.setText("");
            holder.mRow.setOnClickListener(null);
            LogTrace.logCatch(mActivity, mActivity.getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }
}
