/*
 * Uploads the photos stored for one Pesquisa to the server as a single multipart form while a
 * loading dialog is shown. doInBackground reads the "TAMANHO FOTO" setting and the photo list from
 * SQLite, then builds one form part per photo using the configured numbers. It sends the form
 * synchronously through Conexao and turns the returned Mensagem into the Boolean result.
 * onPostExecute hides the dialog and, on false, shows mMensagemAlerta.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EnvioFotoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EnvioFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * The String parameters given to execute are not read. The result is false only after
 * mMensagemAlerta has been set to the text that onPostExecute shows.
 */
public class TaskEnviarDados_Retrofit_ResponseBody extends AsyncTask<String, Void, Boolean> {

    private String mMensagemAlerta;
    private SQLiteDatabase db = null;
    private Context mContext;
    private Pesquisa mPesquisa;
    private ArrayList<EnvioFotos> mListaFoto;
    private Configuracao mConfiguracao;
    private String[] mConfigSplit;
    private Mensagem mMensagem;

    public TaskEnviarDados_Retrofit_ResponseBody(Context context, Pesquisa pesquisa) {
        super();
        this.mContext = context;
        this.mPesquisa = pesquisa;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Loading.show(this.mContext, this.mContext.getResources().getString(R.string.envio_dados));
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The database stays open only for the setting and photo reads, and is closed before
            // any network work. The finally block closes it again for the case where one of those
            // reads throws.
            db = SqliteDataBaseHelper.openDB(mContext);
            EnvioFotoDAOHelper dao = new EnvioFotoDAOHelper(db);
            mConfiguracao = new ConfiguracaoDAOHelper(db).select("TAMANHO FOTO");
            // The text is lowercased before splitting, so "1024x768" and "1024X768" both give
            // {"1024", "768"}.
            mConfigSplit =  mConfiguracao.getDescricaoConfiguracao().toLowerCase().split("x");
            mListaFoto = dao.select(mPesquisa.getId());
            SqliteDataBaseHelper.closeDB(db);

            // With no stored photos nothing is sent, and the task reports success.
            if (mListaFoto.size() > 0) {
                Util.manipulaLoading(mContext, mListaFoto.size(), "", 3);
                MultipartBody.Builder mb = new MultipartBody.Builder();
                mb.setType(MultipartBody.FORM);
                // The store code goes first as a plain form field. Every photo is then added under
                // the same repeated field name "files[]".
                mb.addFormDataPart("codLoja", String.valueOf(mPesquisa.getCodLoja()));
                // index counts only photos already added, starting at 1. For three photos the
                // progress text goes "1" of "3", "2" of "3", "3" of "3".
                int index = 1;
                for (EnvioFotos fotos : mListaFoto){
                    File file = new File(fotos.getPathFoto());
                    if (file.isFile()) {
                        // Each file goes through SupportImagem.ajustOrientationFile with the two
                        // configured numbers, and the result becomes the part body with a MIME
                        // type from Util.retornaMimeType. If the setting lacks a second number,
                        // parsing throws, and the catch turns that into the alert.
                        mb.addFormDataPart("files[]", Util.retonarNomeFoto(fotos.getPathFoto()),
                                RequestBody.create(
                                        MediaType.parse(Util.retornaMimeType(file, mContext)), SupportImagem.ajustOrientationFile(file,
                                        Integer.parseInt(mConfigSplit[0]), Integer.parseInt(mConfigSplit[1]))));
                        Util.manipulaLoading(mContext,0,
                                String.format(mContext.getResources().getString(R.string.manipulacao_fotos), String.valueOf(index), String.valueOf(mListaFoto.size())),1);
                        Util.manipulaLoading(mContext,index,"",2);
                        index++;
                    } else {
                        // One missing file aborts the whole upload before anything is sent. The
                        // alert text has "_FOTO" replaced by that photo's indicator name.
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).replace("_FOTO",  fotos.getNomeIndicador()));
                    }
                    // This pause runs after every photo, so three photos add 1.5 s before the
                    // request.
                    Thread.sleep(500L);
                }
                Util.manipulaLoading(mContext,0,mContext.getResources().getString(R.string.manipulacao_fotos_envio),1);
                // execute() runs the call synchronously on this background thread, and all photos
                // travel in one request.
                retrofit2.Response<JsonDados> response = new Conexao(mContext).sendFotos(mb.build()).execute();
                // A non-2xx HTTP code becomes the text APIError.getError returns for that code.
                if (!response.isSuccessful()) {
                    throw new RuntimeException(APIError.getError(response.code(), mContext));
                } else if (response.body().mMensagem != null) {
                    mMensagem = response.body().mMensagem;
                    // The status is trimmed before comparing with "OK"; any other status is the
                    // server's refusal text. A body without mMensagem gets the generic error.
                    if (mMensagem.getStatus().toString().trim().equals("OK")) {
                        return true;
                    }
                    mMensagemAlerta = mMensagem.getStatus();
                    return false;
                }
                mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                return false;
            }
            return true;

        } catch (Exception e) {
            // Any exception ends here, whether from SQLite, file handling, number parsing or the
            // network. The text returned by LogTrace.logCatch becomes the alert.
            this.mMensagemAlerta = LogTrace.logCatch(this.mContext, getClass(), e, false);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        // Only a failure opens a dialog; on success the loading dialog is simply hidden.
        if (!result) {
            Alerta.show(this.mContext, this.mContext.getResources().getString(R.string.erro), mMensagemAlerta);
        }
    }


}
