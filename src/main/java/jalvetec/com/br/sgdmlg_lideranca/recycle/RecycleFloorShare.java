/*
 * RecyclerView adapter for a two-step floor-share list driven by the activity's public nivelTela
 * field. While nivelTela is 0, rows show category names, and a tap stores the category code into
 * nivelTela and calls carregaTask with it. At any other value, rows show brand names, and a tap
 * opens a non-cancelable FragmentoDialogFloorShare carrying the tapped VinculoFloorShare. Each
 * row's strip color follows the item's collection status.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.ActivityListaFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.fragmento.FragmentoDialogFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleFloorShare extends RecyclerView.Adapter<RecycleFloorShare.ViewHolder> {

    private Context mContext;
    private ArrayList<VinculoFloorShare> mLista = null;
    private ActivityListaFloorShare mActivity;

    public RecycleFloorShare(ActivityListaFloorShare activity, ArrayList<VinculoFloorShare> lista) {
        this.mContext = activity;
        this.mLista = lista;
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic, parent, false);
        ViewHolder holder = new ViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int posicao) {
        try {

            final VinculoFloorShare vinculoFloorShare = mLista.get(posicao);

            // nivelTela is read at bind time, so after a category tap sets it, rows bound
            // afterwards show brands instead of categories.
            if (mActivity.nivelTela == 0) {
                holder.nome.setText(vinculoFloorShare.getDesCategoria().toString().toUpperCase());
            } else {
                holder.nome.setText(vinculoFloorShare.getDesMarca().toString().toUpperCase());
            }

            // Status 0, 1 and 2 pick not-started, started and concluded colors; other values leave
            // the strip unchanged on a recycled view.
            switch (vinculoFloorShare.getStatusColeta()) {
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
                default:
                    break;
            }

            holder.mRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        if (mActivity.nivelTela == 0) {
                            // nivelTela doubles as the selected category code, so any nonzero code
                            // moves the screen to brand level, and carregaTask receives that same
                            // code.
                            mActivity.nivelTela = vinculoFloorShare.getCodCategoria();
                            mActivity.carregaTask(mActivity.nivelTela);
                        } else {

                            Bundle mBundle = new Bundle();
                            // The tapped item travels to the dialog as a Serializable argument
                            // under the key "vinculoFloorShare".
                            mBundle.putSerializable("vinculoFloorShare", vinculoFloorShare);

                            FragmentoDialogFloorShare fragmento = new FragmentoDialogFloorShare();
                            // Non-cancelable, so back or outside taps do not close the dialog.
                            fragmento.setCancelable(false);
                            fragmento.setArguments(mBundle);
                            fragmento.show(mActivity.getSupportFragmentManager());

                        }

                    } catch (Exception e) {
                        // Inside the anonymous listener, this.getClass() is the listener's class,
                        // not the adapter's.
                        LogTrace.logCatch(mContext, this.getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            LogTrace.logCatch(mContext, this.getClass(), e, true);
        }
    }

    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * Holds the name text, status strip and row container looked up once from the generic row
     * layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        LinearLayout imgStatus;
        LinearLayout mRow;


        public ViewHolder(View view) {
            super(view);
            nome = (TextView) view.findViewById(R.id.nome);
            imgStatus = (LinearLayout) view.findViewById(R.id.imgstatus);
            mRow = (LinearLayout) view.findViewById(R.id.mrow);


        }
    }

}
