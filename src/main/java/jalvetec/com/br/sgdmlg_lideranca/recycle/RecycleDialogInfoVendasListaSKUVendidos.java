/*
 * Adapter that lists Produto SKUs as HTML descriptions, each with a status color. The description
 * starts with the mobile SKU name. Labeled lines for year, inches, power, system and technology
 * are added only when their values are not marked N/A. The color comes from the flag on the
 * product's ColetaInfoVendasSKU. The constructor also stores a FragmentActivity and a
 * ColetaInfoVendas, but binding reads only the Context and the list.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleDialogInfoVendasListaSKUVendidos extends RecyclerView.Adapter<RecycleDialogInfoVendasListaSKUVendidos.ViewHolder> {

    private Context mContext =  null;
    private FragmentActivity mActivity = null;
    private ArrayList<Produto> mLista = null;
    private ColetaInfoVendas coletaInfoVendas = null;

    /**
     * One FragmentActivity fills both mContext and mActivity, so the two fields refer to the same
     * object.
     */
    public RecycleDialogInfoVendasListaSKUVendidos(FragmentActivity context, ArrayList<Produto> lista, ColetaInfoVendas coletaInfoVendas){
        mLista = lista;
        mContext = context;
        mActivity = context;
        this.coletaInfoVendas = coletaInfoVendas;
    }

    /**
     * The description goes into the view with id nome, held here as nomeLoja.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nomeLoja = null;
        LinearLayout imgStatus = null;
        LinearLayout mRow = null;

        public ViewHolder(View v) {
            super(v);
            nomeLoja   = (TextView)    v.findViewById(R.id.nome);
            imgStatus  = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow       = (LinearLayout) v.findViewById(R.id.mrow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_coleta_infovendas_sku,parent,false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try{

            Produto mProduto = mLista.get(position);

            //MONTA DESCRIÇÃO DO SKU EM HTML, OMITINDO CAMPOS "N/A"
            StringBuilder stringBuilder = new StringBuilder();
            // Each optional value is upper-cased before the check, so "n/a" is skipped like "N/A",
            // and so is any text that merely contains it. Example: Ano "n/a" and Polegadas "55"
            // yield the mobile name followed by <br><b>Polegadas: </b>55. A null value throws
            // here, and the row is logged instead of filled.
            stringBuilder
                    .append(mProduto.getDesSkuMobile())
                    .append(mProduto.getDesSkuAno().toUpperCase().contains("N/A") ? "" :  "<br><b>Ano: </b>" + mProduto.getDesSkuAno() )
                    .append(mProduto.getDesSkuPolegada().toUpperCase().contains("N/A") ? "" : "<br><b>Polegadas: </b>" + mProduto.getDesSkuPolegada())
                    .append(mProduto.getDesSkuPotencia().toUpperCase().contains("N/A") ? "" :  "<br><b>Potência: </b>" + mProduto.getDesSkuPotencia())
                    .append(mProduto.getDesSkuSistema().toUpperCase().contains("N/A") ? "" :  "<br><b>Sistema: </b>" + mProduto.getDesSkuSistema())
                    .append(mProduto.getDesSkuTecnologia().toUpperCase().contains("N/A") ? "" :  "<br><b>Tecnologia: </b>" + mProduto.getDesSkuTecnologia());
            // Html.fromHtml turns the <br> and <b> tags into line breaks and bold labels; the
            // mobile name is parsed as HTML too.
            holder.nomeLoja.setText(Html.fromHtml(stringBuilder.toString()));

            // Flags 0, 1 and 2 pick the nao_iniciado, iniciado and concluido colors; any other
            // value sets no color, so the holder keeps its previous background.
            switch (mProduto.getColetaInfoVendasSKU().getFlStatus()){
                case 0:
                    holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.nao_iniciado));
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
            }

        }catch (Exception e){
            LogTrace.logCatch(mContext,getClass(),e,true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }


}
