/*
 * Shows a dialog listing the SKUs sold in one sales-info note and offers to edit or delete that
 * note. The note arrives as the "coletaInfoVendas" argument. onCreateDialog builds the AlertDialog
 * first, onCreateView attaches the layout to it, and onActivityCreated reads the arguments, loads
 * the Pesquisa and starts a Task that fills the product list from SQLite. Button handlers are
 * attached in onShow, once the buttons exist. Editing opens ActivityColetaInfoVendasNF with the
 * note and finishes the host; deleting asks for confirmation, removes the note and calls the host
 * back through RetornoResultadoFragmentDialog.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.fragmento;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.ActivityColetaInfoVendasNF;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfoVendasDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ProdutoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogInfoVendasListaSKUVendidos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Classe que cria um Dialog com os SKUs vendidos de uma nota fiscal, permitindo alterá-la ou excluí-la
 */
public class FragmentoDialogInfoVendasListaSku extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

	/**
	 * Built in onCreateDialog and used later by setView, setMessage, getButton and dismiss, so all
	 * of those depend on onCreateDialog having run.
	 */
	private AlertDialog mAlertDialog;

	/* BOTOES */
	private Button btnCancelar;
	private Button btnExcluir;
	private Button btnAlterar;

	/* ENTIDADE */

	private Pesquisa mPesquisa;
	/**
	 * View handed to show; it is made clickable again when the dialog is closed with the close
	 * button.
	 */
	private View mViewB;
	private ColetaInfoVendas coletaInfoVendas;

	/* RECYCLER VIEW */
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecycleDialogInfoVendasListaSKUVendidos mRecycle;
	private ArrayList<Produto> mLista;
	private ProgressWheel loading;

	/* TEXT VIEW */
	private TextView txtNotFound;

	/* ESCOPO */
	private SQLiteDatabase db = null;
	private View mView;

	/**
	 * Construtor da classe
	 */
	public FragmentoDialogInfoVendasListaSku() {
	}

	/**
	 * Cria mAlertDialog Builder para exibir o Dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The buttons get null listeners here and onShow replaces each button's click handler, so
		// the dialog does not close on its own and each branch of onClick decides whether to
		// dismiss. The title given here is overwritten in onShow.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(null)
				.setNegativeButton(getResources().getString(R.string.fechar), null)
				.setPositiveButton(getResources().getString(R.string.alterar), null)
				.setNeutralButton(getResources().getString(R.string.excluir), null);
		builder.setTitle("X");

		mAlertDialog = builder.create();
		mAlertDialog.setOnShowListener(this);

		return mAlertDialog;
	}

	/**
	 * Cria e infla a view
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// onCreateDialog has already run when this is called, so mAlertDialog exists; the view is
		// set as the dialog's custom view and kept in mView for iniciaControles.
		mView = inflater.inflate(R.layout.fragmento_dialog_info_vendas_lista_sku, container, false);
		mAlertDialog.setView(mView);

		return mView;
	}

	/**
	 * Sobrescrita do método onActivityCreated
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {

			// The connection is closed in finally whether or not iniciaControles throws; an
			// exception from it, such as missing arguments, is only logged, and the dialog still
			// shows without a loaded list.
			db = SqliteDataBaseHelper.openDB(getContext());

			iniciaControles();

		} catch (Exception e) {
			LogTrace.logCatch(getContext(), getClass(), e, true);
		} finally {
			SqliteDataBaseHelper.closeDB(db);
		}
	}

	/**
	 * Inicia todos os controles da tela
	 *
	 * @throws Exception
	 */
	private void iniciaControles() throws Exception {

		// Arguments are required; without them this RuntimeException propagates to
		// onActivityCreated, which logs it.
		if (getArguments() == null) {
			throw new RuntimeException(getResources().getString(R.string.erro_bundle));
		}

		coletaInfoVendas = (ColetaInfoVendas) getArguments().getSerializable(
				"coletaInfoVendas");
		mPesquisa = new Pesquisa().init(getContext());

		// Valida Pesquisa
		if (mPesquisa == null) {
			Alerta.showErro(getContext(), getResources().getString(R.string.atencao),
					getResources().getString(R.string.erro_pesquisa),
					getResources().getString(R.string.voltar_roteiro),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent(getContext(), ActivityListaRoteiro.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								getActivity().finish();
							} catch (Exception e) {
								LogTrace.logCatch(getContext(), getClass(), e, true);
							}
						}
					});
			return;
		}


		// WIDGETS
		loading = mView.findViewById(R.id.loading);
		txtNotFound = mView.findViewById(R.id.txtNotFound);
		recyclerView = mView.findViewById(R.id.rv);
		recyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(mLayoutManager);
		mLista = new ArrayList<>();
		mRecycle = new RecycleDialogInfoVendasListaSKUVendidos(getActivity(), mLista, coletaInfoVendas);
		recyclerView.setAdapter(mRecycle);

		// Uses the note read from the arguments; if the "coletaInfoVendas" entry is missing,
		// getNumNF is called on null and the exception is logged by onActivityCreated.
		mAlertDialog.setMessage("O que deseja fazer com a NF "+coletaInfoVendas.getNumNF()+" ?");

		// Started last because the Task constructor calls showLoading, which needs loading and
		// txtNotFound bound above.
		new Task(getContext()).execute();
	}

	/**
	 * Exibe o Dialog na tela
	 *
	 * @param manager
	 * @param v
	 */
	public void show(FragmentManager manager, View v) {
		// super.show commits the fragment transaction asynchronously, so mViewB is already set
		// before the dialog's own callbacks run.
		super.show(manager, getClass().getSimpleName());
		mViewB = v;
	}

	/**
	 * Sobrescrita do onShowListener
	 *
	 * @param dialog
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		// AlertDialog only hands out its buttons once the dialog is shown, which is why the
		// handlers are attached here and not in onCreateDialog.
		btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnCancelar.setOnClickListener(this);
		btnExcluir= mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		btnExcluir.setOnClickListener(this);
		btnAlterar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnAlterar.setOnClickListener(this);
		mAlertDialog.setTitle(getResources().getString(R.string.infovendas_sku));

	}

	/**
	 * Exibe o progress bar enquanto carrega a lsta de produtos
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		txtNotFound.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * Click no botão seta true para o componente responsável pela
	 * exibição do dialog
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only the close button dismisses at once; edit finishes the host activity instead, and
		// delete dismisses only after its confirmed deletion succeeds.
		if (v == btnCancelar) {
			if (mViewB != null) {
				mViewB.setClickable(true);
			}
			mAlertDialog.dismiss();
		}
		else if (v == btnAlterar) {
			//Cria um intent para a activity de coleta da NF
			Intent intent = new Intent(getContext(), ActivityColetaInfoVendasNF.class);

			// The selected note is passed, unlike the new empty ColetaInfoVendas that the list
			// screen's add button sends.
			intent.putExtra("coletaInfoVendas", coletaInfoVendas);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
		else if (v == btnExcluir){
			Alerta.show(getContext(), getActivity().getResources().getString(R.string.atencao),
					"Deseja realmente excluir a NF "+coletaInfoVendas.getNumNF()+" ?",
					getActivity().getResources().getString(R.string.sim),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								// Reuses the fragment's db field. If the host does not implement
								// RetornoResultadoFragmentDialog, the cast below throws after the
								// delete has already run, the catch logs it, and the dialog stays
								// open.
								db =  SqliteDataBaseHelper.openDB(getActivity());
								new ColetaInfoVendasDAOHelper(db).delete(coletaInfoVendas);
								((FragmentoDialogInfoVendasListaSku.RetornoResultadoFragmentDialog)getActivity()).onFinishUserDialog();
								mAlertDialog.dismiss();
							} catch (Exception e) {
								LogTrace.logCatch(getActivity(), getClass(), e, true);
							} finally {
								SqliteDataBaseHelper.closeDB(db);
							}
						}
					});

		}
	}

	/**
	 * Interface de retorno para a activity ao finalizar o dialog
	 */
	public interface RetornoResultadoFragmentDialog {
		/**
		 * Called on the host after a note is deleted; ActivityListaInfoVendas implements it by
		 * rerunning its list query.
		 */
		void onFinishUserDialog();
	}

	/**
	 * Task para consulta de coleta do banco de dados
	 */
	public class Task extends AsyncTask<Integer, Void, Boolean> {

		public SQLiteDatabase db = null;
		private Context context;
		private String mMensagem = "";
		private ArrayList<Produto> mLProdutosTask;

		/**
		 * Created from iniciaControles on the UI thread, so showing the spinner in the constructor
		 * is allowed.
		 */
		public Task(Context context) {
			this.context = context;
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {
				db = SqliteDataBaseHelper.openDB(context);

				// CARREGA PRODUTOS DA COLETA
				mLProdutosTask = new ProdutoDAOHelper(db).selProdutosInfoVendasSkuVendidos(coletaInfoVendas.getId());
				return mLProdutosTask.isEmpty() ? false : true;
			} catch (Exception e) {
				mMensagem = LogTrace.logCatch(context, getClass(), e, false);
			} finally {
				SqliteDataBaseHelper.closeDB(db);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			hideLoading();

			// CARREGA RECYCLER VIEW ADAPTER
			if (success) {
				mLista.addAll(mLProdutosTask);
				txtNotFound.setVisibility(View.GONE);
			} else {
				txtNotFound.setVisibility(View.VISIBLE);
			}

			mRecycle.notifyDataSetChanged();
		}

	}
}
