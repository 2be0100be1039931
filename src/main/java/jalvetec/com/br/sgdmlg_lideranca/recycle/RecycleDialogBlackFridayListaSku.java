/*
 * Adapter that renders a read-only list of BlackFridaySku entries, each as a small HTML block with
 * its SKU, quantity and sale value. Rows have no click handling, and every successful bind paints
 * the status strip with the concluido color.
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
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFridaySku;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleDialogBlackFridayListaSku extends RecyclerView.Adapter<RecycleDialogBlackFridayListaSku.ViewHolder> {

    private Context mContext =  null;
    /**
     * Kept by reference; the item count and each bind read it as it is at that moment.
     */
    private ArrayList<BlackFridaySku> mLista = null;

    public RecycleDialogBlackFridayListaSku(Context context, ArrayList<BlackFridaySku> lista){
        mLista = lista;
        mContext = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome = null;
        LinearLayout imgStatus = null;
        LinearLayout mRow = null;

        public ViewHolder(View v) {
            super(v);
            nome       = (TextView)      v.findViewById(R.id.nome);
            imgStatus  = (LinearLayout)  v.findViewById(R.id.imgstatus);
            mRow       = (LinearLayout)  v.findViewById(R.id.mrow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_blackfriday_sku,parent,false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try{
            BlackFridaySku sku = mLista.get(position);
            // Three formatted pieces with red labels and values inserted through %s are joined by
            // <br/> and parsed by Html.fromHtml. A quantity of 2, for example, yields a second
            // line reading Qtd: 2.
            holder.nome.setText(Html.fromHtml(String.format("<small><font color='red'>Sku: </font>%s</small>",sku.getDesSku()) + String.format("<br/><small><font color='red'>Qtd: </font>%s</small>",sku.getQtd()) + String.format("<br/><small><font color='red'>Valor: </font>%s</small>",sku.getVlrVenda())));

            // The same color is used for every item, whatever the SKU holds.
            holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));
            holder.imgStatus.invalidate();

        }catch (Exception e){
            // Any failure, such as a getter throwing, is logged, and the row keeps what it showed
            // before.
            LogTrace.logCatch(mContext,getClass(),e,true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }


}
