/*
 * Binds the invoice's SKUs (Produto) to rows. Products already sold show their quantity and unit
 * price as HTML, and the others show only the description, each with a matching status colour.
 * Tapping a row hands the product to ActivityColetaInfoVendasNF.abreSku, so the adapter keeps no
 * editing state.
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
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.ActivityColetaInfoVendasNF;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

/**
 * Adapter dos SKUs da NF, com a quantidade vendida e o preço unitário dos já informados. Tocar
 * num SKU abre o dialog de quantidade e preço.
 */
public class RecycleInfoVendasSku extends RecyclerView.Adapter<RecycleInfoVendasSku.ViewHolder> {

    private Context mContext;
    private ArrayList<Produto> mLista;
    private ActivityColetaInfoVendasNF mActivity;

    /**
     * The activity serves both as the context for colours and as the target of abreSku.
     */
    public RecycleInfoVendasSku(ActivityColetaInfoVendasNF context, ArrayList<Produto> lista) {
        this.mContext = context;
        this.mLista = lista;
        this.mActivity = context;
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_coleta_infovendas_sku, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final Produto produto = mLista.get(position);
            // 2 = vendido na NF (mostra quantidade e preço), 0 = ainda não
            if (produto.getColetaInfoVendasSKU().getFlStatus() == 2) {
                // For description X, quantity 3 and price 2.5, this renders X, a line break, then
                // a bold Qtd: 3 and a bold Preço: 2.5.
                holder.nome.setText(Html.fromHtml(produto.getDesSkuMobile() + "<br><b>Qtd: </b>" + produto.getColetaInfoVendasSKU().getQtdVendida()
                        + " <b>Preço: </b>" + produto.getColetaInfoVendasSKU().getVlrPrecoUnitario()));
                holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));
            } else {
                // Any status other than 2 lands here, so the row shows only the description, with
                // the not-started colour.
                holder.nome.setText(produto.getDesSkuMobile());
                holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.nao_iniciado));
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // produto is fixed for each bind, so a click reaches the product that was
                    // bound last to this holder.
                    mActivity.abreSku(produto);
                }
            });
        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }
}
