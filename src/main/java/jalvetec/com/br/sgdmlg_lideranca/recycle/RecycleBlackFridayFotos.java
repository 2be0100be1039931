/*
 * Adapter for a horizontal strip of circular photo thumbnails, each drawn from the Base64 string
 * of a ColetaBlackFridayFotos through Util.mostraImagem. Tapping a thumbnail opens its bitmap in a
 * gallery view, unless the image is showing the ic_fechar_2 drawable.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaBlackFridayFotos;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;

public class RecycleBlackFridayFotos extends RecyclerView.Adapter<RecycleBlackFridayFotos.ViewHolder> {

	private Context mContext;
	private ArrayList<ColetaBlackFridayFotos> mLista;

	public RecycleBlackFridayFotos(Context context, ArrayList<ColetaBlackFridayFotos> mLista) {
		this.mLista = mLista;
		this.mContext = context;
	}

	@Override
	public RecycleBlackFridayFotos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_lista_fotos, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecycleBlackFridayFotos.ViewHolder holder, int position) {
		try {

			ColetaBlackFridayFotos mItem = mLista.get(position);

			// Hidden on every bind; nothing in this adapter shows it again.
			holder.loading_sub.setVisibility(View.GONE);

			String base64 = mItem.getFoto();
			Util.mostraImagem(holder.imgFoto, base64);

			holder.imgFoto.setOnClickListener(onClickListenerAbrir(position, holder.imgFoto, holder.loading_sub));

		} catch (Exception e) {
			LogTrace.logCatch(mContext, getClass(), e, true);
		}

	}

	@Override
	public int getItemCount() {
		return mLista.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		ProgressWheel loading_sub;
		CircleImageView imgFoto;

		public ViewHolder(View v) {
			super(v);

			imgFoto = (CircleImageView) v.findViewById(R.id.img_foto);
			loading_sub = (ProgressWheel) v.findViewById(R.id.loading_sub);
		}
	}

	/**
	 * Comparing constant states detects when the view still shows the ic_fechar_2 drawable, and
	 * such a tap opens nothing. Any other drawable is cast to BitmapDrawable, and a different
	 * drawable type throws; that exception is caught and logged.
	 */
	public View.OnClickListener onClickListenerAbrir(final int mPosicao, final ImageView mImg, ProgressWheel mProgress) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!mImg.getDrawable().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.ic_fechar_2).getConstantState())) {

						Bitmap bm = ((BitmapDrawable) mImg.getDrawable()).getBitmap();

						if (bm != null)
							Util.showImageGallery(mContext, bm);
					}

				} catch (Exception e) {
					LogTrace.logCatch(mContext, getClass(), e, true);
				}
			}
		};
	}
}
