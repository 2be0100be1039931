/*
 * Downloads the effectiveness records for one login from the server and replaces the local SQLite
 * copy with them. The work runs as an AsyncTask: onPreExecute shows the loading dialog on the UI
 * thread, doInBackground makes the blocking Retrofit call and writes the database on a worker
 * thread, and onPostExecute either notifies the calling screen or shows an alert. The background
 * step and the UI step share only two things: the boolean result and mMensagemAlerta, which holds
 * the text of any caught error.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.JustificativaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * Task para atualização de efetividade.
 */
public class TaskEfetividade extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    /**
     * Stays null until the server answer is accepted, so the finally block receives null when the
     * request fails before the database is opened.
     */
    private SQLiteDatabase db = null;
    private OnCallbackTask callback;
    /**
     * Set only in the catch block of doInBackground, and read by onPostExecute to build the alert.
     */
    private String mMensagemAlerta;

    /**
     * @param context Contexto que esta sendo passado para ser instanciado.
     */
    public TaskEfetividade(Context context) {
        this.mContext = context;
        // The context must implement OnCallbackTask, or this cast throws ClassCastException.
        callback = (OnCallbackTask) mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hides any dialog that is already showing before a new one opens with the sync message.
        Loading.hide();
        Loading.show(mContext, mContext.getResources().getString(R.string.efetividade_sistema));
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            //Verifica se a string que foi passada por parâmetro veio nula.
            if (params[0] == null) {

                // A null first parameter falls back to getUsuarioMobile from the stored login. The
                // array must still have at least one element; otherwise the index error is caught
                // and the task returns false.
                Login login = new Login().init(mContext);

                params[0] = login.getUsuarioMobile().toString();
            }

            // For example, a login of 123 gives the string login:123, which Util.retornaHash turns
            // into the map passed to Conexao.get.
            String concatena = String.format("login:%1$s", params[0].toString());
            HashMap<String, String> hash = Util.retornaHash(concatena);
            String url = mContext.getResources().getString(R.string.url_atualiza_efetividade);

            //Response usado para receber a resposta do servidor.

            Call<JsonDados> call = new Conexao(mContext).get(url, hash);

            // execute() blocks until the reply arrives, which is acceptable only because this code
            // runs in doInBackground.
            Response<JsonDados> response = call.execute();

            if (response.isSuccessful()) {

                // A successful HTTP reply that carries no messages is treated as a data error.
                if (response.body().mLMensagem != null && response.body().mLMensagem.size() > 0) {

                    ArrayList<Mensagem> listaMsg = response.body().mLMensagem;
                    ArrayList<Efetividade> listaEfetividade = response.body().mEfetividade;

                    //Mensagem foi gravada no array, verificar se tem conteúdo para liberar o carregamento.
                    if (listaMsg.get(0).getStatus().toString().equals(mContext.getResources().getString(R.string.mensagem_servidor))) {

                        // The database is opened only when the first message's status equals the
                        // mensagem_servidor resource string. Any other status text is thrown and
                        // becomes the alert shown to the user.
                        db = SqliteDataBaseHelper.openDB(mContext);
                        EfetividadeDAOHelper efetividadeDAOHelper = new EfetividadeDAOHelper(db);
                        JustificativaDAOHelper justificativaDAOHelper = new JustificativaDAOHelper(db);
                        EfetividadeRetroativoDAOHelper efetividadeRetroativoDAOHelper = new EfetividadeRetroativoDAOHelper(db);

                        /**
                         * Somente deletar registros recentes se for retornado dados do servidor.
                         */

                        if (listaEfetividade != null && listaEfetividade.size() > 0) {
                            //Deletando registros existentes.
                            efetividadeDAOHelper.deletar();

                            //Inserindo novos registros.
                            efetividadeDAOHelper.inserir(listaEfetividade, mContext);
                        }

                    } else {
                        throw new RuntimeException(listaMsg.get(0).getStatus().toString());
                    }
                } else {
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                }
            } else {
                // APIError.getError turns a non-2xx status code into a readable message.
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            }

            // True is also returned when the server sends an empty effectiveness list. In that
            // case the existing rows are kept unchanged.
            return true;
        } catch (Exception e) {
            // LogTrace.logCatch returns the text that is stored here for the alert.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        } finally {
            // Runs on both success and failure, so the connection used for the delete and insert
            // is closed before the UI step.
            SqliteDataBaseHelper.closeDB(db);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        try {
            // An exception from the callback or the alert is logged here instead of being thrown
            // on the UI thread.
            if (result) {
                callback.onRetorno();
            } else {
                Alerta.show(mContext, mContext.getResources().getString(R.string.atencao), mMensagemAlerta);
            }
        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }
    }
}
