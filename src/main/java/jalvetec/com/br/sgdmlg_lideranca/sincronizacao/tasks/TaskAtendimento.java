/*
 * Downloads the AtendimentoChamado records and their AtendimentoChamadoDetalhe rows for the
 * logged-in user and replaces the local SQLite copies with them. doInBackground builds the Login,
 * makes a blocking Retrofit request, then clears and refills the tables through
 * AtendimentoChamadoDAOHelper. On success only, onPostExecute runs on the UI thread and sends a
 * "NOTIFICACAO" broadcast. Any failure is logged and becomes a false result rather than
 * propagating.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.AtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskAtendimento extends AsyncTask<String, Void, Boolean> {

    private Context mContext;

    /**
     * Opened only when there is data to store. It is still null when the request fails or the list
     * is empty, and the finally block passes whatever it holds to closeDB.
     */
    private SQLiteDatabase db = null;

    private ArrayList<AtendimentoChamado> mAtendimentoChamado;

    private ArrayList<AtendimentoChamadoDetalhe> mAtendimentoChamadoDetalhe;

    private Login mLogin;

    /**
     * Receives the text returned by LogTrace.logCatch when doInBackground fails.
     */
    private String mMensagemAlerta;

    public TaskAtendimento(Context context) {

        mContext = context;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            mLogin = new Login().init(mContext);

            // The user is identified by the hash of "login:<usuarioMobile>", for example
            // "login:abc". Call.execute is synchronous, which is acceptable here because
            // doInBackground runs on a worker thread.
            Call<JsonDados> call = new Conexao(mContext).get(mContext.getResources().getString(R.string.url_atendimento), Util.retornaHash(String.format("login:%1$s", mLogin.getUsuarioMobile().toString())));

            Response<JsonDados> response = call.execute();

            // A non-successful HTTP code becomes an exception carrying APIError's message for that
            // code, so it takes the same catch path as a network error.
            if (response.isSuccessful()) {

                mAtendimentoChamado = response.body().mLAtendimentoChamado;

                mAtendimentoChamadoDetalhe = response.body().mLAtendimentoChamadoDetalhe;

            } else {

                throw new RuntimeException(APIError.getError(response.code(), mContext));

            }

            // When the server returns an empty list, the local tables are left untouched and the
            // method returns false, so no broadcast is sent.
            if (mAtendimentoChamado.size() > 0) {

                db = SqliteDataBaseHelper.openDB(mContext);

                AtendimentoChamadoDAOHelper atendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);

                // Deleting before inserting makes the tables hold exactly the latest server list
                // instead of accumulating rows across syncs.
                atendimentoChamadoDAOHelper.deletar();

                atendimentoChamadoDAOHelper.inserirAtendi(mAtendimentoChamado);

                atendimentoChamadoDAOHelper.inserirAtendiD(mAtendimentoChamadoDetalhe);

                return true;

            }

        } catch (Exception e) {

            // Any exception ends here, including one from a null body or list, and the method then
            // returns false.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);

        } finally {

            SqliteDataBaseHelper.closeDB(db);

        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        if (result) {

            // Receivers registered for the "NOTIFICACAO" action can read the Data extra, which is
            // set to "CHAMADO".
            mContext.sendBroadcast(new Intent().setAction("NOTIFICACAO").putExtra("Data", "CHAMADO"));

        }
    }

}
