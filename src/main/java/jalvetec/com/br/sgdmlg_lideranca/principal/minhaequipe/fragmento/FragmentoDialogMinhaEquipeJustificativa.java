/*
 * Lets the user pick a justification reason and write a comment, with an optional gallery photo,
 * for a list of Efetividade records passed in the fragment arguments, and then send them. The
 * reasons come from the local SQLite database into a spinner. On Send, once validation passes, the
 * reason, comment and photo are copied onto every record, and a confirmation asks before
 * TaskJustificativa runs. The task reports back through onRetorno(boolean, MensagemJson). On
 * success each record is updated locally, the host activity is notified and the dialog closes; on
 * failure an alert is shown.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.JustificativaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackJustificativa;

public class FragmentoDialogMinhaEquipeJustificativa extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, OnCallBackJustificativa, AdapterView.OnItemSelectedListener {

    /**
     * Each method opens and closes its own connection in this field; iniciaControles reads it
     * while onActivityCreated holds it open.
     */
    private SQLiteDatabase db = null;

    private String TAG = "MINHA_EQUIPE_JUSTIFICATIVA";
    private View mView;

    private Spinner spnMotivo;
    private AdapterJustificativa mAdapter;
    private ArrayList<Justificativa> mLista;
    private EditText txtComentario;

    /**
     * Stays empty until onActivityResult resolves a picked image, and is copied onto every record
     * on send whether or not a photo was chosen.
     */
    private String mFotoJustificativa = "";

    private ImageView imgJustificativa;

    private AlertDialog mAlertDialog;


    private Button btnEnviar;
    private Button btnCancelar;
    /**
     * The view passed to show; it is made clickable again whenever the dialog closes through
     * Cancel, a successful send or the empty-list alert.
     */
    private View viewB;

    /**
     * Filled from the arguments, changed in place on Send, and written to the local database only
     * after a successful upload.
     */
    private ArrayList<Efetividade> mListaEfetividadeSelecionada;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both buttons get null listeners here, and their real handlers are attached in onShow, so
        // pressing Send does not close the dialog on its own and a failed validation keeps it
        // open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);

        builder.setPositiveButton(getResources().getString(R.string.enviar), null);

        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }


    @Override
    public void onRetorno(boolean status, MensagemJson mensagem) {
        // The callback can arrive after the fragment is detached; with no context there is no
        // database or UI to use, so the result is dropped.
        if (getContext() == null) {
            return;
        }
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            // Send is made clickable again whether the upload succeeded or failed.
            btnEnviar.setClickable(true);
            if (status) {
                EfetividadeDAOHelper helper = new EfetividadeDAOHelper(db);

                // The records already carry the justification fields set in onClick, so update
                // stores those values locally.
                for (Efetividade item : mListaEfetividadeSelecionada) {
                    helper.update(item);
                }
                // The host context must implement RetornoResultadoFragmentDialog; if it does not,
                // the cast throws, the catch below logs it and the dialog stays open.
                RetornoResultadoFragmentDialog activity = (RetornoResultadoFragmentDialog) getContext();
                activity.onFinishUserDialog();

                if (viewB != null) {
                    viewB.setClickable(true);
                }

                if (mAlertDialog != null) {
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                }

            } else {
                Alerta.show(getContext(), mensagem.getStatus(), mensagem.getDescricao().toString());
            }

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getContext().getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            Justificativa obj = (Justificativa) spnMotivo.getSelectedItem();
            // Hidden first so that switching to a reason without a photo hides the picker again;
            // it is shown only when getFlFoto is 1.
            imgJustificativa.setVisibility(View.GONE);

            if(obj.getFlFoto() == 1 ){
                    imgJustificativa.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            LogTrace.logCatch(view.getContext(), view.getClass(), e, true);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Implemented by the host activity, which is called after a successful send.
     */
    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }

    @Override
    public void onRetorno() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialogo_justificativa, container, false);
        // The support DialogFragment calls onCreateDialog before onCreateView, so mAlertDialog
        // already exists here and the inflated layout becomes its content.
        mAlertDialog.setView(mView);
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The connection stays open while iniciaControles loads the reasons, and the finally
            // block closes it even if loading throws.
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {

        spnMotivo = (Spinner) mView.findViewById(R.id.spnMotivo);
        spnMotivo.setOnItemSelectedListener(this);

        txtComentario = (EditText) mView.findViewById(R.id.coleta_txtComentario);

        imgJustificativa = (ImageView) mView.findViewById(R.id.imgjustificativa);
        imgJustificativa.setOnClickListener(this);


        JustificativaDAOHelper helper = new JustificativaDAOHelper(db);
        mLista = helper.selectColeta();

        mAdapter = new AdapterJustificativa(getContext(), mLista);
        spnMotivo.setAdapter(mAdapter);


        mListaEfetividadeSelecionada = new ArrayList<>();
        ArrayList<Efetividade> mListaEfetividadeTest;

        // The arguments hold a serialized ArrayList under "listaefetividade"; without arguments
        // the list stays empty and the error alert below fires.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mListaEfetividadeTest = (ArrayList<Efetividade>) bundle.getSerializable("listaefetividade");
            for (Efetividade item : mListaEfetividadeTest) {
                mListaEfetividadeSelecionada.add(item);
            }
        }


        // With no records there is nothing to justify, so an error is shown whose close button
        // re-enables viewB and dismisses this dialog.
        if (mListaEfetividadeSelecionada.size() <= 0) {
            Alerta.showErro(getContext(), getContext().getResources().getString(R.string.atencao), getContext().getResources().getString(R.string.minha_equipe_just_erro_lista), getContext().getResources().getString(R.string.fechar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (viewB != null) {
                        viewB.setClickable(true);
                    }

                    if (mAlertDialog != null) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                    }
                }
            });
        }


    }


    public void show(FragmentManager fm, View view) {

        try {
            // Allowing state loss lets the dialog be shown after the host has saved its state
            // without throwing; viewB is stored whatever the commit does.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, TAG);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            LogTrace.logCatch(getActivity(), getClass(), ex, true);
        }

        this.viewB = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // Dialog buttons exist only after the dialog is shown, so they are looked up here;
        // replacing their listeners stops the automatic dismiss.
        btnEnviar = (Button) mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnEnviar.setOnClickListener(this);

        btnCancelar = (Button) mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }


    @Override
    public void onClick(final View view) {
        try {
            db = SqliteDataBaseHelper.openDB(getContext());

            if (view == btnEnviar) {

                // Both checks must pass, the reason through validaSpinnerJustificativa and the
                // comment through validaEditText with 10; if either fails, nothing is changed and
                // the dialog stays open.
                if (Util.validaSpinnerJustificativa(spnMotivo, getContext(), "Tipo Justificativa")) {
                    if (Util.validaEditText(txtComentario, getContext(), 10)) {

                        Justificativa justificativa = (Justificativa) spnMotivo.getSelectedItem();

                        // The records are changed before the confirmation, so answering No leaves
                        // them changed in memory, and a later Send overwrites them.
                        for (Efetividade item : mListaEfetividadeSelecionada) {

                            item.setCodJustificativa(justificativa.getCodJustificativa());
                            item.setJustificativa(justificativa.getDesJustificativa());
                            item.setObservacaoJustificativa(txtComentario.getText().toString().trim());

                            item.setFotoJustificativa(Util.retonarNomeFoto(mFotoJustificativa));
                            item.setmFile(mFotoJustificativa);

                        }


                        Alerta.showT(getContext(), view.getContext().getResources().getString(R.string.minha_equipe_justificativa),
                                view.getResources().getString(R.string.minha_equipe_just_enviar), view.getResources().getString(R.string.sim),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The task gets this fragment as its callback, and the
                                            // result arrives in onRetorno(boolean, MensagemJson).
                                            TaskJustificativa task = new TaskJustificativa(FragmentoDialogMinhaEquipeJustificativa.this, mListaEfetividadeSelecionada);
                                            task.execute();

                                        } catch (Exception e) {
                                            LogTrace.logCatch(view.getContext(), view.getContext().getClass(), e, true);
                                        }
                                    }
                                },
                                view.getResources().getString(R.string.nao),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            LogTrace.logCatch(view.getContext(), view.getContext().getClass(), e, true);
                                        }
                                    }
                                }
                        );

                    }
                }

            } else {
                if (view == btnCancelar) {

                    // Cancel closes the dialog and re-enables viewB; the return skips the image
                    // check below.
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }

                    if (viewB != null) {
                        viewB.setClickable(true);
                    }

                    return;
                }

                if (view.getId() == R.id.imgjustificativa) {
                    // Request code 1 must match the check in onActivityResult for the picked image
                    // to be used.
                    Util.abrirGaleriaJustificativa(this, 1);
                }


            }

        } catch (Exception ex) {
            LogTrace.logCatch(view.getContext(), view.getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            getActivity();

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    // The path is stored even when it is not a regular file, and the preview is
                    // drawn only when isFile confirms one.
                    mFotoJustificativa = Util.retornaPathImage(data.getData(), getContext());

                    File imgFile = new File(mFotoJustificativa);

                    if (imgFile.isFile()) {
                        Util.mostraImagem(imgJustificativa, mFotoJustificativa);
                    }
                }
            }
        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getContext().getClass(), ex, true);
        }
    }

}
