/*
 * Shows an alert dialog for picking one SKU through three linked spinners (category, subcategory
 * and SKU) for the coleta of the Infomerchan passed under "infomerchan", then inserts that choice.
 * Here the layout is inflated and filled inside onCreateDialog while a connection is open, and the
 * builder receives the view directly. Selecting a category loads its subcategories, and selecting
 * a subcategory loads its SKUs; each of these queries opens its own connection. Save validates the
 * SKU spinner, inserts the record, passes it to the host activity and dismisses the dialog; both
 * Save and Cancel make viewB clickable again.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.fragmento;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterCodeData;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfomerchanSkuDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchanSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogColetaSku extends DialogFragment implements DialogInterface.OnShowListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Spinner.OnItemSelectedListener{

    /**
     * Opened and closed around each use; it is not held between callbacks.
     */
    private SQLiteDatabase db = null;

    // BD
    private Infomerchan mInfomerchan;
    /**
     * A single object, refilled and inserted on each save.
     */
    private ColetaInfomerchanSku mColetaInfomerchanSku;
    private Pesquisa mPesquisa;
    private AdapterCodeData mAdapterCategoria, mAdapterSubCategoria, mAdapterSku;
    private ArrayList<CodeData> listaCategoria, listaSubCategoria, listaSku;

    private AlertDialog mAlertDialog;
    /**
     * The host activity, cached in onCreateDialog and used as the context for queries, adapters
     * and logging.
     */
    private AppCompatActivity mActivity;
    private View mView;
    private View viewB;

    // controles
    private LinearLayout lnFotos;

    private Spinner  spnCategoria, spnSubCategoria, spnSku;

    private Button btnGravar, btnCancelar;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        try {

            // getActivity is available here because onCreateDialog runs after the fragment is
            // attached.
            mActivity = (AppCompatActivity) getActivity();

            // The connection stays open only while iniciaControles runs and is closed in finally,
            // whether or not building the dialog succeeds.
            db = SqliteDataBaseHelper.openDB(mActivity);

            iniciaControles();

            // Monta o builder para criação do AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setIcon(null)
                    .setView(mView)
                    .setNegativeButton(getResources().getString(R.string.cancelar), null);
            // Both buttons get null listeners; onShow replaces them so taps run onClick and the
            // dialog closes only through dismiss.
            builder.setPositiveButton(getResources().getString(R.string.salvar), null);

            //atribuir a mensagem de título em onShow()
            builder.setTitle("x");

            // Behind the placeholder title, onShow sets the real one from mInfomerchan, which
            // iniciaControles reads from the arguments.
            mAlertDialog = builder.create();
            mAlertDialog.setOnShowListener(this);

        } catch (Exception e) {
            LogTrace.logCatch(mActivity, getClass(), e, true);
            // If building fails, a plain dialog with only a Cancel button is returned. It has no
            // show listener, so the save path in onClick can never run.
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The null check guards against viewB not having been set through
                            // show.
                            if (viewB != null) {
                                viewB.setClickable(true);
                            }
                        }
                    })
                    .create();
        } finally {
            SqliteDataBaseHelper.closeDB(db);

        }

        return mAlertDialog;

    }

    private void iniciaControles() throws Exception{
        // ao inves de usar LayoutInflater no método OnCreateView()
        // iremos usar na criação do AlertDialog
        mView = View.inflate(mActivity, R.layout.fragmento_dialog_infomerchan_produto, null);

        lnFotos = (LinearLayout) mView.findViewById(R.id.lnInfomerchanTodo);

        spnCategoria = (Spinner) mView.findViewById(R.id.imSpnCategoria);
        // All three spinners share this fragment as their listener, and onItemSelected tells them
        // apart by parent.
        spnCategoria.setOnItemSelectedListener(this);

        spnSubCategoria = (Spinner) mView.findViewById(R.id.imSpnSubCategoria);
        spnSubCategoria.setOnItemSelectedListener(this);

        spnSku = (Spinner) mView.findViewById(R.id.imSpnSku);
        spnSku.setOnItemSelectedListener(this);

        // BD
        mPesquisa = new Pesquisa();
        // Here codPesquisa comes from a Pesquisa that has not been initialised; gravarOsDados sets
        // it again from the initialised one before the insert.
        mColetaInfomerchanSku = new ColetaInfomerchanSku();
        mColetaInfomerchanSku.setCodPesquisa(mPesquisa.getId());

        if(getArguments() == null){
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        mInfomerchan = (Infomerchan) getArguments().getSerializable("infomerchan");

        mPesquisa = new Pesquisa().init(mActivity);

        // Only the categories are loaded now; the other two lists are filled as selections
        // cascade.
        listaCategoria = new CodeDataDAOHelper(db).listaCategoriaIM(mPesquisa.getCodLoja(), mInfomerchan.getCodInfomerchan(),
                mInfomerchan.getColetaInfomerchan().getId());
        mAdapterCategoria = new AdapterCodeData(mActivity, listaCategoria);
        // Setting an adapter makes the spinner select its first item and call onItemSelected,
        // which starts the cascade.
        spnCategoria.setAdapter(mAdapterCategoria);

    }

    /**
     * Mostra o diálogo guardando a viewB, que volta a ser clicável ao gravar ou cancelar
     */
    public void show(FragmentManager manager, View viewB) {
        // super.show only commits a transaction, so viewB is stored before the dialog is created.
        super.show(manager, getClass().getSimpleName());
        this.viewB = viewB;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        //capturar o botão gravar e da o listener
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the buttons only once the dialog is showing, so the listeners are
        // attached here.
        btnGravar.setOnClickListener(this);
        //capturar o botão cancelar e da o listener
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);

        // Atribuir o título ao alert dialog
        mAlertDialog.setTitle(mInfomerchan.getDesinfoMerchan().toString());

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        try {
            // Each selection opens its own connection and closes it in finally, because the one
            // from onCreateDialog is already closed.
            db = SqliteDataBaseHelper.openDB(mActivity);

            CodeData item = (CodeData) parent.getItemAtPosition(position);
            CodeDataDAOHelper dao = new CodeDataDAOHelper(db);

            // A category selection replaces the subcategory adapter. The new adapter's first item
            // is then selected and calls this method again for spnSubCategoria, which reloads the
            // SKUs. For example, picking category code 4 queries the subcategories of 4, then the
            // SKUs of the first of those.
            if (parent.equals(spnCategoria)) {

                listaSubCategoria = dao.listaSubCategoriaIM(mPesquisa.getCodLoja(),
                        mInfomerchan.getCodInfomerchan(),
                        item.getCodigo(),
                        mInfomerchan.getColetaInfomerchan().getId());
                mAdapterSubCategoria = new AdapterCodeData(mActivity, listaSubCategoria);
                spnSubCategoria.setAdapter(mAdapterSubCategoria);
            }

            // Selections on spnSku match neither branch, so they only open and close the
            // connection.
            if (parent.equals(spnSubCategoria)) {

                Log.i("im", mInfomerchan.getColetaInfomerchan().getId().toString());

                listaSku = dao.listaSkuIM(mPesquisa.getCodLoja(),
                        mInfomerchan.getCodInfomerchan(),
                        item.getCodigo(),
                        mInfomerchan.getColetaInfomerchan().getId());
                mAdapterSku = new AdapterCodeData(mActivity, listaSku);
                spnSku.setAdapter(mAdapterSku);
            }

        }catch (Exception e){
            // Errors are logged, and the spinners keep whatever adapters they already had.
            LogTrace.logCatch(mActivity.getBaseContext(), getClass(), e, true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){}

    @Override
    public void onClick(View view) {
        try {
            if (view == btnGravar) {

                // Only the SKU spinner is validated; a failed check returns early and leaves the
                // dialog open.
                if (!Util.validaSpinner(spnSku, getContext(), "SITUACAOPOP")) {
                    return;
                }

                // If saving throws, the catch logs it, the dialog stays open and viewB is not made
                // clickable.
                gravarOsDados(mColetaInfomerchanSku);

                //desbloquear viewB
                viewB.setClickable(true);

            } else if (view == btnCancelar) {

                //desbloquear viewB
                viewB.setClickable(true);
                mAlertDialog.dismiss();

            }

        } catch (Exception e) {
            LogTrace.logCatch(mActivity, getClass(), e, true);
        }
    }

    // Insere no BD o sku selecionado
    private void gravarOsDados(ColetaInfomerchanSku coletaInfomerchanSku) throws Exception {

        // A fresh connection for the insert, closed in finally even when the insert or the
        // activity callback throws.
        db = SqliteDataBaseHelper.openDB(mActivity);
        try {

        ColetaInfomerchanSkuDAOHelper dao = new ColetaInfomerchanSkuDAOHelper(db);

        CodeData item = (CodeData) spnSku.getSelectedItem();

        // The research id comes from the initialised Pesquisa, and the parent id is the id of the
        // coleta taken from the arguments.
        coletaInfomerchanSku.setCodPesquisa(mPesquisa.getId());
        coletaInfomerchanSku.setCodPesquisaInfomerchan(mInfomerchan.getColetaInfomerchan().getId());
        coletaInfomerchanSku.setCodSku(item.getCodigo());
        // The Produto carries only the SKU description, for the activity that receives the object.
        Produto produto = new Produto();
        produto.setDesSku(item.getDescricao());
        coletaInfomerchanSku.setProduto(produto);

        // Every save inserts a row, reusing the same object with its fields refilled.
        dao.insert(coletaInfomerchanSku);

        // Retorna o produto coletado à Activity
        ((RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog(coletaInfomerchanSku);

        // The host activity must implement RetornoResultadoFragmentDialog, or the cast above
        // throws and the dialog stays open.
        mAlertDialog.dismiss();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    // Implementada pela Activity que recebe o sku gravado
    public interface RetornoResultadoFragmentDialog{
        /**
         * Receives the SKU record just inserted, with its description in the nested Produto.
         */
        void onFinishUserDialog(ColetaInfomerchanSku coletaInfomerchanSku);
    }

    /**
     * Required by the interface; nothing registers this fragment for it, so it does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

}
