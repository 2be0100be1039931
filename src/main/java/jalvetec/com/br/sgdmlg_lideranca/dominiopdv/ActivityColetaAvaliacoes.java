/*
 * Shows the collection screen for one evaluation, with one button that opens the domínio form list
 * and one that sends the collected data. Pesquisa, Roteiro and Login are loaded on creation, and
 * the form button shows a completed icon when the form is already filled. Each entry point that
 * reads the database (onCreate, onClick, onRetorno) opens its own connection and closes it in
 * finally, so the db field is only usable inside those calls. Sending needs either a visit
 * justification or a filled form, is confirmed in a dialog, and runs TaskEnviarDados. onRetorno,
 * the OnCallBack result method, updates the evaluated person's collection status on success or
 * shows the error.
 */
package jalvetec.com.br.sgdmlg_lideranca.dominiopdv;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.justificativa.FragmentoDialogJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PromotorDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarDados;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

public class ActivityColetaAvaliacoes extends AppCompatActivity implements FragmentoDialogJustificativa.RetornoResultadoFragmentDialog, View.OnClickListener, OnCallBack {
    private Toolbar toolbar;
    /**
     * Null until a method opens it, and closed again in that same method's finally, so code that
     * runs outside those methods cannot count on it being open.
     */
    private SQLiteDatabase db = null;
    private FloatingActionButton fabDominioFormulario, fabDominioTransmissao;
    private Pesquisa mPesquisa;
    private Roteiro mRoteiro;
    /**
     * Set by validaPreenchimento only when something is pending; onClick shows it in the pending
     * alert.
     */
    private String mMensagemAlerta = "";
    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coleta_dominio_pdv);
        try {
            // Opened before iniciaControles because that method checks the form status through
            // this connection; finally closes it even when setup throws.
            this.db = SqliteDataBaseHelper.openDB(this);
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(ActivityColetaAvaliacoes.this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }

    }

    private void iniciaControles() throws Exception {
        mPesquisa = new Pesquisa().init(ActivityColetaAvaliacoes.this);
        mRoteiro = new Roteiro().init(ActivityColetaAvaliacoes.this);
        mLogin = new Login().init(this);

        // Runs before the views are bound; when no Pesquisa was loaded it shows an error dialog
        // leading back to the promoter list, and the rest of setup still runs.
        validaObjetos();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fabDominioFormulario = (FloatingActionButton) findViewById(R.id.dominio_pdv_formulario);
        fabDominioFormulario.setOnClickListener(this);

        fabDominioTransmissao = (FloatingActionButton) findViewById(R.id.dominio_pdv_transmissao);
        fabDominioTransmissao.setOnClickListener(this);

        // If the domínio form is already filled in for this research, the button shows the
        // completed icon.
        if (new FormularioDAOHelper(db).validaPreenchimentoDominio(mPesquisa.getId())) {
            fabDominioFormulario.setImageResource(R.drawable.menu_questionario_ok);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Opened on every click because onCreate already closed it; validaPreenchimento below
            // reads the form status through this connection.
            db = SqliteDataBaseHelper.openDB(this);
            if (v == fabDominioFormulario) {
                SendIntent.with().
                        mClassFrom(ActivityColetaAvaliacoes.this).
                        mClassTo(ActivityListaFormularioS.class).mType(R.integer.slide_from_right).
                        go();
            } else if (v == fabDominioTransmissao) {
                //Verifica se ha justificativa de visita
                if (mPesquisa != null && mPesquisa.getCodJustificativa() > 0) {
                    // With a visit justification the fill check is skipped and sending is offered
                    // straight away.
                    Alerta.show(ActivityColetaAvaliacoes.this,
                            getResources().getString(R.string.enviar_pesquisa),
                            getResources().getString(R.string.enviar_pesquisa_corpo),
                            getResources().getString(R.string.sim),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The task receives only the activity and the Pesquisa, not
                                    // the database connection.
                                    new TaskEnviarDados(ActivityColetaAvaliacoes.this, mPesquisa).execute();
                                }
                            }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            //Verifica se as coletas foram finalizadas
                else if(validaPreenchimento()) {
                    // Reached only without a justification; when validaPreenchimento returns false
                    // it has already written the pending list into mMensagemAlerta for the else
                    // branch.
                    Alerta.show(ActivityColetaAvaliacoes.this,
                            getResources().getString(R.string.enviar_pesquisa),
                            getResources().getString(R.string.enviar_pesquisa_corpo),
                            getResources().getString(R.string.sim),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new TaskEnviarDados(ActivityColetaAvaliacoes.this, mPesquisa).execute();
                                }
                            }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    //Mostra pendencia de preenchimento
                    Alerta.show(ActivityColetaAvaliacoes.this,
                            getResources().getString(R.string.atencao),
                            mMensagemAlerta);
                }
            }
        } catch (Exception e) {
            // Any failure, including one while opening the database, is logged here, and finally
            // still closes the connection.
            LogTrace.logCatch(ActivityColetaAvaliacoes.this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    // Chama a Classe ao Precionar a Seta para voltar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The voltar item is the way to leave this screen, since onKeyDown does not pass the back
        // key on.
        if (id == R.id.voltar) {

            // Chama a lista de promotores.
            SendIntent
                    .with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaPromotores.class)
                    .mType(R.integer.slide_from_left).go();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only a missing Pesquisa is treated as an error; Roteiro and Login are not checked.
     */
    private void validaObjetos() throws Exception {
        if (mPesquisa == null) {
            alertaErroRoteiroPesquisa();
        }
    }

    private void alertaErroRoteiroPesquisa() throws Exception {
        // The dialog has a single button that goes to the promoter list; navigation errors are
        // caught and logged inside the listener itself.
        Alerta.showErro(this, getResources().getString(R.string.roteiro), getResources().getString(R.string.erro_roteiro),
                getResources().getString(R.string.voltar_roteiro),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            SendIntent.with().
                                    mClassFrom(ActivityColetaAvaliacoes.this).
                                    mClassTo(ActivityListaPromotores.class).
                                    mType(R.integer.slide_from_left).
                                    go();
                        } catch (Exception e) {
                            LogTrace.logCatch(ActivityColetaAvaliacoes.this, getClass(), e, true);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass, so the default back handling does not
        // close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the visit has a justification or the domínio form is filled; otherwise it
     * builds mMensagemAlerta and returns false. Example: no justification and an unfilled form
     * give the pendente_preenchimento text followed by "Formulário" and a newline. It reads
     * through db, so it needs the connection onClick opens. A null mPesquisa throws inside the try
     * and is caught, so the form is listed as pending.
     */
    private boolean validaPreenchimento() {
        boolean preenchido = true;
        ArrayList<String> mListaFaltantes = new ArrayList<>();
        StringBuilder mMensagem = new StringBuilder();

        try {


            //Ha justificativa de visita
            if (mPesquisa.getCodJustificativa() > 0) {
                return true;
            } else {
                //Formulario
                //Verifica se o formulario foi preenchido
                FormularioDAOHelper formularioHelper = new FormularioDAOHelper(db);
                if (!formularioHelper.validaPreenchimentoDominio(mPesquisa.getId())) {
                    mListaFaltantes.add("Formulário");
                }
            }
        } catch (Exception e) {
            // The exception is logged, not rethrown. The form could not be verified, so it is
            // listed as pending.
            LogTrace.logCatch(ActivityColetaAvaliacoes.this, getClass(), e, true);
            mListaFaltantes.add("Formulário");
        }


        //Se houver algum elemento falta
        if (mListaFaltantes.size() > 0) {
            preenchido = false;
            // The pending items are appended one per line after the header text.
            mMensagem.append(getResources().getString(R.string.pendente_preenchimento));
            for (String faltante : mListaFaltantes) {
                mMensagem.append(faltante);
                mMensagem.append("\n");
            }
            mMensagemAlerta = mMensagem.toString();
        }

        return preenchido;
    }

    @Override
    public void onRetorno(boolean sucesso, String erro) {
        try {
            // Opens its own connection instead of relying on one left open by another callback.
            db = SqliteDataBaseHelper.openDB(this);
            if (sucesso) {
                //Atualiza status
                PromotorDAOHelper promotorDAOHelper = new PromotorDAOHelper(db);
                // Sets the evaluated person's domínio collection status to 2 before navigating; if
                // this throws, the error is logged and the screen stays.
                promotorDAOHelper.updateStatusColetaDominio(mPesquisa.getCodPessoaAvaliada(), 2);
                //Volta para Lista de promotores
                SendIntent.with().
                        mClassFrom(this).
                        mClassTo(ActivityListaPromotores.class).
                        mType(R.integer.slide_from_right).
                        go();
            } else {
                // On failure the user stays on this screen and sees the error text that was passed
                // in.
                Alerta.show(this, getResources().getString(R.string.erro), erro);
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * These callbacks exist only to satisfy the implemented interfaces and do nothing on this
     * screen.
     */
    @Override
    public void onFinishUserDialog() {

    }

    @Override
    public void onRetorno() {

    }

    @Override
    public void onRetorno(String tipo, String erro, ArrayList<Formulario> formularios) {

    }

    @Override
    public void onRetorno(String tipo, String erro, Login login) {

    }
}
