/*
 * Performs the same download-and-replace of AtendimentoChamado headers and detail rows as the
 * broadcasting task, but reports completion directly to the context that created it. That context
 * must implement OnCallBackProjeto. doInBackground fetches and stores the data on a worker thread,
 * and onPostExecute calls onRetorno on the UI thread only when new rows were saved. Errors are
 * logged and yield false, and in that case the caller gets no call at all.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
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
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackProjeto;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskAtendimentoAtualizacao extends AsyncTask<String, Void, Boolean> {

    private Context mContext;

    private SQLiteDatabase db = null;

    private ArrayList<AtendimentoChamado> mAtendimentoChamado;

    private ArrayList<AtendimentoChamadoDetalhe> mAtendimentoChamadoDetalhe;

    private Login mLogin;

    private String mMensagemAlerta;

    private OnCallBackProjeto callback;

    public TaskAtendimentoAtualizacao(Context context) {

        mContext = context;

        // A context that does not implement OnCallBackProjeto makes this cast throw
        // ClassCastException as soon as the task is constructed.
        callback = (OnCallBackProjeto) mContext;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            mLogin = new Login().init(mContext);

            // The request sends the hash of "login:<usuarioMobile>". Call.execute blocks, which is
            // why the request is made here and not in onPreExecute.
            Call<JsonDados> call = new Conexao(mContext).get(mContext.getResources().getString(R.string.url_atendimento), Util.retornaHash(String.format("login:%1$s", mLogin.getUsuarioMobile().toString())));

            Response<JsonDados> response = call.execute();

            // Non-successful HTTP codes are turned into an exception carrying APIError's message
            // for that code.
            if (response.isSuccessful()) {

                mAtendimentoChamado = response.body().mLAtendimentoChamado;

                mAtendimentoChamadoDetalhe = response.body().mLAtendimentoChamadoDetalhe;

            } else {

                throw new RuntimeException(APIError.getError(response.code(), mContext));

            }

            // With zero records, the local tables keep their previous contents and the method
            // falls through to false.
            if (mAtendimentoChamado.size() > 0) {

                db = SqliteDataBaseHelper.openDB(mContext);

                AtendimentoChamadoDAOHelper atendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);

                // The order matters: old rows are cleared, then headers are inserted, then their
                // details, so the stored set mirrors one server response.
                atendimentoChamadoDAOHelper.deletar();

                atendimentoChamadoDAOHelper.inserirAtendi(mAtendimentoChamado);

                atendimentoChamadoDAOHelper.inserirAtendiD(mAtendimentoChamadoDetalhe);

                return true;

            }

        } catch (Exception e) {

            // The exception is logged and not rethrown; the returned text is kept in
            // mMensagemAlerta.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);

        } finally {

            // This runs on every path. db is still null here if the request failed or returned no
            // records.
            SqliteDataBaseHelper.closeDB(db);

        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        if (result) {

            // This is reached only after a successful replace, on the UI thread, so the caller can
            // reload from the database.
            callback.onRetorno();

        }
    }

}
