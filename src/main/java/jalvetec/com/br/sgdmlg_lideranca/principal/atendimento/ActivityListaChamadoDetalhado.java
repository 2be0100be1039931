/*
 * Shows the message thread of one support request, passed in the intent bundle as an
 * AtendimentoChamado, and lets the user write and send a new message with an optional attachment.
 * Task reads the stored details from SQLite in the background into mLista, which is the list
 * handed to the RecyclerView adapter, then calls onRetorno(boolean, String), which marks the
 * thread as read both locally and through TaskAtendimentoLido. Sending builds a request holding
 * one new detail and, after confirmation, passes it to TaskEnviarChamado. The other callback,
 * onRetorno(AtendimentoChamado), stores the details it receives and appends them to the list. The
 * attach button either opens a file picker, whose result arrives in onActivityResult under request
 * code 1, or offers to remove or preview the attachment held in mAnexo.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.atendimento;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.AtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleListaChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.servico.broadcast.BroadCastReceived;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskAtendimentoLido;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarChamado;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskNotificationAtendimento;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackChamado;

/**
 * Implements OnCallbackChamado so that Task, and any other code given this activity as the
 * callback, can report back through the two onRetorno overloads.
 */
public class ActivityListaChamadoDetalhado extends AppCompatActivity implements View.OnClickListener, OnCallbackChamado {

    private ProgressWheel loading;
    public TextView txtNotFound;
    private ImageView imgAttach;
    private ImageView imgSend;
    private EditText edtMensagem;

    private Toolbar toolbar;
    private BroadcastReceiver mReceiver;
    /**
     * Action name the BroadCastReceived instance is registered for in iniciaControles. Other code
     * broadcasting this action reaches that receiver while the activity is alive.
     */
    public static final String mBroadCastString = "NOTIFICACAO";
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecycleListaChamadoDetalhe mRecycle;

    /**
     * Backing list for mRecycle. Task clears it and refills it, and onRetorno(AtendimentoChamado)
     * appends to it, so it must stay the same object the adapter was built with.
     */
    private ArrayList<AtendimentoChamadoDetalhe> mLista;
    /**
     * Shared by onCreate and both onRetorno methods. Each of them opens the connection and closes
     * it again in its own finally block.
     */
    private SQLiteDatabase db = null;
    /**
     * The thread being shown, read from the bundle. Every load, read-mark and send uses its
     * getCodAtendimento().
     */
    private AtendimentoChamado mAtendimentoChamado;
    private Login mLogin;
    /**
     * Path of the chosen attachment, or "" when there is none. The attach click decides between
     * picker and remove/preview on whether this is empty, and a send copies it into the detail.
     */
    private String mAnexo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The connection opened here is closed in the finally block before Task runs. Task opens
        // its own connection on the background thread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_chamado_detalhe);
        try {
            db = SqliteDataBaseHelper.openDB(this);
            // If this throws, for example because the bundle is missing, the catch logs the error
            // and the two tasks below never start.
            iniciaControles();
            new Task(this).execute();
            // Asks the server for newer messages; TaskAtendimento then reloads this thread through
            // BroadCastReceived.
            new TaskNotificationAtendimento(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, this.getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Binds the views, sets up the list and adapter for the logged-in person, registers the
     * broadcast receiver and reads the thread from the bundle. The receiver is registered before
     * the bundle is checked, so a missing bundle still leaves it registered, and onDestroy
     * unregisters it.
     */
    private void iniciaControles() throws Exception {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.nome_app));
        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);
        imgAttach = (ImageView) findViewById(R.id.imgattach);
        imgAttach.setOnClickListener(this);
        imgSend = (ImageView) findViewById(R.id.imgsend);
        imgSend.setOnClickListener(this);
        edtMensagem = (EditText) findViewById(R.id.edtmensagem);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mLogin = new Login().init(this);
        mLista = new ArrayList<>();
        // The adapter gets the current person's code, together with the same mLista instance that
        // the tasks later fill.
        mRecycle = new RecycleListaChamadoDetalhe(this, mLista, mLogin.getCodPessoa());
        recyclerView.setAdapter(mRecycle);


        //region BroadCast
        mReceiver = new BroadCastReceived();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(mBroadCastString);
        registerReceiver(mReceiver, mFilter);
        //endregion

        //region setBundle
        Bundle b = getIntent().getBundleExtra("bundle");
        // A missing "bundle" extra is treated as fatal. The thrown exception leaves onCreate's try
        // block, so no data is loaded.
        if (b == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }
        mAtendimentoChamado = (AtendimentoChamado) b.getSerializable("atendimento");
        // A null "atendimento" value only makes the toolbar read ERRO. Task then fails on
        // getCodAtendimento inside doInBackground, and its catch turns that failure into the
        // message shown by onRetorno.
        toolbar.setTitle(mAtendimentoChamado != null ? mAtendimentoChamado.getDesDepartamento() : "ERRO");
        toolbar.setSubtitle(mAtendimentoChamado != null ? mAtendimentoChamado.getDesTipoDepartamento() : "ERRO");
        //endregion

        this.setSupportActionBar(this.toolbar);
    }

    /**
     * Hides the empty-state text while loading. onRetorno decides again afterwards whether it
     * should be shown.
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Reloads the whole thread from SQLite. onPreExecute empties the list, doInBackground selects
     * the rows, and onPostExecute shows them and reports through the callback. An AsyncTask
     * instance can run only once, so each reload needs a new Task, as carregaTask creates.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        public SQLiteDatabase db = null;
        private OnCallbackChamado callback;
        private String mMensagem = "";
        private ArrayList<AtendimentoChamadoDetalhe> mListaTask;

        /**
         * Runs on the calling thread and shows the spinner at once. The context must implement
         * OnCallbackChamado, or the cast below throws.
         */
        public Task(Context context) {
            this.context = context;
            showLoading();
            callback = (OnCallbackChamado) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the shown rows on the UI thread before the background query, so a reload
            // replaces the list instead of appending duplicates.
            if (mLista != null) {
                mLista.clear();
                mRecycle.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                AtendimentoChamadoDAOHelper atendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);
                mListaTask = atendimentoChamadoDAOHelper.select(mAtendimentoChamado.getCodAtendimento());
                return !mListaTask.isEmpty();

            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, this.getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // A null mListaTask means the query failed, so nothing is added. An empty result adds
            // nothing either.
            if (mListaTask != null) {
                mLista.addAll(mListaTask);
                mRecycle.notifyDataSetChanged();
            }
            hideLoading();
            // mMensagem starts as "", so the callback always gets a non-null string. It is empty
            // unless the query failed.
            callback.onRetorno((boolean) b, mMensagem);
        }
    }

    @Override
    public void onRetorno(boolean b, String e) {
        try {
            db = SqliteDataBaseHelper.openDB(this);
            txtNotFound.setVisibility(View.VISIBLE);
            if (b) {
                txtNotFound.setVisibility(View.GONE);
            }

            if (e.length() > 0) {
                Alerta.show(this, getResources().getString(R.string.atencao), e);
            }

            if (mLista.size() > 0) {
                txtNotFound.setVisibility(View.GONE);
                // Scrolls toward the end so that the newest message is visible.
                recyclerView.smoothScrollToPosition(mLista.size());
            }

            //ATUALIZA O CAMPO FL LIDO.
            AtendimentoChamadoDAOHelper atendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);
            atendimentoChamadoDAOHelper.updateLido(mAtendimentoChamado.getCodAtendimento(), mLogin.getCodPessoa());


            //ENVIA PARA API ATUALIZA FL LIDO
            new TaskAtendimentoLido(this, mAtendimentoChamado.getCodAtendimento()).execute(mLogin.getCodPessoa());

            mRecycle.notifyDataSetChanged();
        } catch (Exception eExcept) {
            LogTrace.logCatch(this, this.getClass(), eExcept, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onRetorno(AtendimentoChamado atendimentoChamado) {
        try {
            db = SqliteDataBaseHelper.openDB(this);
            //GRAVA OS DETALHES NO DB E ACRESCENTA NA LISTA EM MEMORIA.
            AtendimentoChamadoDAOHelper atendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);
            atendimentoChamadoDAOHelper.inserir(atendimentoChamado.getmListaDetalhe());

            mLista.addAll(atendimentoChamado.getmListaDetalhe());
            if (mLista.size() > 0) {
                recyclerView.smoothScrollToPosition(mLista.size());
            }
            mAnexo = "";
            edtMensagem.setText("");
            imgAttach.setImageDrawable(getResources().getDrawable(R.drawable.ic_attach_preto));
            mRecycle.notifyDataSetChanged();
        } catch (Exception e) {
            LogTrace.logCatch(this, this.getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onClick(View v) {

        try {
            if (v == imgSend) {

                // Stops here when Util.validaEditText rejects the text. The message is never built
                // or sent in that case.
                if (!Util.validaEditText(edtMensagem, this, 10)) {
                    return;
                }

                Login mLogin = new Login().init(this);
                // The code is the current time as 14 digits (year, month, day, hour, minute,
                // second), which fits easily in a long. Two messages created within the same
                // second get the same code. HH counts hours 0-23, so just after midnight the hour
                // digits read 00.
                Long mCodAtendimentoDetalhe = Long.parseLong(String.valueOf(Util.retornaDataFormat("yyyyMMddHHmmss")));
                final String mData = Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss");

                //region MONTA CHAMADO
                final AtendimentoChamado atendimentoChamado = new AtendimentoChamado();

                atendimentoChamado.setCodAtendimento(mAtendimentoChamado.getCodAtendimento());
                atendimentoChamado.setCodPessoa(mAtendimentoChamado.getCodPessoa());
                atendimentoChamado.setData(mAtendimentoChamado.getData());
                atendimentoChamado.setCodDepartamento(mAtendimentoChamado.getCodDepartamento());
                atendimentoChamado.setCodTipoAtendimento(mAtendimentoChamado.getCodTipoAtendimento());
                atendimentoChamado.setFlStatus(mAtendimentoChamado.getFlStatus());
                atendimentoChamado.setQtdFlNaoLida(0);

                //region ATENDIMENTO DETALHE
                AtendimentoChamadoDetalhe atendimentoChamadoDetalhe = new AtendimentoChamadoDetalhe();

                atendimentoChamadoDetalhe.setCodAtendimentoDetalhe(mCodAtendimentoDetalhe);
                atendimentoChamadoDetalhe.setCodAtendimento(mAtendimentoChamado.getCodAtendimento());
                atendimentoChamadoDetalhe.setData(mData);
                atendimentoChamadoDetalhe.setDescricao(edtMensagem.getText().toString());
                atendimentoChamadoDetalhe.setAnexo(mAnexo);
                // The attachment type is the text after the last dot. For example
                // "/sdcard/foto.jpg" splits into "/sdcard/foto" and "jpg", giving "jpg". With no
                // attachment, "".split returns one empty string, so the type is "". A path with no
                // dot gives the whole path as the type.
                String[] mTipo = mAnexo.split("\\.");
                atendimentoChamadoDetalhe.setTipoAnexo(mTipo[mTipo.length - 1]);
                atendimentoChamadoDetalhe.setDataAnexo(Util.retornaDataFoto(mAnexo, this));
                // The author fields come from the logged-in person, not from the thread, so the
                // adapter can tell the user's own messages apart.
                atendimentoChamadoDetalhe.setCodPessoa(mLogin.getCodPessoa());
                atendimentoChamadoDetalhe.setNomPessoa(mLogin.getNomPessoa());
                atendimentoChamadoDetalhe.setFlLido(0);
                //endregion

                //region SETA O ATENDIMENTO DETALHE
                atendimentoChamado.setmListaDetalhe(new ArrayList<AtendimentoChamadoDetalhe>());

                if (atendimentoChamado.getmListaDetalhe() != null) {
                    atendimentoChamado.getmListaDetalhe().clear();
                }

                atendimentoChamado.getmListaDetalhe().add(atendimentoChamadoDetalhe);
                //endregion
                //endregion


                //region POPUP PARA CONFIRMACAO
                DialogInterface.OnClickListener dialogSim = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            new TaskEnviarChamado(ActivityListaChamadoDetalhado.this, atendimentoChamado, null).execute();
                        } catch (Exception e) {
                            LogTrace.logCatch(ActivityListaChamadoDetalhado.this, this.getClass(), e, true);
                        }
                    }
                };

                DialogInterface.OnClickListener dialogNao = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };

                Alerta.show(this, getResources().getString(R.string.chamado)
                        , getResources().getString(R.string.enviar_mensagem)
                        , getResources().getString(R.string.sim)
                        , dialogSim
                        , getResources().getString(R.string.nao)
                        , dialogNao);
                //endregion

            } else if (v == imgAttach) {
                // BlackListAppUtil can block the attach action entirely, so neither the picker nor
                // the dialogs open.
                if (!new BlackListAppUtil(this).validaBlackLIst()) {
                    return;
                }

                // With an attachment already chosen, the click manages that attachment instead of
                // picking a new one.
                if (mAnexo != null && mAnexo.length() > 0) {
                    final File file = new File(mAnexo);

                    // The chosen file may have been deleted since it was picked. A non-file path
                    // throws, and the outer catch logs it.
                    if (!file.isFile()) {
                        throw new RuntimeException(getResources().getString(R.string.nao_e_arquivo));
                    }

                    Drawable mDrawable = imgAttach.getDrawable();
                    Drawable.ConstantState mConstantState = mDrawable.getConstantState();

                    Drawable mDrawable1 = getResources().getDrawable(R.drawable.ic_attach_preto);
                    Drawable.ConstantState mConstantState1 = mDrawable1.getConstantState();

                    // Drawables are compared through their ConstantState. When the button still
                    // shows the default ic_attach_preto icon, nothing is offered.
                    if (!mConstantState.equals(mConstantState1)) {
                        // The check runs on the name returned by Util.retonarNomeFoto rather than
                        // the raw file name. If it finds none of the extensions in contains(), the
                        // click does nothing.
                        if (contains(Util.retonarNomeFoto(new File(mAnexo).getName()))) {
                            // Word, Excel and PDF files can only be removed. Every other accepted
                            // type also offers a preview.
                            if (file.getName().contains(".doc") || file.getName().contains(".docx") || file.getName().contains(".xls") || file.getName().contains(".xlsx") || file.getName().contains(".pdf")) {
                                DialogInterface.OnClickListener dialogExcluir = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removing clears the path and restores the default icon,
                                        // so the next tap opens the file picker again.
                                        mAnexo = "";
                                        imgAttach.setImageDrawable(getResources().getDrawable(R.drawable.ic_attach_preto));
                                    }
                                };

                                DialogInterface.OnClickListener dialogoCancelar = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                };

                                Alerta.show(this, getResources().getString(R.string.excluir)
                                        , getResources().getString(R.string.msg_deseja_excluir)
                                        , getResources().getString(R.string.excluir)
                                        , dialogExcluir
                                        , getResources().getString(R.string.cancelar)
                                        , dialogoCancelar);
                            } else {

                                DialogInterface.OnClickListener dialogExcluir = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAnexo = "";
                                        imgAttach.setImageDrawable(getResources().getDrawable(R.drawable.ic_attach_preto));
                                    }
                                };

                                DialogInterface.OnClickListener dialogoVisualizar = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            //AJUSTA A ORIENTACAO DA IMAGEM E EXIBE NA GALERIA
                                            Bitmap mBitmapRotate = SupportImagem.ajustOrientation(file, 640, 480);
                                            Util.showImageGallery(ActivityListaChamadoDetalhado.this, mBitmapRotate);

                                        } catch (Exception e) {
                                            LogTrace.logCatch(ActivityListaChamadoDetalhado.this, this.getClass(), e, true);
                                        }
                                    }
                                };

                                DialogInterface.OnClickListener dialogoCancelar = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                };

                                Alerta.show(this, getResources().getString(R.string.excluir_visualizar)
                                        , getResources().getString(R.string.oq_deseja)
                                        , getResources().getString(R.string.excluir)
                                        , dialogExcluir
                                        , getResources().getString(R.string.visualizar)
                                        , dialogoVisualizar
                                        , getResources().getString(R.string.cancelar)
                                        , dialogoCancelar);
                            }
                        }
                    }
                } else {
                    //ABRE A SELECAO DE ARQUIVO
                    SupportImagem.abrirDiretorioArquivo(this, 1);
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, this.getClass(), e, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // Util.retornaPathImage turns the returned content Uri into a file path,
                        // which is stored before it is validated. That is why every failure branch
                        // below clears it again.
                        mAnexo = Util.retornaPathImage(data.getData(), this);
                        File file = new File(mAnexo);

                        if (!file.isFile()) {
                            throw new RuntimeException(getResources().getString(R.string.nao_e_arquivo));
                        }

                        // The match is on a substring, so ".docx" also passes the ".doc" test and
                        // "a.doc.txt" is accepted. Files of other types are refused and mAnexo is
                        // cleared, so they are never sent.
                        if (contains(file.getName())) {
                            // The icon follows the first matching test. For example "a.docx"
                            // contains ".doc" and gets the Word icon, "b.xlsx" contains ".xls" and
                            // gets the Excel icon, and images fall through to Util.mostraImagem,
                            // which shows the file itself.
                            if (file.getName().contains(".doc") || file.getName().contains(".docx")) {
                                Util.mostraImagemDrawable(imgAttach, getResources().getDrawable(R.drawable.ic_word));
                            } else if (file.getName().contains(".xls") || file.getName().contains(".xlsx")) {
                                Util.mostraImagemDrawable(imgAttach, getResources().getDrawable(R.drawable.ic_excel));
                            } else if (file.getName().contains(".pdf")) {
                                Util.mostraImagemDrawable(imgAttach, getResources().getDrawable(R.drawable.ic_pdf));
                            } else {
                                Util.mostraImagem(imgAttach, mAnexo);
                            }
                        } else {
                            Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.arquivo_formato));
                            mAnexo = "";
                        }

                    } catch (Exception e) {
                        mAnexo = "";
                        LogTrace.logCatch(this, this.getClass(), e, true);
                    }
                    break;
            }
        }
    }

    /**
     * Public entry point for reloading the thread from the stored data. Each call builds a fresh
     * Task, and the given context must implement OnCallbackChamado.
     */
    public void carregaTask(Context context) {
        new Task(context).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The voltar item returns to ActivityListaChamado with a slide animation. CLEAR_TOP
        // removes activities above an existing instance, and finish() drops this screen.
        if (id == R.id.voltar) {

            ActivityOptions animationVoltar = ActivityOptions.makeCustomAnimation(this, R.anim.slide_from_left, R.anim.slide_to_right);
            Intent mIntentFunilResposta = new Intent(this, ActivityListaChamado.class);
            mIntentFunilResposta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntentFunilResposta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntentFunilResposta, animationVoltar.toBundle());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so the default back handling does not run
        // from this method. The voltar menu item is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when s contains any of the listed extensions anywhere, not only at the end. For
     * example "relatorio.pdf" and "foto.jpeg.bak" give true, while "foto.gif" gives false. A null
     * argument throws, and both callers catch that in their try blocks.
     */
    public boolean contains(String s) throws Exception {

        final String[] extensions = {
                ".docx", ".doc", ".xlsx", ".xls", ".jpeg", ".jpg", ".png", ".pdf"
        };

        boolean mBol = false;

        for (int i = 0; i < extensions.length; i++) {
            if (s.toString().contains(extensions[i])) {
                mBol = true;
                break;
            }
        }
        return mBol;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mReceiver is null when iniciaControles failed before creating it. Unregistering is
        // skipped then, since nothing was registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
