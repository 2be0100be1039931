/*
 * Records whether one point-of-sale material is present. It edits the ColetaPositivacaoPop held by
 * the PositivacaoPop passed in the "positivacaoPop" argument. onCreateDialog builds an
 * AlertDialog, onCreateView gives it the inflated layout, and onActivityCreated fills the spinners
 * from code tables and copies the saved answer into the controls. A switch toggles between the
 * present panel (situation, observation, photo) and the absent panel (reason). Saving validates
 * the visible panel, replaces the database row with a delete then an insert, tells the host
 * activity and re-enables the view passed to show.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao.fragmento;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterCodeData;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaPositivacaoPopDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.PositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * The host activity must implement RetornoResultadoFragmentDialog, because gravarOsDados casts
 * getActivity() to it after a save.
 */
public class FragmentoDialogColetaPositivacao extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Variaveis
     */
    private View mView;
    private Button btnGravar;
    private Button btnCancelar;
    /**
     * Model being edited; its ColetaPositivacaoPop receives the photo path as soon as a capture
     * succeeds, before the user saves.
     */
    private PositivacaoPop mPositivacaoPop;

    private LinearLayout lnSim;
    private LinearLayout lnNao;
    private Switch sPresente;

    private Spinner spnMotivo;
    private Spinner spnSituacao;
    private EditText edtObs;
    private ImageView imgFoto;

    /**
     * Created in onCreateDialog, which the DialogFragment runs before onCreateView, so setView
     * there finds it.
     */
    private AlertDialog mAlertDialog;
    private ArrayList<CodeData> listaMotivo;
    private ArrayList<CodeData> listaSituacao;

    private AdapterCodeData mAdapterMotivo;
    private AdapterCodeData mAdapterSituacao;

    /**
     * View passed to show; it is made clickable again on save or cancel.
     */
    private View viewB;
    /**
     * Path returned when the camera is launched; onActivityResult reads it to check that the file
     * exists.
     */
    private String nomeFoto;
    private Pesquisa mPesquisa;

    /**
     * Opened in onActivityCreated and in gravarOsDados, and closed at the end of each.
     */
    private SQLiteDatabase db = null;

    /**
     * Callback the host activity implements to refresh its list after an answer is saved.
     */
    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);
        adb.setPositiveButton(getResources().getString(R.string.salvar), null);
        // A title is set at creation so the dialog is built with a title, which iniciaControles
        // replaces with the material description.
        adb.setTitle("x");
        mAlertDialog = adb.create();
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialog_coleta_positivacao, container, false);
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database stays open only while iniciaControles reads the code lists; finally closes
        // it even if loading fails, and errors go to LogTrace instead of crashing the screen.
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), this.getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {
        lnNao = mView.findViewById(R.id.lnPositivacaoNao);
        lnNao.setVisibility(View.GONE);

        lnSim = mView.findViewById(R.id.lnPositivacaoSim);
        lnSim.setVisibility(View.GONE);

        sPresente = mView.findViewById(R.id.spoppresente);
        sPresente.setOnCheckedChangeListener(this);

        spnMotivo = mView.findViewById(R.id.spnMotivoPositivacao);
        spnSituacao = mView.findViewById(R.id.SpnSituacaoPositivacao);
        edtObs = mView.findViewById(R.id.edtObservacaoPositivacao);
        imgFoto = mView.findViewById(R.id.imgFotoPositivacao);

        imgFoto.setOnClickListener(this);

        // Cria o objeto helper
        CodeDataDAOHelper codeDataDAOHelper = new CodeDataDAOHelper(db);

        // Reason options for the absent case and situation options for the present case come from
        // the CodeData table by group name.
        listaMotivo = codeDataDAOHelper.lista("POP_MOTIVO");
        mAdapterMotivo = new AdapterCodeData(getContext(), listaMotivo);
        spnMotivo.setAdapter(mAdapterMotivo);

        listaSituacao = codeDataDAOHelper.lista("POP_SITUACAO");
        mAdapterSituacao = new AdapterCodeData(getContext(), listaSituacao);
        spnSituacao.setAdapter(mAdapterSituacao);

        mPesquisa = new Pesquisa();

        // The arguments bundle is required; without it the RuntimeException is caught and logged
        // by onActivityCreated, and the controls stay unfilled.
        if (getArguments() == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        mPositivacaoPop = (PositivacaoPop) getArguments().getSerializable("positivacaoPop");
        mPesquisa = new Pesquisa().init(getContext());

        Log.i("positivacao", mPositivacaoPop.getDesPositivacaoPop().toString());

        // A null flag counts as not present. The listener is already attached, so checking the
        // switch here also runs onCheckedChanged.
        sPresente.setChecked(mPositivacaoPop.getColetaPositivacaoPop().getFlPresente() != null
                        && mPositivacaoPop.getColetaPositivacaoPop().getFlPresente() == 1);

        // Worked cases: flag 1 shows only lnSim, flag 0 shows only lnNao (set below), and flag
        // null leaves both hidden until the user flips the switch.
        lnSim.setVisibility(mPositivacaoPop.getColetaPositivacaoPop().getFlPresente() != null
                && mPositivacaoPop.getColetaPositivacaoPop().getFlPresente() == 1 ? View.VISIBLE : View.GONE);

        edtObs.setText(mPositivacaoPop.getColetaPositivacaoPop().getObservacao() != null ? mPositivacaoPop.getColetaPositivacaoPop().getObservacao().toString() : "");

        // Percorro o array list
        if (mPositivacaoPop.getColetaPositivacaoPop().getSituacao() != null) {
            // Selects the position whose code equals the saved situation. The loop does not stop
            // at the first match, so with repeated codes the last one wins, and with no match the
            // spinner keeps its default position.
            for (int a = 0; a < listaSituacao.size(); a++) {
                // Se o codigo for igual
                if (listaSituacao.get(a).getCodigo() == mPositivacaoPop.getColetaPositivacaoPop().getSituacao()) {
                    // Seta o spinner para a posicao atual
                    spnSituacao.setSelection(a);
                }
            }
        }

        // A photo path saved earlier is shown again in the image view.
        if (mPositivacaoPop.getColetaPositivacaoPop().getFoto() != null) {
            Util.mostraImagem(imgFoto, mPositivacaoPop.getColetaPositivacaoPop().getFoto());
        }


        lnNao.setVisibility(mPositivacaoPop.getColetaPositivacaoPop().getFlPresente() != null
                && mPositivacaoPop.getColetaPositivacaoPop().getFlPresente() == 0 ? View.VISIBLE : View.GONE);

        if (mPositivacaoPop.getColetaPositivacaoPop().getMotivo() != null) {
            // Percorro o array list
            for (int i = 0; i < listaMotivo.size(); i++) {
                // Se o codigo for igual
                if (listaMotivo.get(i).getCodigo() == mPositivacaoPop.getColetaPositivacaoPop().getMotivo()) {
                    // Seta o spinner para a posicao atual
                    spnMotivo.setSelection(i);
                }
            }
        }

        mAlertDialog.setTitle("Material: " + mPositivacaoPop.getDesPositivacaoPop());
    }


    /**
     * Shows the dialog with the class name as tag, then keeps b so it can be made clickable again
     * when the dialog closes.
     */
    public void show(FragmentManager fm, View b) {
        super.show(fm, getClass().getSimpleName());
        viewB = b;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The buttons exist only once the dialog is shown, so they are fetched here; replacing
        // their listeners stops the AlertDialog from dismissing on its own.
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnGravar.setOnClickListener(this);
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {

            if (view == btnGravar) {

                // When absent, the reason spinner must pass Util.validaSpinner; when present, the
                // situation spinner must pass instead. A failed check returns and leaves the
                // dialog open.
                if (!sPresente.isChecked() && !Util.validaSpinner(spnMotivo, getContext(), "MOTIVOPOP")) {
                    return;
                }

                if (sPresente.isChecked() && !Util.validaSpinner(spnSituacao, getContext(), "SITUACAOPOP")) {
                    return;
                }

                // A present material also needs a photo; the thrown exception is caught below and
                // handed to LogTrace, and nothing is saved.
                if (sPresente.isChecked()) {
                    if (mPositivacaoPop.getColetaPositivacaoPop().getFoto() == null) {
                        throw new RuntimeException(getResources().getString(R.string.foto_obrigatoria));
                    }
                }

                gravarOsDados(mPositivacaoPop);

                viewB.setClickable(true);

            } else if (view == imgFoto) {
                // The camera opens only if the BlackListAppUtil check passes; request code 1 here
                // is the one onActivityResult handles.
                if (new BlackListAppUtil(getContext()).validaBlackLIst()) {
                    nomeFoto = Util.retornaCameraCelStringFra(this, getContext(), "foto_positivacao", 1);
                } else {
                    return;
                }

            } else if (view == btnCancelar) {
                viewB.setClickable(true);
                mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), this.getClass(), e, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            getActivity();
            // Se pegou a imagem atraves da camera
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                File file = new File(nomeFoto);
                if (file.isFile()) {
                    mPositivacaoPop.getColetaPositivacaoPop().setFoto(nomeFoto);
                    Util.mostraImagem(imgFoto, nomeFoto);
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(getActivity(), this.getClass(), e, true);
        }
    }

    /**
     * Writes the controls into the model and saves it. Present gives flag 1 plus photo,
     * observation and situation, with reason null; absent gives flag 0 plus reason, with the
     * others null. onClick passes mPositivacaoPop, so parameter and field are the same object.
     */
    private void gravarOsDados(PositivacaoPop pPositivacaoPop) throws Exception {
        db = SqliteDataBaseHelper.openDB(getContext());
        try {
        // Cria o objeto de acesso ao bancod e dados
        ColetaPositivacaoPopDAOHelper objDB = new ColetaPositivacaoPopDAOHelper(db);

        // Both selections are read up front, but only the one matching the switch is stored.
        CodeData motivo = (CodeData) spnMotivo.getSelectedItem();
        CodeData situacao = (CodeData) spnSituacao.getSelectedItem();

        pPositivacaoPop.getColetaPositivacaoPop().setCodPesquisa(mPesquisa.getId());
        pPositivacaoPop.getColetaPositivacaoPop().setCodPositivacaoPop(mPositivacaoPop.getCodPositivacaoPoP());
        pPositivacaoPop.getColetaPositivacaoPop().setFlPresente(sPresente.isChecked() ? 1 : 0);
        pPositivacaoPop.getColetaPositivacaoPop().setFoto(sPresente.isChecked() ? mPositivacaoPop.getColetaPositivacaoPop().getFoto() : null);
        pPositivacaoPop.getColetaPositivacaoPop().setObservacao(sPresente.isChecked() ? edtObs.getText().toString() : null);
        pPositivacaoPop.getColetaPositivacaoPop().setMotivo(!sPresente.isChecked() ? motivo.getCodigo() : null);
        pPositivacaoPop.getColetaPositivacaoPop().setSituacao(sPresente.isChecked() ? situacao.getCodigo() : null);

        // Deleting first and then inserting replaces any row saved earlier for this item instead
        // of adding a second one.
        objDB.delete(pPositivacaoPop.getColetaPositivacaoPop());

        objDB.insert(pPositivacaoPop);

        // Status 2 is set on the item before the host activity is told to refresh.
        mPositivacaoPop.setStatusColeta(2);

        ((RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog();

        mAlertDialog.dismiss();

        viewB.setClickable(true);

        } finally {
            // finally closes db whether the save succeeds or throws.
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Only swaps which panel is visible; the stored values change only when Save runs.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (isChecked) {
                lnSim.setVisibility(View.VISIBLE);
                lnNao.setVisibility(View.GONE);
            } else {
                lnSim.setVisibility(View.GONE);
                lnNao.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), this.getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

}
