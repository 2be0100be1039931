/*
 * Collects a new service ticket (department, type, optional network/store/product, description and
 * one attachment), sends it through TaskEnviarChamado and stores the server's reply in SQLite.
 * show() adds the fragment. onCreateDialog builds the AlertDialog, onCreateView puts the inflated
 * form into it, and onActivityCreated fills the spinners from the database. onShow then routes
 * both dialog buttons to onClick, which validates, builds the ticket and asks for confirmation.
 * The task reports back through the onRetorno overloads, which either show an error or save the
 * ticket and hand it to the hosting activity. The db field is shared by every handler, and each
 * one opens it and closes it in its own finally block.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.fragmento;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterDepartamento;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterRedeLojaLoja;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterRedeLojaRede;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterTipoAtendimento;
import jalvetec.com.br.sgdmlg_lideranca.dao.AtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.DepartamentoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RedeLojaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarChamado;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Support;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackChamado;

/**
 * Dialogo para abertura de um novo chamado de atendimento.
 */
public class FragmentoDialogAtendimentoChamado extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemSelectedListener, OnCallbackChamado {


    /**
     * Adapters for the four spinners, each bound to the matching list below.
     */
    private AdapterDepartamento mAdapterDepartamento;
    private AdapterTipoAtendimento mAdapterTipoAtendimento;
    private AdapterRedeLojaRede mAdapterRede;
    private AdapterRedeLojaLoja mAdapterLoja;


    /**
     * Each list holds a placeholder with code 0 at index 0. The lists are cleared and refilled in
     * place, and their adapters are then notified, so every adapter keeps pointing at the same
     * list object; assigning a new list here would leave the spinner showing stale data.
     */
    private ArrayList<Departamento> mListaDepartamento;
    private ArrayList<Departamento> mListaTipoDepartamento;
    private ArrayList<RedeLoja> mListaRede;
    private ArrayList<RedeLoja> mListaLoja;


    private ImageView imgAttach;
    private TextView txtNomeArquivo;
    private Spinner spnDepartamento;
    private Spinner spnTipoAtendimento;
    private Spinner spnRede;
    private Spinner spnLoja;

    /**
     * Its visibility acts as the flag for whether network, store and product are validated and
     * sent; onItemSelected shows it only for department code 4.
     */
    private LinearLayout lnRedeLojaProduto;
    private EditText edtProduto;
    private EditText edtDescricao;

    /**
     * Created in onCreateDialog. onCreateView, iniciaControles and onShow all use it, so it must
     * exist before the view is inflated.
     */
    private AlertDialog mAlertDialog;
    /**
     * Opened at the start and closed in the finally block of each handler, so it is only valid
     * inside a single call.
     */
    private SQLiteDatabase db = null;
    private Button btnCancelar;
    private Button btnGravar;

    private View mView;
    /**
     * The view handed to show(); the cancel button makes it clickable again.
     */
    private View mViewB;

    /**
     * Path of the chosen attachment, or "" when there is none. An empty value makes the attach
     * icon open the file picker instead of the delete/view prompt.
     */
    private String mAnexo = "";

    /**
     * Used as the fragment tag when show() adds this dialog.
     */
    private String TAG = "ATENDIMENTO_CHAMADO_ADD";

    /**
     * The hosting activity must implement this; onRetorno casts getActivity() to it, and a failed
     * cast lands in that method's catch and is logged.
     */
    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog(AtendimentoChamado atendimento);
    }


    /**
     * Built by the save button, then replaced by the server's copy in onRetorno.
     */
    private AtendimentoChamado mAtendimento;
    private Login mLogin;

    public FragmentoDialogAtendimentoChamado() {
        // Empty constructor required for DialogFragment
    }


    /**
     * Error path from the send task: the returned text is shown in an alert under the "atencao"
     * title, and the ticket dialog stays open so the user can try again.
     */
    @Override
    public void onRetorno(boolean isQuery, final String retorno) {

        Alerta.show(getContext(), getContext().getResources().getString(R.string.atencao), retorno);

    }

    /**
     * Success path from the send task. It saves the server's ticket and details, passes the ticket
     * to the activity, then closes the dialog. If any step throws, the later steps are skipped,
     * the dialog stays open and the database is still closed in finally.
     */
    @Override
    public void onRetorno(AtendimentoChamado atendimento) {

        try {


            // The server's object replaces the locally built one, so the stored row and the
            // activity both get the server's values.
            mAtendimento = atendimento;
            //SALVA NO BANCO DE DADOS

            db = SqliteDataBaseHelper.openDB(getContext());
            AtendimentoChamadoDAOHelper mAtendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);
            // The ticket header is inserted before its detail rows.
            mAtendimentoChamadoDAOHelper.insert(mAtendimento);
            /**
             * insiro a lista recuperado do servidor
             */
            mAtendimentoChamadoDAOHelper.inserir(mAtendimento.getmListaDetalhe());

            // Return input text to activity
            FragmentoDialogAtendimentoChamado.RetornoResultadoFragmentDialog activity = (FragmentoDialogAtendimentoChamado.RetornoResultadoFragmentDialog) getActivity();

            // The activity is notified before the dialog is dismissed.
            activity.onFinishUserDialog(mAtendimento);
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }

        } catch (Exception ex) {

            LogTrace.logCatch(getContext(), getContext().getClass(), ex, true);

        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }


    /**
     * Both buttons get null listeners on purpose; their real handlers are attached in onShow once
     * the buttons exist.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);

        builder.setPositiveButton(getResources().getString(R.string.salvar),
                null);
        // Create the AlertDialog object and return it
        mAlertDialog = builder.create();
        // Routes the show event to onShow, where the buttons are rewired.
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the view goes into the AlertDialog through
        // setView, not into the container.
        mView = inflater.inflate(R.layout.fragmento_dialogo_atendimento_chamado, container, false);


        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The spinner data is loaded here, after the view is inflated, because iniciaControles
        // looks up controls in mView.
        super.onActivityCreated(savedInstanceState);

        try {

            //abre o banco de dados para carregar os spinners
            db = SqliteDataBaseHelper.openDB(getContext());
            // iniciaControles passes the db field to the DAO helpers, so it must run between the
            // open and the close.
            iniciaControles();

        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Binds the controls, seeds every list with its placeholder and loads departments and networks
     * from the database. The type and store lists keep only their placeholder until onItemSelected
     * fills them for the chosen department or network. Throws if mView or db is not ready.
     */
    private void iniciaControles() throws Exception {

        lnRedeLojaProduto = (LinearLayout) mView.findViewById(R.id.lnredelojaproduto);

        spnDepartamento = (Spinner) mView.findViewById(R.id.spndepartamento);
        // Only the department and network spinners get this listener; type and store choices need
        // no follow-up loading.
        spnDepartamento.setOnItemSelectedListener(this);

        spnTipoAtendimento = (Spinner) mView.findViewById(R.id.spntipoatendimento);

        spnRede = (Spinner) mView.findViewById(R.id.spnrede);
        spnRede.setOnItemSelectedListener(this);

        spnLoja = (Spinner) mView.findViewById(R.id.spnloja);
        edtProduto = (EditText) mView.findViewById(R.id.edtproduto);

        edtDescricao = (EditText) mView.findViewById(R.id.edtdescricao);
        imgAttach = (ImageView) mView.findViewById(R.id.imgattach);
        imgAttach.setOnClickListener(this);
        txtNomeArquivo = (TextView) mView.findViewById(R.id.txtnomearquivo);

        mListaDepartamento = new ArrayList<>();
        mListaDepartamento.add(selecioneDepartamento());

        mListaTipoDepartamento = new ArrayList<>();
        mListaTipoDepartamento.add(selecioneTipoAtendimento());

        mListaRede = new ArrayList<>();
        mListaRede.add(selecioneRede());

        mListaLoja = new ArrayList<>();
        mListaLoja.add(selecioneLoja());

        DepartamentoDAOHelper mDepartamentoDAOHelper = new DepartamentoDAOHelper(db);
        // Departments are appended after the placeholder, so position 0 is always the placeholder.
        mListaDepartamento.addAll(mDepartamentoDAOHelper.select());
        mAdapterDepartamento = new AdapterDepartamento(getContext(), mListaDepartamento);
        spnDepartamento.setAdapter(mAdapterDepartamento);

        mAdapterTipoAtendimento = new AdapterTipoAtendimento(getContext(), mListaTipoDepartamento);
        spnTipoAtendimento.setAdapter(mAdapterTipoAtendimento);

        RedeLojaDAOHelper mRedeLojaDAOHelper = new RedeLojaDAOHelper(db);
        mListaRede.addAll(mRedeLojaDAOHelper.select());

        mAdapterRede = new AdapterRedeLojaRede(getContext(), mListaRede);
        spnRede.setAdapter(mAdapterRede);

        mAdapterLoja = new AdapterRedeLojaLoja(getContext(), mListaLoja);
        spnLoja.setAdapter(mAdapterLoja);

        // The title is set here, after the view exists, and not in the builder.
        mAlertDialog.setTitle(getContext().getResources().getString(R.string.chamado));


    }


    /**
     * Schedules this fragment to be added with commitAllowingStateLoss, which does not throw when
     * the activity's state is already saved. Any IllegalStateException is logged. mViewB is
     * assigned even if adding fails.
     */
    public void show(FragmentManager manager, View viewB) {

        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, TAG);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            LogTrace.logCatch(getActivity(), getClass(), exception, true);
        }
        mViewB = viewB;

    }

    /**
     * The buttons only exist once the dialog is shown. Replacing their listeners keeps the
     * AlertDialog from closing itself on a click, so onClick decides when to dismiss, for example
     * only after the user confirms.
     */
    @Override
    public void onShow(DialogInterface dialog) {

        Support.ajustaAlertDialog(mAlertDialog);

        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnGravar.setOnClickListener(this);

        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    /**
     * Handles save, cancel and attachment taps by comparing the clicked view with the stored
     * controls. Every tap opens db and closes it in finally, and any exception is logged without
     * closing the dialog.
     */
    @Override
    public void onClick(View view) {

        try {
            db = SqliteDataBaseHelper.openDB(getContext());

            if (view == btnGravar) {

                // rede e loja so sao validadas quando o bloco esta visivel
                if (Util.validaSpinnerDepartamento(spnDepartamento, getContext(), "DEPARTAMENTO") &&
                        Util.validaSpinnerDepartamento(spnTipoAtendimento, getContext(), "TIPO ATENDIMENTO") &&
                        (lnRedeLojaProduto.getVisibility() != View.VISIBLE || Util.validaSpinnerRedeLojaRede(spnRede, getContext(), "Rede") && Util.validaSpinnerRedeLojaLoja(spnLoja, getContext(), "Loja")) &&
                        Util.validaEditText(edtDescricao, getContext(), 10)) {


                    // The ticket and its detail take the person code and name from the logged-in
                    // user.
                    Login login = new Login().init(getContext());


                    Departamento mDepartamento = (Departamento) spnDepartamento.getSelectedItem();
                    Departamento mTipoAtendimento = (Departamento) spnTipoAtendimento.getSelectedItem();
                    // Read even when the network/store block is hidden; it is only dereferenced
                    // below when the block is visible.
                    RedeLoja mRedeLoja = (RedeLoja) spnLoja.getSelectedItem();


                    // The code is the current time as 14 digits (yyyyMMddHHmmss), so it fits in a
                    // long and is unique only to the second. With HH the hour runs 0 to 23, so
                    // midnight is written as 00.
                    Long codAtendimento = Long.parseLong(String.valueOf(Util.retornaDataFormat("yyyyMMddHHmmss")));
                    String dataAtual = Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss");

                    mAtendimento = new AtendimentoChamado();
                    mAtendimento.setCodAtendimento(codAtendimento);
                    mAtendimento.setCodPessoa(login.getCodPessoa());
                    mAtendimento.setData(dataAtual);
                    mAtendimento.setCodDepartamento(mDepartamento.getCodDepartamento());
                    mAtendimento.setCodTipoAtendimento(mTipoAtendimento.getCodTipoAtendimento());
                    // The regex removes each pair of consecutive slashes, so "a//b" becomes "ab"
                    // and "a///b" becomes "a/b".
                    mAtendimento.setPrimeiroComentario(edtDescricao.getText().toString().replaceAll("/\\/", ""));
                    // With the block hidden, the store code is 0 and the product is "" whatever
                    // the spinners hold.
                    mAtendimento.setCodLoja(lnRedeLojaProduto.getVisibility() == View.VISIBLE ? mRedeLoja.getCodLoja().intValue() : 0);
                    mAtendimento.setDesProduto(lnRedeLojaProduto.getVisibility() == View.VISIBLE ? edtProduto.getText().toString() : "");
                    // A new ticket starts with status 0 and no unread count.
                    mAtendimento.setFlStatus(0);
                    mAtendimento.setQtdFlNaoLida(0);


                    AtendimentoChamadoDetalhe detalhe = new AtendimentoChamadoDetalhe();

                    // The detail code is the ticket code plus 2, e.g. 12345678901234 gives
                    // 12345678901236.
                    detalhe.setCodAtendimentoDetalhe(codAtendimento + 2L);
                    detalhe.setCodAtendimento(codAtendimento);
                    detalhe.setData(dataAtual);
                    detalhe.setDescricao(edtDescricao.getText().toString().replaceAll("/\\/", ""));
                    detalhe.setAnexo(mAnexo);
                    // The type is the text after the last dot: "/pasta/foto.jpg" gives "jpg". With
                    // no attachment, "".split returns [""], so the type is "".
                    String[] parteAnexo = mAnexo.split("\\.");
                    detalhe.setTipoAnexo(parteAnexo[parteAnexo.length - 1]);
                    detalhe.setDataAnexo(Util.retornaDataFoto(mAnexo, getContext()));
                    detalhe.setCodPessoa(login.getCodPessoa());
                    detalhe.setNomPessoa(login.getNomPessoa());
                    detalhe.setFlLido(0);

                    // The ticket carries exactly one detail: the opening description with its
                    // attachment.
                    mAtendimento.setmListaDetalhe(new ArrayList<AtendimentoChamadoDetalhe>());
                    if (mAtendimento.getmListaDetalhe() != null) {
                        mAtendimento.getmListaDetalhe().clear();
                    }
                    mAtendimento.getmListaDetalhe().add(detalhe);


                    // Nothing is sent until the user confirms. "Sim" starts the send task; "Nao"
                    // closes only this confirmation, and the filled form stays open.
                    Alerta.show(getContext(),
                            getContext().getResources().getString(R.string.chamado),
                            getContext().getResources().getString(R.string.abrir_chamado),
                            getContext().getResources().getString(R.string.sim),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        // This fragment is passed as the callback, so the result
                                        // comes back through one of the onRetorno overloads.
                                        new TaskEnviarChamado(getContext(), mAtendimento, FragmentoDialogAtendimentoChamado.this).execute();
                                    } catch (Exception ex) {
                                        LogTrace.logCatch(getContext(), getClass(), ex, true);
                                    }
                                }
                            },
                            getContext().getResources().getString(R.string.nao),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                }
            } else if (view == btnCancelar) {

                // Re-enables the caller's view before the dialog closes.
                if (mViewB != null) {
                    mViewB.setClickable(true);
                }

                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }

            } else if (view == imgAttach) {
                BlackListAppUtil mBlackListAppUtil = new BlackListAppUtil(getContext());

                // The attachment actions run only when validaBlackLIst returns true.
                if (mBlackListAppUtil.validaBlackLIst()) {
                    // With no attachment, the picker opens with request code 1, which
                    // onActivityResult checks.
                    if (mAnexo == null || mAnexo.length() <= 0) {
                        SupportImagem.abrirDiretorioArquivo(this, 1);
                    } else {
                        final File mFile = new File(mAnexo);

                        // The stored path must still point at a file; otherwise the
                        // RuntimeException is logged by the outer catch.
                        if (!mFile.isFile()) {
                            throw new RuntimeException(getContext().getResources().getString(R.string.nao_e_arquivo));
                        }

                        // Comparing constant states tells whether the icon is still the default
                        // paperclip; the prompt appears only when a custom icon is shown and the
                        // name passes contains().
                        if (!imgAttach.getDrawable().getConstantState().equals(getContext().getResources().getDrawable(R.drawable.ic_attach_preto).getConstantState()) && contains(Util.retonarNomeFoto(new File(mAnexo).getName()))) {
                            // Documents and PDFs only offer delete; any other accepted file, such
                            // as an image, also offers a view option.
                            if (mFile.getName().contains(".doc") || mFile.getName().contains(".docx") || mFile.getName().contains(".xls") || mFile.getName().contains(".xlsx") || mFile.getName().contains(".pdf")) {
                                Alerta.show(getContext(),
                                        getContext().getResources().getString(R.string.excluir),
                                        getContext().getResources().getString(R.string.msg_deseja_excluir),
                                        getContext().getResources().getString(R.string.excluir),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Resets the path, icon and name to the
                                                // no-attachment state, so the next tap opens the
                                                // picker again.
                                                mAnexo = "";
                                                imgAttach.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_attach_preto));
                                                txtNomeArquivo.setText("");
                                            }
                                        },
                                        getContext().getResources().getString(R.string.cancelar),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            } else {
                                Alerta.show(getContext(),
                                        getContext().getResources().getString(R.string.excluir_visualizar),
                                        getContext().getResources().getString(R.string.oq_deseja),
                                        getContext().getResources().getString(R.string.excluir),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same reset as the document branch.
                                                mAnexo = "";
                                                imgAttach.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_attach_preto));
                                                txtNomeArquivo.setText("");
                                            }
                                        },
                                        getContext().getResources().getString(R.string.visualizar),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                try {

                                                    // The file is passed with 640 and 480 to
                                                    // ajustOrientation, and the result is shown in the
                                                    // gallery.
                                                    Util.showImageGallery(getContext(), SupportImagem.ajustOrientation(mFile, 640, 480));

                                                } catch (Exception e) {

                                                    LogTrace.logCatch(getContext(), getClass(), e, true);
                                                }
                                            }
                                        },
                                        getContext().getResources().getString(R.string.cancelar),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Placeholder at position 0 of the department spinner. Its code 0 never equals 4, so choosing
     * it hides the network/store block.
     */
    public Departamento selecioneDepartamento() {

        Departamento mDepartamento = new Departamento();
        mDepartamento.setCodDepartamento(0);
        mDepartamento.setDesDepartamento("SELECIONE");
        return mDepartamento;
    }

    /**
     * The type spinner holds Departamento objects; onClick reads getCodTipoAtendimento from the
     * selected one.
     */
    public Departamento selecioneTipoAtendimento() {

        Departamento mDepartamento = new Departamento();
        mDepartamento.setCodTipoAtendimento(0);
        mDepartamento.setDesTipoDepartamento("SELECIONE");
        return mDepartamento;
    }

    /**
     * Placeholder for the network spinner, with network code 0.
     */
    private RedeLoja selecioneRede() {
        RedeLoja mRedeLoja = new RedeLoja();
        mRedeLoja.setCodRede(0);
        mRedeLoja.setDesRede("SELECIONE A REDE");
        return mRedeLoja;
    }

    /**
     * Placeholder for the store spinner, with store code 0.
     */
    private RedeLoja selecioneLoja() {
        RedeLoja mRedeLoja = new RedeLoja();
        mRedeLoja.setCodLoja(0);
        mRedeLoja.setNomeLoja("SELECIONE A LOJA");
        return mRedeLoja;
    }


    /**
     * Reacts to department and network choices by reloading the dependent spinner from the
     * database. The spinner's initial position 0 also reaches this method, so types are first
     * loaded for department code 0 and the block starts hidden.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {

            db = SqliteDataBaseHelper.openDB(getContext());

            if (parent.equals(spnDepartamento)) {

                DepartamentoDAOHelper mDepartamentoDAOHelper = new DepartamentoDAOHelper(db);
                Departamento mDepartamento = (Departamento) spnDepartamento.getSelectedItem();

                // The list is refilled in place so mAdapterTipoAtendimento still points at it.
                if (mListaTipoDepartamento != null) {
                    mListaTipoDepartamento.clear();
                }
                mListaTipoDepartamento.add(selecioneTipoAtendimento());
                // Loads only the types that belong to the chosen department's code.
                mListaTipoDepartamento.addAll(mDepartamentoDAOHelper.select(mDepartamento.getCodDepartamento()));
                // Resets the type choice to the placeholder, so a type from the previous
                // department cannot be saved.
                spnTipoAtendimento.setSelection(0);
                mAdapterTipoAtendimento.notifyDataSetChanged();

                // Department code 4 is the only one that shows network, store and product, e.g.
                // choosing code 4 shows the block, while code 2 hides it and saves store 0 with an
                // empty product.
                if (mDepartamento.getCodDepartamento().intValue() == 4) {
                    lnRedeLojaProduto.setVisibility(View.VISIBLE);
                } else {
                    lnRedeLojaProduto.setVisibility(View.GONE);
                }
            } else if (parent.equals(spnRede)) {

                RedeLoja mRedeLoja = (RedeLoja) spnRede.getSelectedItem();
                RedeLojaDAOHelper mRedeLojaDAOHelper = new RedeLojaDAOHelper(db);
                if (mListaLoja != null) {
                    mListaLoja.clear();
                }
                mListaLoja.add(selecioneLoja());
                // Loads the stores of the chosen network after the placeholder; choosing the
                // network placeholder loads stores for code 0.
                mListaLoja.addAll(mRedeLojaDAOHelper.select(mRedeLoja.getCodRede()));
                mAdapterLoja.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {

            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Handles only the picker opened with request code 1 that returned RESULT_OK; a cancelled
     * picker leaves mAnexo as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // The path is stored before it is checked, so each failing branch below has to
                    // clear it again.
                    mAnexo = Util.retornaPathImage(data.getData(), getContext());
                    File file = new File(mAnexo);
                    if (file.isFile()) {
                        if (contains(file.getName())) {
                            // The checks run in order: ".doc" also matches ".docx" and gets the
                            // Word icon, then spreadsheets, then PDF, and any other accepted file
                            // is shown as an image preview.
                            if (file.getName().contains(".doc") || file.getName().contains(".docx")) {
                                Util.mostraImagemDrawable(imgAttach, getContext().getResources().getDrawable(R.drawable.ic_word));
                            } else if (file.getName().contains(".xls") || file.getName().contains(".xlsx")) {
                                Util.mostraImagemDrawable(imgAttach, getContext().getResources().getDrawable(R.drawable.ic_excel));
                            } else if (file.getName().contains(".pdf")) {
                                Util.mostraImagemDrawable(imgAttach, getResources().getDrawable(R.drawable.ic_pdf));
                            } else {
                                Util.mostraImagem(imgAttach, mAnexo);
                            }
                            // Shows the file name next to the icon.
                            txtNomeArquivo.setText(file.getName());
                        } else {
                            Alerta.show(getContext(),
                                    getContext().getResources().getString(R.string.atencao),
                                    getContext().getResources().getString(R.string.arquivo_formato));
                            // A rejected format is cleared, so a later save sends no attachment.
                            mAnexo = "";
                            imgAttach.setClickable(true);

                        }
                    } else {

                        // Thrown so the catch below logs it; mAnexo is cleared in this case.
                        mAnexo = "";
                        throw new RuntimeException(getContext().getResources().getString(R.string.nao_e_arquivo));
                    }
                } catch (Exception ex) {
                    LogTrace.logCatch(getContext(), getClass(), ex, true);
                }
            }
        }
    }

    /**
     * Returns true when the name contains any listed extension anywhere, not only at the end, and
     * the test is case-sensitive: "nota.pdf.txt" is accepted, while "FOTO.JPG" is not. A null
     * argument throws a NullPointerException.
     */
    public boolean contains(String u) throws Exception {
        String[] formatoDocumento = new String[]{".docx", ".doc", ".xlsx", ".xls", ".jpeg", ".jpg", ".png", ".pdf"};
        boolean extensaoReconhecida = false;
        for (int i = 0; i < formatoDocumento.length; i++) {
            if (u.toString().contains(formatoDocumento[i])) {
                extensaoReconhecida = true;
                break;
            }
        }
        return extensaoReconhecida;
    }
}
