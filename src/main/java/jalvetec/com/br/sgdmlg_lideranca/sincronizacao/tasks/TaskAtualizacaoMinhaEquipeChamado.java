/*
 * Refreshes the stored MinhaEquipeAtendimentoChamadoDetalhe rows of one atendimento from the
 * server while a Loading dialog is shown. onPreExecute replaces whatever Loading was displaying.
 * doInBackground fetches the details for the code passed to execute, validates the MensagemJson
 * envelope, and swaps only the rows for that code. onPostExecute hides the dialog and, on success,
 * calls back into the context that created the task, which must implement
 * OnCallbackChamadoMinhaEquipe.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeAtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackChamadoMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskAtualizacaoMinhaEquipeChamado extends AsyncTask<Long, Void, Boolean> {

    private Context mContext;

    private OnCallbackChamadoMinhaEquipe callback;

    private SQLiteDatabase db = null;

    private Login mLogin;

    private String mMensagemAlerta;

    public TaskAtualizacaoMinhaEquipeChamado(Context context) {

        mContext = context;

        // A context without OnCallbackChamadoMinhaEquipe makes this cast throw ClassCastException
        // at construction.
        callback = (OnCallbackChamadoMinhaEquipe) mContext;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // The dialog is hidden and then shown, so this task's message replaces whatever Loading
        // was displaying.
        Loading.hide();

        Loading.show(mContext, mContext.getResources().getString(R.string.minha_equipe_meus_chamados_buscando_detalhe));

    }

    @Override
    protected Boolean doInBackground(Long... params) {

        // The list is replaced by the server list before any write, because every failed check
        // throws before the database is opened.
        ArrayList<MinhaEquipeAtendimentoChamadoDetalhe> detalheMe = new ArrayList<>();

        try {

            // An interruption during this pause throws InterruptedException, which the catch turns
            // into a false result.
            Thread.sleep(200);

            // params[0] is the atendimento code, sent as the hash of "codAtendimento:<code>", for
            // example "codAtendimento:42".
            Call<JsonDados> call = new Conexao(mContext).get(mContext.getResources().getString(R.string.url_atendimento_me), Util.retornaHash(String.format("codAtendimento:%1$s", params[0])));

            Response<JsonDados> response = call.execute();

            if (response.isSuccessful()) {

                // A successful HTTP reply without the MensagemJson envelope is treated as bad data
                // and fails with the erro_dados text.
                if (response.body().mMensagemJson == null) {

                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));

                }

                MensagemJson mMensagemJson = response.body().mMensagemJson;

                // The comparison is exact and case-sensitive, with no trimming. Any other status
                // fails with the server's description as the message.
                if (!mMensagemJson.getStatus().equals("OK")) {

                    throw new RuntimeException(mMensagemJson.getDescricao());
                }

                detalheMe = response.body().mLAtendimentoChamadoDetalheMe;

            } else {

                throw new RuntimeException(APIError.getError(response.code(), mContext));

            }

            db = SqliteDataBaseHelper.openDB(mContext);

            MinhaEquipeAtendimentoChamadoDAOHelper dao = new MinhaEquipeAtendimentoChamadoDAOHelper(db);

            // Deletion is limited to this atendimento code, so other atendimentos' rows stay.
            // Unlike the full atendimento syncs, this step runs even when the returned list is
            // empty.
            dao.deletarCodAtendimento(params[0]);

            dao.inserir(detalheMe, mContext);

            return true;

        } catch (Exception e) {

            // The log entry is recorded under the context's class rather than this task's class.
            mMensagemAlerta = LogTrace.logCatch(mContext, mContext.getClass(), e, false);

        } finally {

            SqliteDataBaseHelper.closeDB(db);

        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        Loading.hide();

        // Only a successful refresh triggers the callback, always with false as its argument. On
        // failure the task just closes the dialog.
        if (result){

            callback.onRetorno(false);

        }

    }

}
