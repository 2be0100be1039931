/*
 * Sends every check-in/out record stored locally to the server as one JSON array and reports the
 * outcome. The constructor takes a type, where 1 labels the operation CHECKIN and any other value
 * CHECKOUT, plus the loading text; the context must implement OnCallBack. doInBackground opens
 * SQLite, reads the records through CheckInOutDAOHelper and closes the database before posting
 * them. onPostExecute hides the dialog and always calls onRetorno with the result and
 * mMensagemAlerta. Because mMensagemAlerta is assigned only in the catch, it stays null on
 * success.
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
import jalvetec.com.br.sgdmlg_lideranca.dao.CheckInOutDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CheckInOut;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskCheckinOnline extends AsyncTask< String, Void, Boolean > {

    private Context mContext;
    private SQLiteDatabase db = null;
    private ArrayList<CheckInOut> mLista;
    private Mensagem mMensagem;
    private Pesquisa mPesquisa;
    private Gson mGson;
    /**
     * mTipo only selects label text: 1 gives CHECKIN and anything else gives CHECKOUT.
     */
    private Integer mTipo;
    private String mLoaing;
    private OnCallBack callback;

    private String mMensagemAlerta;

    public TaskCheckinOnline( Context pContext, Integer pTipo, String pLoading ) {
        mContext = pContext;
        mTipo = pTipo;
        mLoaing = pLoading;
        callback = (OnCallBack) pContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The "_CHECK" placeholder in the supplied text is replaced with the label. For example,
        // "Sending _CHECK" with type 2 becomes "Sending CHECKOUT".
        Loading.show(mContext, mLoaing.replace("_CHECK", mTipo == 1 ? "CHECKIN" : "CHECKOUT" ) );
    }

    @Override
    protected Boolean doInBackground(String... pParam) {
        try {

            db = SqliteDataBaseHelper.openDB(mContext);
            mGson = new Gson();

            //BUSCA O LISTA DE CHECKIN/OUT
            CheckInOutDAOHelper mDao = new CheckInOutDAOHelper(db);
            // The list holds whatever select() returns from the check-in/out table, with no
            // filtering here.
            mLista = mDao.select();

            // Closing right after the read means the connection is not held open during the
            // network request; the finally block calls closeDB again.
            SqliteDataBaseHelper.closeDB(db);

            if ( mLista.size() > 0 ) {

                //ENVIA LISTA DE CHECKIN/OUT
                String mJson = mGson.toJson(mLista).toString();

                // The whole list is sent in a single request, so the server accepts or rejects it
                // as one unit.
                Call<JsonDados> call = new Conexao(mContext).sendJson(
                        mContext.getResources().getString(R.string.url_json_checkin),
                        mJson
                );

                // This call is synchronous and runs on the worker thread.
                Response<JsonDados> response = call.execute();

                if ( !response.isSuccessful() ) {
                    throw new RuntimeException(APIError.getError(response.code(), mContext));
                } else {
                    // A missing message or a non-"OK" status becomes mMensagemAlerta, which the
                    // callback receives with false.
                    if ( response.body().mMensagem == null ) {
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                    } else {

                        mMensagem = response.body().mMensagem;

                        if (mMensagem.getStatus().equals("OK")) {
                            return true;
                        } else {
                            throw new RuntimeException(mMensagem.getStatus().toString());
                        }

                    }

                }

            } else {
                // An empty list fails without sending anything. The c_erro_lista text gets its
                // "_TIPO" placeholder replaced with the same CHECKIN/CHECKOUT label.
                throw new RuntimeException(mContext.getResources().getString(R.string.c_erro_lista).replace("_TIPO", mTipo == 1 ? "CHECKIN" : "CHECKOUT" ) );
            }

        } catch (Exception e) {
            // The message logCatch returns is what the callback receives alongside false.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean pRetorno) {
        super.onPostExecute(pRetorno);

        Loading.hide();

        // The callback runs on both outcomes, so the host must handle both true with a null
        // message and false with the error text.
        callback.onRetorno(pRetorno, mMensagemAlerta);
    }
}
