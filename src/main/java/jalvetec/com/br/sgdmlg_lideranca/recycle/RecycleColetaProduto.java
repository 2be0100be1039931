/*
 * Adapter that lists Produto rows for ActivityListaColetaProduto and drives a four-level
 * drill-down through that activity's public fields. The activity's nivel picks which description
 * each row shows and what the bind writes into the activity's toolbar. A tap at levels 0 to 2
 * stores the chosen code on the activity, raises nivel by one and calls carregaTask to reload. At
 * any other level, the tap opens FragmentoDialogColetaProduto for that product. The list is read
 * on every bind, so changes to it show only after the adapter is notified.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.produto.ActivityListaColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.coleta.produto.fragmento.FragmentoDialogColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleColetaProduto extends RecyclerView.Adapter<RecycleColetaProduto.ViewHolder> {

    /**
     * Read and written from both bind and tap code: nivel, the cod fields, toolbar and carregaTask
     * all live on this activity.
     */
    private ActivityListaColetaProduto mActivity = null;
    /**
     * Kept by reference; getItemCount and each bind read its current contents.
     */
    private ArrayList<Produto> mLista = null;

    public RecycleColetaProduto(ActivityListaColetaProduto activity, ArrayList<Produto> lista){
        mActivity = activity;
        mLista = lista;
    }

    /**
     * Caches the row's three views once per holder; if an id is missing from the inflated layout
     * the field stays null and binding ends in the catch.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome = null;
        LinearLayout imgStatus = null;
        LinearLayout mRow = null;

        public ViewHolder(View v) {
            super(v);
            nome       = (TextView)    v.findViewById(R.id.nome);
            imgStatus  = (LinearLayout) v.findViewById(R.id.imgstatus);
            mRow       = (LinearLayout) v.findViewById(R.id.mrow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic,parent,false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try{
            final Produto produto = mLista.get(position);

            // Level 0 shows categories, 1 subcategories, 2 brands and 3 SKUs, and the subtitle
            // shows the item's parent description. Every bind rewrites the toolbar, so the last
            // row bound decides its text. A nivel outside 0 to 3 leaves both the row text and the
            // toolbar untouched.
            if( mActivity.nivel == 0 ){
                holder.nome.setText(produto.getDesCategoria().toString().toUpperCase());
                mActivity.toolbar.setTitle(mActivity.getResources().getString(R.string.nome_app));
                mActivity.toolbar.setSubtitle(mActivity.getResources().getString(R.string.produto));
            }else if( mActivity.nivel == 1 ){
                holder.nome.setText(produto.getDesSubCategoria().toString().toUpperCase());
                mActivity.toolbar.setTitle(mActivity.getResources().getString(R.string.categoria));
                mActivity.toolbar.setSubtitle(produto.getDesCategoria().toString().toUpperCase());
            }else if( mActivity.nivel == 2 ){
                holder.nome.setText(produto.getDesMarca().toString().toUpperCase());
                mActivity.toolbar.setTitle(mActivity.getResources().getString(R.string.sub_categoria));
                mActivity.toolbar.setSubtitle(produto.getDesSubCategoria().toString().toUpperCase());
            }else if( mActivity.nivel == 3 ){
                holder.nome.setText(produto.getDesSku().toString().toUpperCase());
                mActivity.toolbar.setTitle(mActivity.getResources().getString(R.string.marca));
                mActivity.toolbar.setSubtitle(produto.getDesMarca().toString().toUpperCase());
            }

            // Status 0, 1 and 2 map to the nao_iniciado, iniciado and concluido colors; any other
            // value sets no color, so a recycled holder keeps the color from its previous bind.
            switch (produto.getColetaProduto().getStatus()){
                case 0:
                    holder.imgStatus.setBackgroundColor(mActivity.getResources().getColor(R.color.nao_iniciado));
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

            // A fresh listener is set on each bind and replaces the one from any earlier item on
            // this holder, so a tap acts on the product captured here.
            holder.mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each drill step records the selected code before reloading. For example,
                        // a tap at level 0 sets nivel to 1, copies this row's codCategoria and
                        // calls carregaTask(1).
                        if( mActivity.nivel == 0 ){
                            //PRODUTO
                            mActivity.nivel = 1;
                            mActivity.codCategoria = produto.getCodCategoria();
                            mActivity.carregaTask(mActivity.nivel);
                        }else if( mActivity.nivel == 1 ){
                            //Categoria
                            mActivity.nivel = 2;
                            mActivity.codSubCategoria = produto.getCodSubCategoria();
                            mActivity.carregaTask(mActivity.nivel);
                        }else if( mActivity.nivel == 2 ){
                            //Sub Categoria
                            mActivity.nivel = 3;
                            mActivity.codMarca = produto.getCodMarca();
                            mActivity.carregaTask(mActivity.nivel);
                        }else {
                            //Marca
                            //MANDA LIGHTBOX

                            //ANTIDUPLO CLIQUE
                            final LinearLayout row = holder.mRow;
                            // Disabling the row before the dialog appears keeps a quick second tap
                            // from opening a second dialog. The row is then handed to the dialog's
                            // show call.
                            row.setClickable(false);

                            Bundle data = new Bundle();
                            // The dialog gets the whole Produto as a Serializable under the key
                            // "produto"; setCancelable(false) stops back presses and outside taps
                            // from dismissing it.
                            data.putSerializable("produto",produto);

                            FragmentoDialogColetaProduto fragDialog = new FragmentoDialogColetaProduto();
                            fragDialog.setCancelable(false);
                            fragDialog.setArguments(data);
                            fragDialog.show(mActivity.getSupportFragmentManager(),holder.mRow);


                        }

                    }catch (Exception e){
                        // A failure during a tap is logged instead of thrown; nivel keeps any
                        // value already assigned before the failing call.
                        LogTrace.logCatch(mActivity,getClass(),e,true);
                    }
                }
            });
        }catch (Exception e){
            // A failed bind, for example a null description, is logged, and the row keeps whatever
            // it showed before.
            LogTrace.logCatch(mActivity,getClass(),e,true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }


}
