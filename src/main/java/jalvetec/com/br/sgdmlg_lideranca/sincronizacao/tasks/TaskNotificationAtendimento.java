/*
 * Sends the call-attendance notification rows stored locally to the server and, when the server
 * confirms them, starts a TaskAtendimento. The background step reads the rows with
 * selectNotificacao, serializes them with Gson and posts them, and returns true only when the
 * reply carries a message whose trimmed status is "OK". onPostExecute runs on the UI thread and
 * starts the next task only on that true result, so a failed or refused send starts nothing
 * further.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.AtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskNotificationAtendimento extends AsyncTask<Void, Void, Boolean> {


    private Context mContext;
    private SQLiteDatabase db = null;
    private Gson mGson;
    private Mensagem mMensagem;


    public TaskNotificationAtendimento(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {

            mGson = new Gson();

            db = SqliteDataBaseHelper.openDB(mContext);

            ArrayList<AtendimentoChamadoDetalhe> listaDom;
            try {
                // The database is closed right after this read and stays closed during the network
                // request below; the finally closes it even when the query throws.
                listaDom = new AtendimentoChamadoDAOHelper(db).selectNotificacao();
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }

            final String json = mGson.toJson(listaDom).toString();

            // The JSON is wrapped as NOTIFICATION_ATENDIMENTO=<json> and passed through
            // Util.retornaHashJson, and the string form of that result is the body sent; the call
            // runs synchronously on this background thread.
            Response<JsonDados> response = new Conexao(mContext).sendJson(mContext.getResources().getString(R.string.url_atendimento_notificacao), String.valueOf(Util.retornaHashJson(String.format("NOTIFICATION_ATENDIMENTO=%1$s", json.toString())))).execute();

            if (!response.isSuccessful()) {
                return false;
            }

            if (response.body().mMensagem == null) {
                return false;
            }

            mMensagem = response.body().mMensagem;

            Log.i("ATENDIMENTO_RESPOSTA", mMensagem.getStatus().toString().trim());

            if (mMensagem.getStatus().toString().trim().equals("OK")){
                return true;
            }

        } catch (Exception ex) {
            // Any exception, including one from a null body or a null status, is logged here, and
            // the method then returns false.
            LogTrace.logCatch(mContext, getClass(), ex, false);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        try {

            if (aBoolean){
                new TaskAtendimento(mContext).execute();
            }

        } catch (Exception ex) {
            LogTrace.logCatch(mContext, getClass(), ex, false);
        }

    }
}
