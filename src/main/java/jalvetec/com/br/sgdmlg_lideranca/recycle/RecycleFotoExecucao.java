/*
 * RecyclerView adapter showing collected execution photos as rounded thumbnails, each with a close
 * control. Binding loads each path's file through SupportImagem.ajustOrientation with bounds 640
 * and 480 and wraps the bitmap in a rounded drawable. Tapping the close control opens a
 * confirmation through Alerta.show, and confirming removes that entry from the list passed in by
 * the activity and refreshes the adapter.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao.ActivityColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucaoFotos;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;

public class RecycleFotoExecucao extends RecyclerView.Adapter<RecycleFotoExecucao.ViewHolder> {

    private ArrayList<ColetaFotoExecucaoFotos> mLista = null;
    private ActivityColetaFotoExecucao mActivity;

    public RecycleFotoExecucao(ActivityColetaFotoExecucao activity, ArrayList<ColetaFotoExecucaoFotos> lista) {
        this.mLista = lista;
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_foto_execucao, parent, false);
        ViewHolder holder = new ViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int posicao) {
        try {

            final ColetaFotoExecucaoFotos coletaFotoExecucaoFotos = mLista.get(posicao);

            // isFile is false both for a missing path and for a directory, and either case takes
            // the clearing branch below.
            File foto = new File(coletaFotoExecucaoFotos.getPathFoto());

            // When the path is not an existing file, the image view and its tag are cleared.
            if (foto.isFile()) {

                Bitmap bitmap = SupportImagem.ajustOrientation(foto, 640, 480);

                RoundedBitmapDrawable imgArredondada = RoundedBitmapDrawableFactory.create(mActivity.getResources(), bitmap);
                // The corner radius scales with the larger side divided by 55, so a 640×480 bitmap
                // gets about 11.6 pixels.
                imgArredondada.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 55.0f);
                // FIT_XY stretches the drawable to the view's bounds without keeping its aspect
                // ratio.
                holder.imgFoto.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imgFoto.setImageDrawable(imgArredondada);

                // The tag keeps the bound item on the view, so it always matches the photo shown.
                holder.imgFoto.setTag(coletaFotoExecucaoFotos);
            } else {
                // A recycled view may still show an earlier photo, so the drawable is cleared
                // explicitly.
                holder.imgFoto.setImageDrawable(null);
                holder.imgFoto.setTag(null);
            }

            // The delete handler asks for confirmation first; the list changes only when the
            // positive option is chosen.
            holder.txtFechar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        Alerta.show(mActivity, mActivity.getResources().getString(R.string.atencao), mActivity.getResources().getString(R.string.msg_deseja_excluir), mActivity.getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // posicao is the position captured at bind time; the full
                                    // refresh that follows rebinds every row, so the shifted rows
                                    // get handlers with their new positions (removing index 1 of 3
                                    // rebinds the old index 2 as 1).
                                    mLista.remove(posicao);
                                    RecycleFotoExecucao.this.notifyDataSetChanged();

                                } catch (Exception e) {
                                    // this.getClass() here is the dialog listener's class, used as
                                    // the log origin.
                                    LogTrace.logCatch(mActivity, this.getClass(), e, true);
                                }
                            }
                        });

                    } catch (Exception e) {
                        LogTrace.logCatch(mActivity, this.getClass(), e, true);
                    }
                }
            });

        } catch (Exception e) {
            LogTrace.logCatch(mActivity, this.getClass(), e, true);
        }
    }


    @Override
    public int getItemCount() {
        return mLista.size();
    }

    /**
     * Holds the photo, row container and close control views looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFoto;
        LinearLayout mRow;
        TextView txtFechar;

        public ViewHolder(View view) {
            super(view);
            imgFoto = (ImageView) view.findViewById(R.id.img_foto);
            mRow = (LinearLayout) view.findViewById(R.id.mrow);
            txtFechar = (TextView) view.findViewById(R.id.txt_fechar);
        }
    }

}
