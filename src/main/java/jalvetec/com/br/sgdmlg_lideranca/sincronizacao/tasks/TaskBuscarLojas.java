/*
 * Loads a list of Roteiro entries from a remote endpoint, filtered by three codes, on a background
 * thread. The constructor casts the context to OnCallbackTask, so the host must implement that
 * interface. onPreExecute shows a loading dialog. doInBackground makes a blocking Retrofit GET and
 * keeps either the returned list or an error message in fields. onPostExecute hides the dialog. It
 * then delivers the list through onRetorno on success, or shows an alert with the message on
 * failure; the host's callback is not invoked in the failure case.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * Integer parameters are read by position as codRede, codCidade and codTipo; the Boolean result
 * selects between callback and alert.
 */
public class TaskBuscarLojas extends AsyncTask< Integer, Void, Boolean > {

    private Context mContext;
    private SQLiteDatabase db = null;
    private ArrayList<Mensagem> mMensagem;
    private Login mLogin;
    private RecycleBuscarLojas mRecycleBuscarLojas;
    private ArrayList<Roteiro> mRoteiro;
    private ArrayList<Roteiro> mRoteiroMemoria;
    private TextView mTextView;
    private OnCallbackTask callback;

    private String mMensagemAlerta;

    public TaskBuscarLojas( Context pContext) {
        mContext = pContext;
        callback = (OnCallbackTask) pContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Loading.show(mContext, mContext.getResources().getString(R.string.roteiro_sistema));

    }

    @Override
    protected Boolean doInBackground(Integer... pParam) {
        try {

            // Login is initialised before the request, so an exception while loading it aborts the
            // task through the catch before any network call.
            mLogin = new Login().init(mContext);

            // Each value is converted with toString(), so a null element throws
            // NullPointerException, which is caught. For example, execute(3, 500, 1) produces
            // "codRede:3", "codCidade:500" and "codTipo:1".
            Call<JsonDados> call = new Conexao(mContext).get(
                    mContext.getResources().getString(R.string.url_buscar_lojas),
                    Util.retornaHash(
                            String.format("codRede:%1$s", pParam[0].toString()),
                            String.format("codCidade:%1$s", pParam[1].toString()),
                            String.format("codTipo:%1$s", pParam[2].toString())
                    ));

            // This synchronous call is permitted only because it runs on the AsyncTask worker
            // thread.
            Response<JsonDados> response = call.execute();

            if (!response.isSuccessful()) {
                // APIError maps the HTTP status code to the text that ends up in mMensagemAlerta.
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            } else {

                // Success requires a non-empty message list whose first status is OK; any other
                // status is the error shown. mRoteiro is taken as returned.
                if (response.body().mLMensagem != null && response.body().mLMensagem.size() > 0) {
                    mMensagem = response.body().mLMensagem;
                    if (!mMensagem.get(0).getStatus().equals("OK")) {
                        throw new RuntimeException(mMensagem.get(0).getStatus());
                    }
                    mRoteiro = response.body().mLRoteiro;

                    return true;
                } else {
                    // A null or empty message list is reported with the generic erro_dados text.
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                }

            }

        } catch (Exception e) {
            // The message returned by logCatch is what the alert in onPostExecute displays.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        } finally {
            // The finally block runs on both the success return and the catch path.
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean pRetorno) {
        super.onPostExecute(pRetorno);

        Loading.hide();

        // The try keeps an exception thrown by the host's onRetorno, or by Alerta, from
        // propagating out of onPostExecute; such an exception is logged with true instead.
        try {
            if (pRetorno){
                callback.onRetorno(mRoteiro);
            }else {
                Alerta.show(mContext, mContext.getResources().getString(R.string.atencao), mMensagemAlerta);
            }
        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }

    }
}
