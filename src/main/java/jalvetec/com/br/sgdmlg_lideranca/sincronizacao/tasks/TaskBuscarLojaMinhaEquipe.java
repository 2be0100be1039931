/*
 * Fetches a team's store list from a remote endpoint on a background thread and hands the result
 * to the hosting context. The constructor casts the context to OnCallBackBuscarLojas, so a context
 * that does not implement it fails with ClassCastException at construction. onPreExecute opens a
 * loading dialog. doInBackground makes a blocking Retrofit call and stores either the list or an
 * alert message in fields. onPostExecute runs on the UI thread, closes the dialog and calls one of
 * two onRetornoBuscar overloads depending on the Boolean result.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * Takes four Integer parameters by position: codPessoa, codBandeira, codUf and codCidade. The
 * Boolean result only selects which callback overload runs.
 */
public class TaskBuscarLojaMinhaEquipe extends AsyncTask< Integer, Void, Boolean > {

    private Context mContext;
    private OnCallBackBuscarLojas callback;

    /**
     * These two fields are written on the worker thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground completes.
     */
    private ArrayList<LojasMinhaEquipe> mLojasMinhaEquipes;
    private String mMensagemAlerta;

    public TaskBuscarLojaMinhaEquipe( Context pContext ) {
        mContext = pContext;
        callback = (OnCallBackBuscarLojas) pContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Hiding first clears any dialog Loading still shows before a new one opens.
        Loading.hide();
        Loading.show(mContext, mContext.getResources().getString(R.string.minha_equipe_buscar_lojas));
    }

    @Override
    protected Boolean doInBackground(Integer... pParam) {
        try {

            // Each pair is built as "key:value" text for Util.retornaHash. For example,
            // execute(10, 2, 31, 500) yields "codPessoa:10", "codBandeira:2", "codUf:31" and
            // "codCidade:500". Passing fewer than four values throws
            // ArrayIndexOutOfBoundsException, which the catch turns into the alert message.
            Call<JsonDados> call = new Conexao(mContext).get(
                    mContext.getResources().getString(R.string.url_buscar_lojas_minha_equipe),
                    Util.retornaHash(
                            String.format("codPessoa:%1$s", pParam[0]),
                            String.format("codBandeira:%1$s", pParam[1]),
                            String.format("codUf:%1$s", pParam[2]),
                            String.format("codCidade:%1$s", pParam[3])
                    ));

            // execute() blocks until the response arrives, which is allowed here only because
            // doInBackground runs off the UI thread.
            Response<JsonDados> response = call.execute();

            // Every failure path throws: a non-2xx code, a body without mMensagemJson, or a status
            // other than "OK". Each one lands in the catch, so the method returns false with a
            // message set.
            if (!response.isSuccessful()) {
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            } else if (response.body().mMensagemJson == null) {
                throw new RuntimeException(mContext.getResources().getString(R.string.minha_equipe_just_erro_enviar));
            } else {

                MensagemJson mMensagem = response.body().mMensagemJson;

                if (!mMensagem.getStatus().equals("OK")) {
                    throw new RuntimeException(mMensagem.getDescricao());
                }

                // The list is stored exactly as the body holds it, without a null check, and is
                // passed on to the callback.
                mLojasMinhaEquipes = response.body().mLLojasMinhaEquipe;
                return true;

            }

        } catch (Exception e) {
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean pRetorno) {
        super.onPostExecute(pRetorno);

        Loading.hide();

        if (pRetorno){
            callback.onRetornoBuscar(mLojasMinhaEquipes);
        }else {
            // On failure the callback receives false together with the message that logCatch
            // produced.
            callback.onRetornoBuscar(pRetorno, mMensagemAlerta);
        }

    }
}
