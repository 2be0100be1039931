/*
 * Downloads the forms, form questions and SKU entries linked to a set of stores. The request
 * combines the store codes passed in with the profile and login of the locally stored user. The
 * constructor requires the context to implement OnCallbackTask. onPreExecute replaces any open
 * loading dialog. doInBackground loads Login, makes a blocking request and fills three list
 * fields. onPostExecute hides the dialog, then either hands all three lists to onRetorno or shows
 * an alert with the stored message.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * Only pParam[0] is read: the store codes as a single string.
 */
public class TaskBuscarLojasVinculos extends AsyncTask< String, Void, Boolean > {

    private Context mContext;

    private ArrayList<Formulario> mFormulario;
    private ArrayList<FormularioPerguntas> mFormularioPerguntas;
    private ArrayList<FormularioSku> mFormularioSku;

    private OnCallbackTask callback;

    private String mMensagemAlerta;

    public TaskBuscarLojasVinculos(Context pContext) {
        mContext = pContext;
        callback = (OnCallbackTask) pContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Loading.hide();
        Loading.show(mContext, mContext.getResources().getString(R.string.roteiro_sistema));

    }

    @Override
    protected Boolean doInBackground(String... pParam) {
        try {

            // Login is read from the context on each run; its getCodPerfil and getUsuarioMobile
            // values fill the request.
            Login mLogin = new Login().init(mContext);

            // These pairs use "key=value" with Util.retornaHashJson, unlike the "key:value" form
            // used for retornaHash. For example, pParam[0] of "12" gives "codLojas=12", followed
            // by the profile and login entries taken from Login.
            Call<JsonDados> call = new Conexao(mContext).get(
                    mContext.getResources().getString(R.string.url_buscar_lojas_vinculos),
                    Util.retornaHashJson(
                            String.format("codLojas=%1$s", pParam[0]),
                            String.format("codPerfil=%1$s", String.valueOf(mLogin.getCodPerfil())),
                            String.format("login=%1$s", String.valueOf(mLogin.getUsuarioMobile()))
                    ));

            // This call blocks the worker thread until the server responds.
            Response<JsonDados> response = call.execute();

            if (!response.isSuccessful()) {
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            } else {

                if (response.body().mLMensagem != null && response.body().mLMensagem.size() > 0) {

                    ArrayList<Mensagem> mMensagem = response.body().mLMensagem;

                    // Only the first message's status decides success; any further entries in the
                    // list are ignored.
                    if (!mMensagem.get(0).getStatus().equals("OK")) {
                        throw new RuntimeException(mMensagem.get(0).getStatus());
                    } else {
                        // All three lists are assigned together, and only when the status is "OK".
                        // Any of them may be null if the body omits it, because none is checked
                        // here.
                        mFormulario = response.body().mLFormulario;
                        mFormularioPerguntas = response.body().mLFormularioPerguntas;
                        mFormularioSku = response.body().mLFormularioSku;

                        return true;

                    }

                } else {
                    // A null or empty message list counts as a data error reported with
                    // erro_dados.
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                }

            }

        } catch (Exception e) {
            // The text logCatch returns is kept for the alert shown in onPostExecute.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean pRetorno) {
        super.onPostExecute(pRetorno);

        Loading.hide();

        // The try stops exceptions from the host's onRetorno or from Alerta from escaping
        // onPostExecute; they are logged with true instead.
        try {
            if (pRetorno){
                callback.onRetorno(mFormulario, mFormularioPerguntas, mFormularioSku);
            }else{
                Alerta.show(mContext,mContext.getResources().getString(R.string.atencao), mMensagemAlerta);
            }
        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }

    }
}
