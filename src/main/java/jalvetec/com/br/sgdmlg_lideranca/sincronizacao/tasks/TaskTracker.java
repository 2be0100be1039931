/*
 * Uploads a list of Tracker records as JSON and, once the server answers with status "OK", updates
 * each record in the local database. An empty list returns false without any request. A failed
 * call, a missing message or any other status also gives false, and only a true result reaches the
 * update loop. The update runs in onPostExecute, on the UI thread, over the same list passed to
 * the constructor.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.TrackerDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Tracker;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskTracker extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private SQLiteDatabase db = null;
    private Gson mGson;
    private ArrayList<Tracker> mLista;
    private Mensagem mMensagem;

    /**
     * The list is kept by reference: it is both the payload sent and the set of rows updated
     * afterwards.
     */
    public TaskTracker(Context mContext, ArrayList<Tracker> _Lista) {
        this.mContext = mContext;
        this.mLista = _Lista;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            mGson = new Gson();

            if (mLista.size() <= 0) {
                return false;
            }

            final String json = mGson.toJson(mLista).toString();
            Response<JsonDados> response = new Conexao(mContext).sendJson(mContext.getResources().getString(R.string.url_json_tracker), json).execute();

            if (!response.isSuccessful()) {
                return false;
            }
            if (response.body().mMensagem == null) {
                return false;
            }
            mMensagem = response.body().mMensagem;

            // Unlike the notification task, this status is compared without trimming, so
            // surrounding spaces make the send count as failed.
            if (mMensagem.getStatus().equals("OK")) {

                return true;

            }

        } catch (Exception ex) {
            LogTrace.logCatch(mContext, getClass(), ex, false);
        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean bln) {
        super.onPostExecute(bln);

        try {

            if (bln){

                db = SqliteDataBaseHelper.openDB(mContext);

                TrackerDAOHelper _Tracker;

                //Instancia classes
                _Tracker = new TrackerDAOHelper(db);

                // Each sent item is passed to TrackerDAOHelper.update. If one update throws, the
                // remaining items are skipped and the finally still closes the database.
                for (Tracker item : mLista){
                    _Tracker.update(item);
                }

            }


        } catch (Exception ex) {
            LogTrace.logCatch(mContext, getClass(), ex, false);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }

    }
}
