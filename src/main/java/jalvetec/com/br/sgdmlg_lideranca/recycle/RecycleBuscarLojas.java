/*
 * Adapter for a store search list where tapping a row toggles whether the store is selected. Rows
 * show the store name in upper case and "address, number", with a red bar for unselected (0) and
 * green for selected (1). A tap flips getIsSelected on the Roteiro object itself, so the selection
 * lives in the shared list. It then refreshes the list through the activity's mRecycle field.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adicionar_lojas.ActivityListaBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleBuscarLojas extends RecyclerView.Adapter<RecycleBuscarLojas.ViewHolder> {

	private Context mContext;
	private ArrayList<Roteiro> mLista;
	public SQLiteDatabase db = null;
	/**
	 * Kept with its concrete type so the click handler can reach the activity's public mRecycle.
	 */
	private ActivityListaBuscarLojas mActivity;

	public RecycleBuscarLojas(ActivityListaBuscarLojas context, ArrayList<Roteiro> mLista) {
		this.mContext = context;
		this.mLista = mLista;
		this.mActivity = context;
	}

	@Override
	public RecycleBuscarLojas.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_buscar_lojas, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecycleBuscarLojas.ViewHolder holder, int position) {
		try {

			final Roteiro roteiro = mLista.get(position);

			// A null name, address or number throws here; the outer catch logs it, and the row
			// keeps whatever the recycled view showed before.
			holder.nomeLoja.setText(roteiro.getNomeLoja().toString().toUpperCase());
			holder.endereco.setText(String.format("%1$s, %2$s", roteiro.getEndLoja().toString(), roteiro.getNumLoja().toString()));

			// 0 não selecionada, 1 selecionada

			if (roteiro.getIsSelected() == 0) {
				holder.imgStatus.setBackgroundColor(Color.RED);
			}

			// Checked separately from 0, so a value other than 0 or 1 sets no colour.
			if (roteiro.getIsSelected() == 1) {
				holder.imgStatus.setBackgroundColor(Color.GREEN);
			}

			// The listener captures the bound Roteiro instead of a position. For example, tapping
			// a row with value 0 sets it to 1, and the rebind then paints it green.
			holder.mRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						if (roteiro.getIsSelected() == 0) {
							roteiro.setIsSelected(1);
						} else {
							roteiro.setIsSelected(0);
						}

						// Every row is rebound, which is needed because the colour is set only in
						// onBindViewHolder. This reaches this adapter only if mRecycle refers to
						// it.
						mActivity.mRecycle.notifyDataSetChanged();
						
					} catch (Exception e) {
						LogTrace.logCatch(mContext, getClass(), e, true);
					}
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

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView nomeLoja;
		TextView endereco;
		LinearLayout imgStatus;
		LinearLayout mRow;

		public ViewHolder(View v) {
			super(v);

			nomeLoja = (TextView) v.findViewById(R.id.nomeloja);
			endereco = (TextView) v.findViewById(R.id.endereco);
			imgStatus = (LinearLayout) v.findViewById(R.id.imgstatus);
			mRow = (LinearLayout) v.findViewById(R.id.mrow);
		}
	}
}
