/*
 * Shows an alert dialog that records one material and its quantity against the coleta of the
 * Infomerchan passed under "infomerchan". The builder, layout, initialisation and button wiring
 * follow the same lifecycle order as the exposure dialog: onCreateDialog, onCreateView,
 * onActivityCreated, then onShow. The material spinner is filled from the database for the store,
 * infomerchan and coleta id. Save validates the spinner and the quantity, inserts a new material
 * row, passes it to the host activity and dismisses the dialog; both Save and Cancel make viewB
 * clickable again.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.fragmento;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterCodeData;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfomerchanMaterialDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchanMaterial;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogColetaMateriais extends DialogFragment implements DialogInterface.OnShowListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SQLiteDatabase db = null;

    // BD
    private Infomerchan mInfomerchan;
    private Pesquisa mPesquisa;
    /**
     * The materials offered in the spinner, filtered by store code, infomerchan code and coleta
     * id.
     */
    private ArrayList<CodeData> listaMaterias;
    private AdapterCodeData mAdapterMateriais;

    private View mView;
    private AlertDialog mAlertDialog;
    private View viewB;

    // controles
    private LinearLayout lnFotos;
    private EditText edtQtdMateriais;
    private Spinner spnMateriais;

    private Button btnGravar, btnCancelar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Monta o builder para criação do AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(null)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);
        // Both buttons get null listeners here; onShow replaces them so taps go to onClick and the
        // dialog closes only through dismiss.
        builder.setPositiveButton(getResources().getString(R.string.salvar), null);

        //atribuir a mensagem de título em iniciaControles()
        builder.setTitle("x");

        // The placeholder title gives the dialog a title area, whose text iniciaControles
        // replaces.
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is handed to the AlertDialog that onCreateDialog built earlier.
        mView = inflater.inflate(R.layout.fragmento_dialog_infomerchan_materiais, container, false);
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // The connection must be open while iniciaControles runs because the material list is
            // queried there; it is closed in finally afterwards.
            db = SqliteDataBaseHelper.openDB(getContext());

            iniciaControles();

        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }

    }

    private void iniciaControles() throws Exception{
        lnFotos = (LinearLayout) mView.findViewById(R.id.lnInfomerchanTodo);

        spnMateriais = (Spinner) mView.findViewById(R.id.imSpnMateriais);

        edtQtdMateriais = (EditText) mView.findViewById(R.id.imEdtQtd);

        // BD
        mPesquisa = new Pesquisa();

        // Without arguments there is no Infomerchan, so initialisation stops and the error is
        // logged.
        if(getArguments() == null){
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        mInfomerchan = (Infomerchan) getArguments().getSerializable("infomerchan");

        mPesquisa = new Pesquisa().init(getContext());

        // The coleta id read from the argument object is also the parent id written on save.
        listaMaterias = new CodeDataDAOHelper(db).listaMateriais(mPesquisa.getCodLoja(), mInfomerchan.getCodInfomerchan(),
                mInfomerchan.getColetaInfomerchan().getId());

        mAdapterMateriais = new AdapterCodeData(getContext(), listaMaterias);

        spnMateriais.setAdapter(mAdapterMateriais);

        // atribuir o título ao alert dialog
        mAlertDialog.setTitle(mInfomerchan.getDesinfoMerchan().toString());

    }

    /**
     * Mostra o diálogo guardando a viewB, que volta a ser clicável ao gravar ou cancelar
     */
    public void show(FragmentManager manager, View viewB) {
        // super.show only commits a transaction, so viewB is set before the dialog appears.
        super.show(manager, getClass().getSimpleName());
        this.viewB = viewB;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        //capturar o botão gravar e da o listener
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton works only once the dialog is showing, so the listeners are attached here.
        btnGravar.setOnClickListener(this);
        //capturar o botão cancelar e da o listener
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == btnGravar) {

                // Each failed check returns early and leaves the dialog open; the spinner is
                // checked before the quantity.
                if (!Util.validaSpinner(spnMateriais, getContext(), "SITUACAOPOP")) {
                    return;
                }

                if (!Util.validaEditText(edtQtdMateriais, getContext())) {
                    return;
                }

                // If saving throws, the catch logs it, the dialog stays open and viewB is not made
                // clickable.
                gravarOsDados();

                //desbloquear viewB
                viewB.setClickable(true);

            } else if (view == btnCancelar) {

                //desbloquear viewB
                viewB.setClickable(true);
                mAlertDialog.dismiss();

            }

        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    // Insere no BD o material selecionado com a quantidade informada
    private void gravarOsDados() throws Exception {

        // A new object is built on each save, so every tap of Save inserts another row; this
        // dialog never updates a row.
        ColetaInfomerchanMaterial coletaMateriais = new ColetaInfomerchanMaterial();

        db = SqliteDataBaseHelper.openDB(getContext());
        try {

        ColetaInfomerchanMaterialDAOHelper dao = new ColetaInfomerchanMaterialDAOHelper(db);

        CodeData item = (CodeData) spnMateriais.getSelectedItem();

        coletaMateriais.setCodPesquisa(mPesquisa.getId());
        coletaMateriais.setCodPesquisaInfomerchan(mInfomerchan.getColetaInfomerchan().getId());
        coletaMateriais.setCodMaterial(item.getCodigo());
        // If the quantity text is not an integer, parseInt throws and the error reaches onClick's
        // catch, which leaves the dialog open.
        coletaMateriais.setQtd(Integer.parseInt(edtQtdMateriais.getText().toString()));
        // The new Infomerchan carries only the material description for the activity that receives
        // the object.
        Infomerchan infomerchan = new Infomerchan();
        infomerchan.setDesMaterial(item.getDescricao());
        coletaMateriais.setInfomerchan(infomerchan);

        // insert's result is not stored on coletaMateriais.
        dao.insert(coletaMateriais);

        // Retorna o material coletado à Activity
        ((RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog(coletaMateriais);

        // The host activity must implement RetornoResultadoFragmentDialog, or the cast above
        // throws before the dialog is dismissed.
        mAlertDialog.dismiss();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    // Implementada pela Activity que recebe o material gravado
    public interface RetornoResultadoFragmentDialog{
        /**
         * Receives the material just inserted, with its description in the nested Infomerchan.
         */
        void onFinishUserDialog(ColetaInfomerchanMaterial coletaMateriais);
    }

    /**
     * Required by the interface; nothing registers this fragment for it, so it does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


}
