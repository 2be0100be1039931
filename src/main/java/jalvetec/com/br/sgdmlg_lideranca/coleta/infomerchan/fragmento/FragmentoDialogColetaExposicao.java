/*
 * Shows an alert dialog that collects one display record for the Infomerchan passed in the
 * arguments under "infomerchan": a before photo, an after photo and an observation. The dialog is
 * built in onCreateDialog, gets its inflated layout in onCreateView, and is filled in
 * onActivityCreated from the coleta nested in that argument object. Tapping a photo opens the
 * gallery, and onActivityResult writes the picked path back into the same coleta. Save copies the
 * observation into the coleta, inserts or updates it, notifies the host activity and dismisses the
 * dialog; both Save and Cancel make viewB clickable again.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.fragmento;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfomerchanDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogColetaExposicao extends DialogFragment implements DialogInterface.OnShowListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each database use opens its own connection and closes it afterwards, so nothing stays open
     * between callbacks.
     */
    private SQLiteDatabase db = null;

    // BD
    private Infomerchan mInfomerchan;
    /**
     * Set by Pesquisa.init; its id is written into the coleta on save.
     */
    private Pesquisa mPesquisa;

    private View mView;
    private AlertDialog mAlertDialog;
    /**
     * The view passed to show; onClick makes it clickable again after a successful save or a
     * cancel.
     */
    private View viewB;

    // controles
    private LinearLayout lnFotos;
    private EditText edtObs;
    private ImageView imgFotoAntes, imgFotoDepois;

    private Button btnGravar, btnCancelar;

    /**
     * Paths resolved from the last gallery picks.
     */
    private String nomeFotoAntes, nomeFotoDepois;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Monta o builder para criação do AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(null)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);
        // Both buttons get a null listener here. onShow replaces their click listeners so a tap
        // runs onClick instead of closing the dialog, and the dialog closes only through explicit
        // dismiss calls.
        builder.setPositiveButton(getResources().getString(R.string.salvar), null);

        //atribuir a mensagem de título em iniciaControles()
        builder.setTitle("x");

        // The non-empty placeholder title makes the dialog lay out a title area; iniciaControles
        // then replaces the text with the Infomerchan description.
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false and handed to the AlertDialog, which
        // DialogFragment has already created in onCreateDialog by this point.
        mView = inflater.inflate(R.layout.fragmento_dialog_infomerchan_exposicao, container, false);
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // The connection is open only during initialisation and is closed in finally even if
            // iniciaControles throws; any error is logged.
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
        edtObs = (EditText) mView.findViewById(R.id.imEdtObservacao);
        imgFotoAntes = (ImageView) mView.findViewById(R.id.imImgFotoAntes);
        imgFotoAntes.setOnClickListener(this);
        imgFotoDepois = (ImageView) mView.findViewById(R.id.imImgFotoDepois);
        imgFotoDepois.setOnClickListener(this);

        // BD
        mPesquisa = new Pesquisa();

        // Without arguments there is no Infomerchan to edit, so initialisation stops here and
        // onActivityCreated logs the error.
        if(getArguments() == null){
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        mInfomerchan = (Infomerchan) getArguments().getSerializable("infomerchan");

        mPesquisa = new Pesquisa().init(getContext());
        // A photo is loaded only when a path is stored; otherwise the image from the layout stays.
        if(mInfomerchan.getColetaInfomerchan().getFotoAntes() != null){
            Util.mostraImagem(imgFotoAntes, mInfomerchan.getColetaInfomerchan().getFotoAntes());
        }
        if(mInfomerchan.getColetaInfomerchan().getFotoDepois() != null){
            Util.mostraImagem(imgFotoDepois, mInfomerchan.getColetaInfomerchan().getFotoDepois());
        }
        // A null observation shows as an empty field. On save, an empty field turns back into
        // null, so the two states map onto each other.
        edtObs.setText(mInfomerchan.getColetaInfomerchan().getObservacao()
                != null? mInfomerchan.getColetaInfomerchan().getObservacao().toString():"");

        // Atribuir o título ao alert dialog
        mAlertDialog.setTitle(mInfomerchan.getDesinfoMerchan().toString());

    }

    /**
     * Mostra o diálogo guardando a viewB, que volta a ser clicável ao gravar ou cancelar
     */
    public void show(FragmentManager manager, View viewB) {
        // super.show only commits a fragment transaction, so viewB is stored before the dialog is
        // created and shown.
        super.show(manager, getClass().getSimpleName());
        this.viewB = viewB;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        //capturar o botão gravar e da o listener
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the buttons only once the dialog is showing, which is why the
        // listeners are attached here and not in onCreateDialog.
        btnGravar.setOnClickListener(this);
        //capturar o botão cancelar e da o listener
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            // All four views share this listener, so the clicked view is matched by reference.
            if (view == btnGravar) {

                if (mInfomerchan.getColetaInfomerchan().getFotoAntes() != null) {
                    Util.mostraImagem(imgFotoAntes, mInfomerchan.getColetaInfomerchan().getFotoAntes());
                }
                if (mInfomerchan.getColetaInfomerchan().getFotoDepois() != null) {
                    Util.mostraImagem(imgFotoDepois, mInfomerchan.getColetaInfomerchan().getFotoDepois());
                }

                // If saving throws, the catch below logs it, the dialog stays open and viewB is
                // not made clickable.
                gravarOsDados(mInfomerchan);

                //desbloquear viewB
                viewB.setClickable(true);

            } else if (view == imgFotoAntes) {

                // Request code 1 marks the before photo and 2 the after photo; onActivityResult
                // tells them apart by these values.
                SupportImagem.abrirGaleria(this, 1);

            } else if (view == imgFotoDepois) {

                SupportImagem.abrirGaleria(this, 2);

            }else if (view == btnCancelar) {

                //desbloquear viewB
                viewB.setClickable(true);
                mAlertDialog.dismiss();

            }

        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    // Grava a coleta do infomerchan no BD (insere se ainda não tem id, senão atualiza)
    private void gravarOsDados(Infomerchan infomerchan) throws Exception {
        // db gets a fresh connection, which is closed in finally whether the insert, the update or
        // the activity callback throws.
        db = SqliteDataBaseHelper.openDB(getContext());
        try {

        ColetaInfomerchanDAOHelper dao = new ColetaInfomerchanDAOHelper(db);
        // The research id and infomerchan code link the coleta to this visit. The photo paths are
        // the ones loaded from the arguments or set by onActivityResult.
        infomerchan.getColetaInfomerchan().setCodPesquisa(mPesquisa.getId());
        infomerchan.getColetaInfomerchan().setCodInfomerchan(mInfomerchan.getCodInfomerchan());
        infomerchan.getColetaInfomerchan().setFotoAntes(mInfomerchan.getColetaInfomerchan().getFotoAntes());
        infomerchan.getColetaInfomerchan().setFotoDepois(mInfomerchan.getColetaInfomerchan().getFotoDepois());
        infomerchan.getColetaInfomerchan().setObservacao(edtObs.getText().toString().length() == 0 ? null : edtObs.getText().toString());

        // An id of null or 0 means the coleta is new, so insert's result is parsed as an int and
        // stored. For example, a returned 15 becomes id 15, so a second save of the same object
        // goes to update instead of inserting again.
        if (infomerchan.getColetaInfomerchan().getId() == null || infomerchan.getColetaInfomerchan().getId() == 0) {
            infomerchan.getColetaInfomerchan().setId(Integer.parseInt(
                    dao.insert(infomerchan).toString()));
        } else {
            dao.update(infomerchan);
        }

        ((RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog();

        // The host activity must implement RetornoResultadoFragmentDialog. Otherwise the cast
        // above throws, the dialog stays open and onClick logs the error.
        mAlertDialog.dismiss();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        try {

            getActivity();

            // A result other than RESULT_OK, such as a cancelled pick, changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {

                    // The content Uri is turned into a file path. The path is stored and shown
                    // only if it names an existing regular file, so a failed pick leaves the
                    // previous photo in place.
                    nomeFotoAntes = Util.retornaPathImage(data.getData(), getContext());
                    if (new File(nomeFotoAntes).isFile()) {
                        mInfomerchan.getColetaInfomerchan().setFotoAntes(nomeFotoAntes);
                        Util.mostraImagem(imgFotoAntes, nomeFotoAntes);
                    }
                }
            }

            getActivity();

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 2) {

                    // Same steps as for the before photo, applied to the after photo.
                    nomeFotoDepois = Util.retornaPathImage(data.getData(), getContext());
                    if(new File(nomeFotoDepois).isFile()){
                        mInfomerchan.getColetaInfomerchan().setFotoDepois(nomeFotoDepois);
                        Util.mostraImagem(imgFotoDepois, nomeFotoDepois);
                    }

                }
            }


        } catch (Exception e) {
            LogTrace.logCatch(getActivity(), getClass(), e, true);
        }


    }

    // Implementada pela Activity que recebe o retorno ao gravar
    public interface RetornoResultadoFragmentDialog{
        /**
         * Called after the coleta is saved, just before the dialog is dismissed.
         */
        void onFinishUserDialog();
    }

    /**
     * Required by CompoundButton.OnCheckedChangeListener; no view here registers this fragment for
     * it, so it does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


}
