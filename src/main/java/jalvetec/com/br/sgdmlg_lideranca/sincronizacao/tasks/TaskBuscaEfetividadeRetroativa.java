/*
 * Fetches the EfetividadeRetroativa records for one codPessoa value from the server and replaces
 * that code's rows in the local database, under a Loading dialog. The creating context must
 * implement OnCallBackBuscarEfetividadeRetroativa. doInBackground opens the database, makes a
 * blocking request, checks the MensagemJson envelope, then deletes and reinserts the rows for the
 * code. onPostExecute always passes the result and any error text back to the context.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBuscarEfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskBuscaEfetividadeRetroativa extends AsyncTask<Integer, Void, Boolean> {

    private Context mContext;

    private SQLiteDatabase db = null;

    private OnCallBackBuscarEfetividadeRetroativa callback;

    private String mMensagemAlerta;

    public TaskBuscaEfetividadeRetroativa(Context context) {

        mContext = context;

        // A context without OnCallBackBuscarEfetividadeRetroativa makes this cast throw
        // ClassCastException at construction.
        callback = (OnCallBackBuscarEfetividadeRetroativa) mContext;

    }


    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Loading.hide();

        // The dialog is hidden and then shown, so the search message replaces whatever Loading was
        // displaying.
        Loading.show(mContext, mContext.getResources().getString(R.string.minha_equipe_buscando_efetividade));

    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        try {

            // The database is opened before the request, so the connection stays open for the
            // whole network round trip. The finally block closes it on every path.
            db = SqliteDataBaseHelper.openDB(mContext);

            // params[0] is the codPessoa value, sent as the hash of "codPessoa:<code>", for
            // example "codPessoa:7".
            Call<JsonDados> call = new Conexao(mContext).get(mContext.getResources().getString(R.string.url_buscar_efetividade_retro), Util.retornaHash(String.format("codPessoa:%1$s", params[0])));

            Response<JsonDados> response = call.execute();

            if (response.isSuccessful()) {

                // A reply without the MensagemJson envelope fails with the
                // minha_equipe_just_erro_enviar text.
                if (response.body().mMensagemJson != null) {

                    MensagemJson mMensagemJson = response.body().mMensagemJson;

                    // The comparison is exact. Any other status fails with the server's
                    // description as the error message.
                    if (mMensagemJson.getStatus().equals("OK")) {

                        ArrayList<EfetividadeRetroativa> mLEfetividadeRetroativa = response.body().mLEfetividadeRetroativa;

                        EfetividadeRetroativoDAOHelper dao = new EfetividadeRetroativoDAOHelper(db);

                        // Only rows for this codPessoa are deleted before the insert, so entries
                        // stored for other codes are kept.
                        dao.deletar(params[0]);

                        dao.inserir(mLEfetividadeRetroativa, mContext);

                        return true;

                    } else {

                        throw new RuntimeException(mMensagemJson.getDescricao());

                    }

                } else {

                    throw new RuntimeException(mContext.getResources().getString(R.string.minha_equipe_just_erro_enviar));

                }

            } else {

                throw new RuntimeException(APIError.getError(response.code(), mContext));

            }


        } catch (Exception e) {

            // The logged message is kept for the callback. It stays null when the task succeeds.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);

        } finally {

            SqliteDataBaseHelper.closeDB(db);

        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        Loading.hide();


        // This is invoked on every completion after the dialog closes, with false and the error
        // text on failure.
        callback.onRetornoBuscar(result, mMensagemAlerta);
    }

}
