/*
 * Posts to the server the AtendimentoChamadoDetalhe rows that selectListaLidos picks for one
 * atendimento. The atendimento code is fixed in the constructor and a second integer comes from
 * execute. doInBackground queries the rows, serializes them with Gson and sends the JSON. The
 * result is true only when the server answers with a Mensagem whose status is "OK"; onPostExecute
 * does nothing with it.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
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

public class TaskAtendimentoLido extends AsyncTask<Integer, Void, Boolean> {

    private Context mContext;

    /**
     * Key of the atendimento whose detail rows are selected; it is passed to selectListaLidos
     * together with params[0].
     */
    private Long mCodAtendimento;

    private SQLiteDatabase db = null;

    private Mensagem mMensagem;

    private Gson mGson;

    public TaskAtendimentoLido(Context context, Long codAtendimento) {

        mContext = context;

        mCodAtendimento = codAtendimento;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        try {

            mGson = new Gson();

            // The database is opened and closed around the single query, so no connection is held
            // during the network call.
            db = SqliteDataBaseHelper.openDB(mContext);

            ArrayList<AtendimentoChamadoDetalhe> mAtendimentoChamadoDetalhe;

            try {

                // params[0] is the first argument given to execute. Calling execute with no
                // arguments makes this line throw, and the outer catch logs that as a failure.
                mAtendimentoChamadoDetalhe = new AtendimentoChamadoDAOHelper(db).selectListaLidos(mCodAtendimento, params[0]);

            } finally {

                SqliteDataBaseHelper.closeDB(db);

            }

            // With no rows there is nothing to send, so the task returns false without contacting
            // the server.
            if (mAtendimentoChamadoDetalhe.size() > 0) {

                String jsonAtendimento = mGson.toJson(mAtendimentoChamadoDetalhe).toString();

                // The payload is the string "LIDO_ATENDIMENTO=<json array>" passed through
                // Util.retornaHashJson.
                Call<JsonDados> call = new Conexao(mContext).sendJson(mContext.getResources().getString(R.string.url_atendimento_lido), String.valueOf(Util.retornaHashJson(String.format("LIDO_ATENDIMENTO=%1$s", jsonAtendimento.toString()))));

                Response<JsonDados> response = call.execute();

                if (response.isSuccessful()) {

                    if (response.body().mMensagem != null) {

                        mMensagem = response.body().mMensagem;

                        // The status is trimmed before the comparison, so " OK " counts as success
                        // but "ok" does not.
                        if (mMensagem.getStatus().toString().trim().equals("OK")) {

                            return true;

                        }

                    }
                }
            }

        } catch (Exception e) {

            // Any failure is logged and gives false, including a null status or a missing body.
            LogTrace.logCatch(mContext, getClass(), e, false);

        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

    }

}
