/*
 * Shows a dialog for entering the quantity sold and unit price of one SKU in a sales-info note,
 * and saves or removes that SKU record. The product and the note arrive as the "produto" and
 * "coletaInfoVendas" arguments. iniciaControles pre-fills the fields from the product's
 * ColetaInfoVendasSKU and titles the dialog with the product description. onShow attaches the
 * button handlers. onClick opens a database connection on each click, saves by deleting and then
 * reinserting the record or removes it, and calls the host back through
 * RetornoResultadoFragmentDialog.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.fragmento;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfoVendasSKUDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.TextWatcherFormater;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogInfoVendasSKU extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {


	private AlertDialog mAlertDialog;

	/* BOTOES */
	private Button btnCancelar;
	private Button btnGravar;
	private Button btnExcluir;

	/* ENTIDADE */
	private Produto mProduto;
	private ColetaInfoVendas mColetaInfoVendas;

	private Pesquisa mPesquisa;



	/* EDIT TEXT */
	private EditText edtQuantidade;
	private EditText edtValorUnitario;


	/* ESCOPO */

	private SQLiteDatabase db = null;
	private View mView;



	/**
	 * Construtor da classe
	 */
	public FragmentoDialogInfoVendasSKU() {
	}

	/**
	 * Cria mAlertDialog Builder para exibir o Dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(null).setNegativeButton(getResources().getString(R.string.cancelar), null);
		builder.setNeutralButton(getResources().getString(R.string.excluir),null);
		builder.setPositiveButton(getResources().getString(R.string.salvar),null);
		// The buttons have null listeners here and get their own handlers in onShow, so the dialog
		// closes only where onClick calls dismiss and stays open when validation fails.
		builder.setTitle("X");

		mAlertDialog = builder.create();
		mAlertDialog.setOnShowListener(this);

		return mAlertDialog;
	}

	/**
	 * Inflela view
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreateDialog runs first, so mAlertDialog exists here; the view is kept so
		// iniciaControles can find the fields.
		mView = inflater.inflate(R.layout.fragmento_dialog_info_vendas_sku, container, false);
		mAlertDialog.setView(mView);

		return mView;
	}

	/**
	 * Override onActivityCreated
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {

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


		edtQuantidade = mView.findViewById(R.id.qtdVendida);
		edtValorUnitario = mView.findViewById(R.id.edtValorUnitario);
		// A TextWatcher also fires on setText, so the price pre-filled below passes through this
		// formatter too.
		edtValorUnitario.addTextChangedListener(new TextWatcherFormater(getContext(), edtValorUnitario));
		mPesquisa = new Pesquisa();


		// Arguments are required; without them the RuntimeException is logged by onActivityCreated
		// and the fields stay empty.
		if (getArguments() == null) {
			throw new RuntimeException(getResources().getString(R.string.erro_bundle));
		} else {
			//Recupera os valores passados pela bundle
			mProduto = (Produto) getArguments().getSerializable("produto");
			mColetaInfoVendas = (ColetaInfoVendas) getArguments().getSerializable("coletaInfoVendas");
			mPesquisa = new Pesquisa().init(getContext());
		}


		//If para verificar se o produto já possui prenchimento
		if (mProduto!=null &&  mProduto.getColetaInfoVendasSKU().getId()!=-1)
			edtQuantidade.setText(mProduto.getColetaInfoVendasSKU().getQtdVendida().toString());


		// The price is pre-filled independently of the id check, whenever it is non-null and not
		// an empty string.
		if (mProduto!=null &&  mProduto.getColetaInfoVendasSKU().getVlrPrecoUnitario()!=null &&
				!mProduto.getColetaInfoVendasSKU().getVlrPrecoUnitario().equals("")){
			edtValorUnitario.setText(mProduto.getColetaInfoVendasSKU().getVlrPrecoUnitario().toString());
		}



		mAlertDialog.setTitle(mProduto.getDesSkuMobile());


	}

	/**
	 *
	 * Método que faz a chamada do dialog
	 * @param manager
	 */
	public void show(FragmentManager manager) {
		super.show(manager, getClass().getSimpleName());
	}

	/**
	 * Sobrescrita do método onShow
	 * @param dialog
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnGravar.setOnClickListener(this);

		btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnCancelar.setOnClickListener(this);

		btnExcluir = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		btnExcluir.setOnClickListener(this);

	}

	/**
	 * Sobrescrita do método Onclick
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		try {
			// Opened for every click, Cancel included, and closed in finally whichever branch runs
			// or throws.
			db = SqliteDataBaseHelper.openDB(getContext());
			ColetaInfoVendasSKUDAOHelper dao = new ColetaInfoVendasSKUDAOHelper(db);

			///Caso a view seja a do Botão gravar
			if (v == btnGravar) {
				// Salva entidade Produto com as informações preenchidas no dialog
				if (Util.validaEditText(edtQuantidade, getContext(), 0) && Util.validaEditText(edtValorUnitario, getContext(), 0)) {

					mProduto.getColetaInfoVendasSKU().setIdColetaInfoVendas(mColetaInfoVendas.getId());
					mProduto.getColetaInfoVendasSKU().setCodSku( mProduto.getCodSku());
					// parseInt throws on text that is not a whole int; the catch logs it, the
					// database is left untouched and the dialog stays open.
					mProduto.getColetaInfoVendasSKU().setQtdVendida(Integer.parseInt(edtQuantidade.getText().toString()));
					mProduto.getColetaInfoVendasSKU().setVlrPrecoUnitario(edtValorUnitario.getText().toString());
					mProduto.getColetaInfoVendasSKU().setFlStatus(2);


					// Delete then insert writes the record afresh, and the row id returned by
					// insert replaces the old id: 15L becomes "15" and then 15, while an id above
					// Integer.MAX_VALUE would make parseInt throw.
					dao.delete(mProduto.getColetaInfoVendasSKU());
					Long require  = dao.insert(mProduto.getColetaInfoVendasSKU());
					mProduto.getColetaInfoVendasSKU().setId(Integer.parseInt(String.valueOf(require)));
					((FragmentoDialogInfoVendasSKU.RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog();
					// Reached only if the callback above returned; the cast throws if the host
					// does not implement this class's RetornoResultadoFragmentDialog, a separate
					// type from the list dialog's interface.
					mAlertDialog.dismiss();

				}
			} else if (v == btnCancelar) {
				// Fecha dialog
				mAlertDialog.dismiss();
			} else if (v == btnExcluir){

				// Removal runs without a confirmation prompt, unlike deleting a note in the list
				// dialog, and closes once the host has been notified.
				mProduto.getColetaInfoVendasSKU().setFlStatus(0);
				dao.delete(mProduto.getColetaInfoVendasSKU());
				((FragmentoDialogInfoVendasSKU.RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog();
				mAlertDialog.dismiss();
			}
		} catch (Exception e) {
			LogTrace.logCatch(getContext(), getClass(), e, true);
		} finally {
			SqliteDataBaseHelper.closeDB(db);
		}


	}

	/**
	 * Interface de retorno para a activity ao finalizar o dialog
	 */
	public interface RetornoResultadoFragmentDialog {
		/**
		 * The host activity must implement this interface, because onClick casts getActivity() to
		 * it after each save or delete.
		 */
		void onFinishUserDialog();
	}
}
