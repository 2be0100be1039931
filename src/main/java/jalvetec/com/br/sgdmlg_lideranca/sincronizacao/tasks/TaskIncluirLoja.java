/*
 * Sends one LojasMinhaEquipe as JSON to the store-inclusion URL. When the server answers status
 * "OK", the Efetividade records it returns are inserted into SQLite. The outcome reaches the
 * dialog fragment through OnCallBackIncluirLoja.onRetorno on the UI thread, always paired with a
 * MensagemJson.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeIncluirLoja;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackIncluirLoja;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskIncluirLoja extends AsyncTask<String, Void, Boolean> {

    private String mMensagemAlerta;
    private MensagemJson mMensagemJson;
    private SQLiteDatabase db = null;
    private LojasMinhaEquipe lojasMinhaEquipe;
    private OnCallBackIncluirLoja callback;
    private Context mContext;

    /**
     * The fragment is both the callback and the source of the Context, so it must be attached when
     * the task is constructed.
     */
    public TaskIncluirLoja(FragmentoDialogMinhaEquipeIncluirLoja callback, LojasMinhaEquipe lojasMinhaEquipe) {
        super();
        this.mContext = callback.getContext();
        this.lojasMinhaEquipe = lojasMinhaEquipe;
        this.callback = callback;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Any loading dialog already showing is hidden before this text is shown.
        Loading.hide();
        Loading.show(mContext, mContext.getResources().getString(R.string.minha_equipe_just_incluindo_loja));
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The database is opened before the request and held through it, because the inserts
            // follow the response. The finally block closes it on every path.
            db = SqliteDataBaseHelper.openDB(mContext);
            String lista = new Gson().toJson(lojasMinhaEquipe).toString();
            retrofit2.Response<JsonDados> response = new Conexao(mContext).sendJson(mContext.getResources().getString(R.string.url_json_incluir_loja), lista).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            } else if (response.body().mMensagemJson == null) {
                throw new RuntimeException(mContext.getResources().getString(R.string.minha_equipe_just_erro_enviar));
            }
            mMensagemJson = response.body().mMensagemJson;
            // The status is compared exactly, without trimming. Any other status falls through to
            // false with mMensagemAlerta still null, so onPostExecute forwards the server's own
            // MensagemJson.
            if (mMensagemJson.getStatus().equals("OK")) {
                ArrayList<Efetividade> mEfetividade = response.body().mEfetividade;
                EfetividadeDAOHelper dao = new EfetividadeDAOHelper(db);
                // Each returned Efetividade is inserted in turn. An empty list still returns true,
                // and an exception from an insert becomes the alert text.
                for (Efetividade item : mEfetividade) {
                    dao.insert(item);
                }
                return true;
            }
        } catch (Exception e) {
            // Setting mMensagemAlerta here is what makes onPostExecute replace the MensagemJson
            // with a locally built "Erro" one.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        // A refusal keeps the server's own MensagemJson (status and description); any other failure
        // gets a MensagemJson with status "Erro" carrying the alert text.
        if (!result && mMensagemAlerta != null) {
            mMensagemJson = new MensagemJson();
            mMensagemJson.setStatus("Erro");
            mMensagemJson.setDescricao(mMensagemAlerta);
            callback.onRetorno(result.booleanValue(), mMensagemJson);
        } else {
            callback.onRetorno(result.booleanValue(), mMensagemJson);
        }
    }


}
