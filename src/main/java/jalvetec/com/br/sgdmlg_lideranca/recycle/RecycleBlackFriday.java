/*
 * Adapter listing collected sale records. Each row shows fields formatted as HTML, a status colour
 * taken from getFlEnviado, an optional horizontal strip of photos, and click targets that open
 * dialogs. Rows with flag 0 open the photo-collection dialog, and the product image opens the SKU
 * list dialog on every row. Both dialogs get the record and its position in a Bundle and are shown
 * through the activity's fragment manager. The photo strip gets a new RecycleBlackFridayFotos each
 * time a row is bound.
 */
package jalvetec.com.br.sgdmlg_lideranca.recycle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.ActivityListaBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.fragmento.FragmentoDialogBlackFridayListaSku;
import jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.fragmento.FragmentoDialogColetaFotoBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class RecycleBlackFriday extends RecyclerView.Adapter<RecycleBlackFriday.ViewHolder> {

	private Context mContext;
	private ArrayList<BlackFriday> mLista;
	public SQLiteDatabase db = null;
	/**
	 * Holds only the photo adapter of the most recently bound row; each bind replaces it.
	 */
	private RecycleBlackFridayFotos mRecycleFotos;

	public RecycleBlackFriday(ActivityListaBlackFriday context, ArrayList<BlackFriday> mLista) {
		this.mContext = context;
		this.mLista = mLista;
	}

	@Override
	public RecycleBlackFriday.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_generic_blackfriday, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecycleBlackFriday.ViewHolder holder, int position) {
		try {

			BlackFriday blackFriday = mLista.get(position);

			StringBuilder txtBuild = new StringBuilder();
			// Each field gets a small red label and fields are joined with <br/> before
			// Html.fromHtml renders them; a null value prints as the text "null" through %s.
			txtBuild.append(String.format("<small><font color='red'>Cod. Pesquisa: </font>%s</small>", blackFriday.getCodPesquisaServidorInfoVendas()));
			txtBuild.append(String.format("<br/><small><font color='red'>Vendedor: </font>%s</small>", blackFriday.getNomeVendedor()));
			txtBuild.append(String.format("<br/><small><font color='red'>Cpf: </font>%s</small>", blackFriday.getCpfVendedor()));
			txtBuild.append(String.format("<br/><small><font color='red'>N° Nota: </font>%s</small>", blackFriday.getNumeroNota()));
			txtBuild.append(String.format("<br/><small><font color='red'>Data: </font>%s</small>", blackFriday.getDtaNota()));


			// Only flag 0 (started colour) and flag 1 (finished colour) set a background; any
			// other value keeps the colour the recycled view had from its previous item.
			switch (blackFriday.getFlEnviado()) {
				case 0:
					holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.iniciado));
					holder.imgStatus.invalidate();
					break;
				case 1:
					holder.imgStatus.setBackgroundColor(mContext.getResources().getColor(R.color.concluido));
					holder.imgStatus.invalidate();
					break;
			}

			// Hidden first because holders are recycled, so a row without photos does not show the
			// strip of an earlier item.
			holder.mRowFotos.setVisibility(View.GONE);
			
			if (blackFriday.getmListaFotos() != null && blackFriday.getmListaFotos().size() > 0) {

				holder.mRowFotos.setVisibility(View.VISIBLE);

				holder.rSub.setHasFixedSize(true);

				// A new layout manager and adapter are set on every bind, so the strip's scroll
				// position is not kept when a row is rebound.
				LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
				holder.rSub.setLayoutManager(llm);

				mRecycleFotos = new RecycleBlackFridayFotos(mContext, blackFriday.getmListaFotos());
				holder.rSub.setAdapter(mRecycleFotos);

			}

			holder.nome.setText(Html.fromHtml(txtBuild.toString()));

			// Cleared before being set again, so a sent row (flag 1) does not keep the click of an
			// unsent row bound earlier in the same holder.
			holder.mRow.setOnClickListener(null);

			if (blackFriday.getFlEnviado() == 0) {
				holder.mRow.setOnClickListener(mClickValida(position));
			}

			// Set for every row, whatever the flag.
			holder.imgProduto.setOnClickListener(mClickSku(position));

		} catch (Exception e) {
			LogTrace.logCatch(mContext, getClass(), e, true);
		}
	}

	@Override
	public int getItemCount() {
		return mLista.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView nome;
		LinearLayout imgStatus;
		LinearLayout mRowFotos;
		LinearLayout mRow;
		ImageView imgProduto;

		RecyclerView rSub;

		public ViewHolder(View v) {
			super(v);

			nome = (TextView) v.findViewById(R.id.nome);
			imgStatus = (LinearLayout) v.findViewById(R.id.imgstatus);
			mRow = (LinearLayout) v.findViewById(R.id.mrow);
			mRowFotos = (LinearLayout) v.findViewById(R.id.ln_recycle);
			imgProduto = (ImageView) v.findViewById(R.id.img_produto);

			rSub = (RecyclerView) v.findViewById(R.id.rv_sub);
		}
	}

	/**
	 * The position is captured at bind time and the item is read from mLista when the row is
	 * clicked, so the list must not change without a rebind.
	 */
	public View.OnClickListener mClickValida(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					BlackFriday mItem = mLista.get(position);

					// The cast holds because the constructor only accepts an
					// ActivityListaBlackFriday as the context.
					final ActivityListaBlackFriday mActivity = (ActivityListaBlackFriday) mContext;

					Bundle vBundle = new Bundle();
					vBundle.putSerializable("blackfriday", mItem);
					vBundle.putInt("posicao", position);
					FragmentoDialogColetaFotoBlackFriday dialog = new FragmentoDialogColetaFotoBlackFriday();
					// Not cancelable, so the dialog closes only through its own controls.
					dialog.setCancelable(false);
					dialog.setArguments(vBundle);
					dialog.show(mActivity.getSupportFragmentManager(), v);

				} catch (Exception e) {
					LogTrace.logCatch(mContext, mContext.getClass(), e, true);
				}
			}
		};
	}

	/**
	 * Uses the same "blackfriday" and "posicao" keys as mClickValida, so both dialogs read their
	 * arguments the same way.
	 */
	public View.OnClickListener mClickSku(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					BlackFriday screenshot = mLista.get(position);

					final ActivityListaBlackFriday mActivity = (ActivityListaBlackFriday) mContext;

					Bundle vBundle = new Bundle();
					vBundle.putSerializable("blackfriday", screenshot);
					vBundle.putInt("posicao", position);

					FragmentoDialogBlackFridayListaSku dialog = new FragmentoDialogBlackFridayListaSku();
					dialog.setCancelable(false);
					dialog.setArguments(vBundle);
					dialog.show(mActivity.getSupportFragmentManager(), v);

				} catch (Exception e) {
					LogTrace.logCatch(mContext, mContext.getClass(), e, true);
				}
			}
		};
	}
}
