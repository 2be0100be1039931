/*
 * Downloads the BlackFriday records and their BlackFridaySku rows for the logged-in user and
 * replaces everything stored for them locally, under a Loading dialog. The creating context must
 * implement OnCallBackBK. doInBackground checks the response in three layers before touching the
 * database: the HTTP status, a non-empty message list, and the first message's status.
 * onPostExecute always reports the outcome and any error text back to that context.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFridaySku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBK;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskBlackFriday extends AsyncTask<String, Void, Boolean> {

    /**
     * Set from the context in the constructor. A context lacking OnCallBackBK makes that cast
     * throw ClassCastException.
     */
    private OnCallBackBK callBack;

    private SQLiteDatabase db = null;

    private Context mContext;

    /**
     * Only the catch block assigns this field, so it stays null on success. The callback receives
     * it either way.
     */
    private String mMensagemAlerta;

    public TaskBlackFriday(Context context) {

        mContext = context;

        callBack = (OnCallBackBK) mContext;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Loading.hide();

        // The dialog is hidden and then shown, so the blackfriday message replaces whatever
        // Loading was displaying.
        Loading.show(mContext, mContext.getResources().getString(R.string.roteiro_blackfriday));

    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            Login login = new Login().init(mContext);

            // Unlike the atendimento tasks, the user is sent as "login=<usuarioMobile>" through
            // retornaHashJson.
            Call<JsonDados> call = new Conexao(mContext).get(mContext.getResources().getString(R.string.url_json_blackfriday), Util.retornaHashJson(String.format("login=%1$s", login.getUsuarioMobile())));

            Response<JsonDados> response = call.execute();

            if (response.isSuccessful()) {

                // A missing or empty message list means the reply cannot be judged, so it fails
                // with the erro_dados text.
                if (response.body().mLMensagem != null && response.body().mLMensagem.size() > 0) {

                    ArrayList<Mensagem> mensagem = response.body().mLMensagem;

                    // Only the first message counts. Its trimmed status must equal the
                    // mensagem_servidor string resource; otherwise that status itself becomes the
                    // error message.
                    if (mensagem.get(0).getStatus().trim().equals(mContext.getResources().getString(R.string.mensagem_servidor))) {

                        ArrayList<BlackFriday> blackFridays = response.body().mLBlackFriday;

                        ArrayList<BlackFridaySku> blackFridaySkus = response.body().mLBlackFridaySku;

                        db = SqliteDataBaseHelper.openDB(mContext);

                        BlackFridayDAOHelper dao = new BlackFridayDAOHelper(db);

                        // Every stored row is deleted before the two inserts, so the tables
                        // reflect only this response. The old rows are removed even when the
                        // received lists are empty.
                        dao.deleteTudo();

                        dao.inserir(blackFridays, mContext);

                        dao.inserirSku(blackFridaySkus, mContext);

                        return true;

                    } else {

                        throw new RuntimeException(mensagem.get(0).getStatus());
                    }

                } else {

                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));

                }

            } else {

                throw new RuntimeException(APIError.getError(response.code(), mContext));

            }

        } catch (Exception e) {

            // Validation failures, HTTP errors and database errors all land here, and the logged
            // message is kept for the callback.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);

        } finally {

            // db is still null here when a check failed before the database was opened.
            SqliteDataBaseHelper.closeDB(db);

        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        Loading.hide();

        // This is called on every completion, success or failure, after the dialog closes.
        callBack.onRetornoSinc(result, mMensagemAlerta);

    }
}
