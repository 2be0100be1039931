/*
 * Sends a list of Efetividade justifications. If the first item carries a photo path, that photo
 * is first passed through SupportImagem with the configured numbers, Base64-encoded and uploaded.
 * After that the whole list is posted as JSON to the justification URL. Settings and the Login
 * used to name the photo are read from SQLite, which is closed before any network call. The result
 * reaches the dialog fragment through OnCallBackJustificativa.onRetorno with a MensagemJson,
 * rebuilt as "Erro" when an exception set mMensagemAlerta.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskJustificativa extends AsyncTask<String, Void, Boolean> {

    private String mMensagemAlerta;
    private Context mContext;
    private MensagemJson mMensagemJson;
    private ArrayList<Efetividade> mLista;
    private OnCallBackJustificativa callback;

    /**
     * The fragment is both the callback and the source of the Context, so it must be attached when
     * the task is constructed. The list must hold at least one item, because the first item is
     * read unconditionally.
     */
    public TaskJustificativa(FragmentoDialogMinhaEquipeJustificativa callback, ArrayList<Efetividade> mLista) {
        super();
        this.mContext = callback.getContext();
        this.mLista = mLista;
        this.callback = callback;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Loading.hide();
        Loading.show(this.mContext, this.mContext.getResources().getString(R.string.minha_equipe_just_enviando));
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The inner try/finally closes the database right after the reads, even when one of
            // them throws. The outer catch then reports that exception.
            SQLiteDatabase db = SqliteDataBaseHelper.openDB(mContext);
            String[] configSplit;
            Login login;
            try {
                Thread.sleep(200L);
                Configuracao configuracao = new ConfiguracaoDAOHelper(db).select("TAMANHO FOTO");
                // The text is lowercased before splitting on "x", so "1024X768" gives {"1024",
                // "768"}, and these numbers are parsed only when a photo is sent.
                configSplit = configuracao.getDescricaoConfiguracao().toLowerCase().split("x");
                LoginDAOHelper dao = new LoginDAOHelper(db);
                // Login.init is tried first, and the stored Login is read only when init returns
                // null.
                login = new Login().init(mContext);
                if (login == null){
                    login = dao.select();
                }
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            // Only the first item is checked for a photo. A null path, or one of five characters
            // or fewer, skips the upload and goes straight to the JSON post.
            if (mLista.get(0).getmFile() != null && mLista.get(0).getmFile().length() > 5) {
                Util.manipulaLoading(mContext, 0, mContext.getResources().getString(R.string.minha_equipe_enviando_foto), 1);
                Thread.sleep(200L);
                File file = new File(mLista.get(0).getmFile());
                if (file.isFile()) {
                    // The remote name is the current date formatted as yyyy_MM_dd, an underscore,
                    // then the user's codPessoa. The image goes through ajustOrientation with the
                    // two configured numbers and is then sent as Base64 text with the item's
                    // FotoJustificativa.
                    retrofit2.Response<JsonDados> response = new Conexao(mContext).sendFotos(Util.retornaDataFormat("yyyy_MM_dd") + "_" + login.getCodPessoa(),
                            mLista.get(0).getFotoJustificativa(), SupportImagem.convertBase64(SupportImagem.ajustOrientation(file,
                                    Integer.parseInt(configSplit[0]), Integer.parseInt(configSplit[1])))).execute();

                    if (!response.isSuccessful()) {
                        throw new RuntimeException(APIError.getError(response.code(), mContext));
                    } else if (response.body().mMensagem != null) {
                        // The photo status is trimmed before the compare. A non-"OK" status and a
                        // missing mMensagem both stop the task before any justification is sent.
                        if (!response.body().mMensagem.getStatus().trim().equals("OK")) {
                            throw new RuntimeException(mContext.getResources().getString(R.string.minha_equipe_enviando_foto_erro));
                        }
                    } else {
                        throw new RuntimeException(mContext.getResources().getString(R.string.minha_equipe_enviando_foto_erro));
                    }
                } else {
                    // A path that is not a regular file aborts with the photo-error text, with
                    // "_FOTO" replaced by "Justificativa".
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).replace("_FOTO", "Justificativa"));
                }
            }
            Util.manipulaLoading(mContext, 0, mContext.getResources().getString(R.string.minha_equipe_just_enviando), 1);
            Thread.sleep(200L);
            // Gson serializes the whole list, including the first item's photo fields.
            String lista = new Gson().toJson(mLista);
            retrofit2.Response<JsonDados> responseJusti = new Conexao(mContext).sendJson(mContext.getResources().getString(R.string.url_json_justificativa), lista).execute();
            if (!responseJusti.isSuccessful()) {
                throw new RuntimeException(APIError.getError(responseJusti.code(), mContext));
            } else if (responseJusti.body().mMensagemJson == null) {
                throw new RuntimeException(mContext.getResources().getString(R.string.minha_equipe_just_erro_enviar));
            }
            mMensagemJson = responseJusti.body().mMensagemJson;
            // The status is compared exactly, without trimming. A refusal returns false with
            // mMensagemAlerta null, so the callback receives the server's MensagemJson.
            if (mMensagemJson.getStatus().equals("OK")){
                return true;
            }
        } catch (Exception e) {
            // No finally is needed here, because the database was already closed in the inner
            // block.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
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
