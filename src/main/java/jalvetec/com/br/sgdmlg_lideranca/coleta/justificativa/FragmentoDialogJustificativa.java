/*
 * Shows a dialog where the user picks a justification reason, types a comment and, for some
 * reasons, attaches a photo, then saves them onto the current Pesquisa. The Save and Cancel
 * buttons are created with no listener, and onShow hands their clicks to this fragment's onClick,
 * so a failed check leaves the dialog open. onActivityCreated opens the database, fills the
 * spinner and pre-fills fields from the stored Pesquisa, and then closes it. Tapping the image
 * starts a camera capture whose path is kept in foto until onActivityResult checks the file. The
 * host activity must implement RetornoResultadoFragmentDialog, because a successful save casts it
 * and calls back.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.justificativa;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.dao.JustificativaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogJustificativa extends DialogFragment implements DialogInterface.OnShowListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner spnMotivo;
    private View mView;
    private EditText txtComentario;
    private ImageView imgJustificativa;
    private Button btnGravar, btnCancelar;
    private AlertDialog mAlertDialog;
    private ArrayList<Justificativa> mLista;
    private AdapterJustificativa mAdapter;
    private Pesquisa mPesquisa;
    private Roteiro mRoteiro;
    /**
     * Opened at the start of onActivityCreated and of each onClick, and closed in their finally
     * blocks, so it is only valid during those calls.
     */
    private SQLiteDatabase db = null;
    /**
     * Path returned when a capture is started, read back in onActivityResult; stays null until the
     * image is first tapped.
     */
    private String foto = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null);
        // Null listeners here; onShow replaces each button's click handling, and only a successful
        // save or Cancel dismisses the dialog.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.setPositiveButton(getResources().getString(R.string.salvar), null);
        mAlertDialog = builder.create();
        // The positive and negative buttons are only reachable through getButton once the dialog
        // is shown, so they are wired up in onShow.
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialogo_justificativa, container, false);
        // DialogFragment calls onCreateDialog before onCreateView, so mAlertDialog already exists
        // when the inflated layout is attached to it.
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            // Runs even when loading fails, so the connection is never left open after setup.
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {
        spnMotivo = (Spinner) mView.findViewById(R.id.spnMotivo);
        spnMotivo.setOnItemSelectedListener(this);
        txtComentario = (EditText) mView.findViewById(R.id.coleta_txtComentario);
        imgJustificativa = (ImageView) mView.findViewById(R.id.imgjustificativa);
        imgJustificativa.setOnClickListener(this);
        mPesquisa = new Pesquisa().init(getContext());
        mRoteiro = new Roteiro().init(getContext());
        // With no current Pesquisa the user is sent back to the route list, whose intent clears
        // the activities above it, and the host activity is finished.
        if (mPesquisa == null) {
            // The "_LOJA" placeholder in the message text is replaced with the store name of the
            // loaded Roteiro.
            Alerta.showErro(getContext(), getResources().getString(R.string.roteiro), getResources().getString(R.string.pesquisa_sistema).replace("_LOJA", mRoteiro.getNomeLoja()), getResources().getString(R.string.erro_pesquisa), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent it = new Intent(getContext(), ActivityListaRoteiro.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FragmentoDialogJustificativa.this.startActivity(it);
                        FragmentoDialogJustificativa.this.getActivity().finish();
                    } catch (Exception e) {
                        LogTrace.logCatch(getContext(), getClass(), e, true);
                    }
                }
            });
            // Returns before the spinner is filled, so mLista and mAdapter stay null in this case.
            return;
        }
        mLista = new JustificativaDAOHelper(db).selectColeta();
        mAdapter = new AdapterJustificativa(getContext(), mLista);
        spnMotivo.setAdapter(mAdapter);
        Justificativa mJustificativa = null;
        if (mPesquisa.getCodJustificativa() != null) {
            // No break, so if several rows match the stored code, the last one is both selected
            // and used for the photo rule.
            for (int i = 0; i < mLista.size(); i++) {
                if (mLista.get(i).getCodJustificativa() == mPesquisa.getCodJustificativa()) {
                    mJustificativa = mLista.get(i);
                    spnMotivo.setSelection(i);
                }
            }
        }
        if (mPesquisa.getDesJustificativa() != null && mPesquisa.getDesJustificativa().toString().length() > 0)
            txtComentario.setText(mPesquisa.getDesJustificativa().toUpperCase());
        // The image is shown only when a stored reason was matched and its FlFoto is 1. With no
        // match or a null flag it stays hidden until onItemSelected runs.
        imgJustificativa.setVisibility(mJustificativa == null || mJustificativa.getFlFoto() == null || mJustificativa.getFlFoto() != 1 ? View.GONE : View.VISIBLE);
        // A photo already saved on the Pesquisa is shown again so the user sees what was attached
        // before.
        if (mPesquisa.getFoto() != null && !mPesquisa.getFoto().equals(""))
            Util.mostraImagem(imgJustificativa, mPesquisa.getFoto().toString());
    }

    public void show(FragmentManager fm) {
        // Uses the class's simple name as the fragment tag.
        super.show(fm, getClass().getSimpleName());
    }

    @Override
    public void onShow(DialogInterface dialog) {
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnGravar.setOnClickListener(this);
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            if (v == btnGravar) {
                // The checks are nested, so each one runs only if the previous passed. The comment
                // check gets the value 10.
                if (Util.validaSpinnerJustificativa(spnMotivo, getContext(), "Tipo Justificativa")) {
                    if (Util.validaEditText(txtComentario, getContext(), 10)) {
                        // When the image is visible the reason requires a photo. Throwing lands in
                        // the catch below, which logs it and skips the save, so the dialog stays
                        // open.
                        if (imgJustificativa.getVisibility() == View.VISIBLE && (mPesquisa.getFoto() == null || mPesquisa.getFoto().equals("")))
                            throw new RuntimeException(getResources().getString(R.string.foto_obrigatoria));
                        Justificativa item = (Justificativa) spnMotivo.getSelectedItem();
                        mPesquisa.setCodJustificativa(item.getCodJustificativa());
                        mPesquisa.setDesJustificativa(txtComentario.getText().toString());
                        PesquisaDAOHelper useCases = new PesquisaDAOHelper(db);
                        // The value returned by the update is passed to Pesquisa.initPesquisa
                        // before the host is notified.
                        new Pesquisa().initPesquisa(getContext(), useCases.update(mPesquisa), false, null);
                        ((RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog();
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                    }
                }
            } else if (v == btnCancelar) {
                // Cancel calls Roteiro.logout with false and null before closing the dialog,
                // rather than just dismissing it.
                new Roteiro().logout(getContext(), false, null);
                mAlertDialog.dismiss();
            } else if (v == imgJustificativa) {
                // The capture result comes back later through onActivityResult, which needs this
                // stored path.
                foto = Util.retornaCameraCelStringJC(FragmentoDialogJustificativa.this, getContext(), "Foto_Justificativa", 1);
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            Justificativa item = (Justificativa) parent.getItemAtPosition(position);
            // Hidden first, so switching from a photo reason to one without leaves the image
            // hidden. An item whose FlFoto is 1 shows it again.
            imgJustificativa.setVisibility(View.GONE);
            if (item.getFlFoto() == 1) {
                imgJustificativa.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request and result codes are ignored. Only whether the file now exists decides, so a
            // capture that left no file changes nothing.
            File check = new File(foto);
            if (check.isFile()) {
                mPesquisa.setFoto(foto);
                // FlFotoEnviada is set to 0 together with the new path on the in-memory Pesquisa.
                // They reach the database only when Save runs the update.
                mPesquisa.setFlFotoEnviada(0);
                Util.mostraImagem(imgJustificativa, foto);
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    /**
     * Callback the host activity implements to learn that a justification was saved.
     */
    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }
}
