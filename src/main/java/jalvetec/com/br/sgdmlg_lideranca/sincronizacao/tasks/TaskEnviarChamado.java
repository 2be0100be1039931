/*
 * Sends a call-attendance record to the server in up to two requests. First, if the first detail
 * carries an attachment path, the file is uploaded as multipart form data, resized when its name
 * marks it as an image. Then the whole AtendimentoChamado is serialized with Gson and posted
 * together with a hash. Both requests run synchronously inside doInBackground, and each must
 * return a message with status OK; otherwise the status or an error text is thrown and caught.
 * Attachment paths are rewritten to file names between the two requests, so the caller receives
 * the object in the form that was sent.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.fragmento.FragmentoDialogAtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackChamado;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * Task para enviar dados do atendimento de chamado.
 */
public class TaskEnviarChamado extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private SQLiteDatabase db = null;
    private OnCallbackChamado callback;
    private String mMensagemAlerta;
    private Gson mGson;
    /**
     * Changed in doInBackground, where attachment paths become names, and handed back to the
     * callback on success.
     */
    private AtendimentoChamado mAtendimento;
    private FragmentoDialogAtendimentoChamado mFrag;
    /**
     * Holds the last server message; the second request overwrites the value from the upload.
     */
    private Mensagem mMensagem;

    /**
     * @param context Contexto que esta sendo passado para ser instanciado.
     */
    public TaskEnviarChamado(Context context, AtendimentoChamado atendimentoChamado, FragmentoDialogAtendimentoChamado fragmento) {
        this.mContext = context;
        this.mAtendimento = atendimentoChamado;

        // A non-null fragment is used as the callback. Otherwise the context itself must implement
        // OnCallbackChamado, or the cast throws ClassCastException.
        if (fragmento != null) {
            this.callback = fragmento;
        } else {
            callback = (OnCallbackChamado) mContext;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Loading.show(mContext, mContext.getResources().getString(R.string.sincronizando));
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            mGson = new Gson();

            // The stored login supplies codPessoa for the upload form.
            Login login = new Login().init(mContext);

            if (mAtendimento == null) {
                throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_chamado));
            }

            // Only the first detail decides whether an upload happens, so the detail list must not
            // be empty. An empty list throws an index error, which is caught like any other
            // failure.
            if (mAtendimento.getmListaDetalhe().get(0).getAnexo() != null && mAtendimento.getmListaDetalhe().get(0).getAnexo().length() > 0) {

                // Option 1 of manipulaLoading replaces the dialog text; the value argument is
                // ignored for that option.
                manipulaLoading(mContext, 0, mContext.getResources().getString(R.string.enviando_anexo), 1);

                //Verifica se a foto é válida para o envio.
                File file = new File(mAtendimento.getmListaDetalhe().get(0).getAnexo());

                // A missing path or a directory stops the task before any network call is made.
                if (!file.isFile()) {
                    throw new RuntimeException(mContext.getResources().getString(R.string.nao_e_arquivo));
                }

                //Montando o multipart form data
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("codPessoa", String.valueOf(login.getCodPessoa()));

                // The database is opened only in the attachment branch, so db stays null when
                // there is nothing to upload and the finally block receives null.
                db = SqliteDataBaseHelper.openDB(mContext);
                ConfiguracaoDAOHelper configDAOHelper = new ConfiguracaoDAOHelper(db);

                Configuracao config = configDAOHelper.select("TAMANHO FOTO");
                // The setting holds two numbers separated by x. For example, 800X600 is lowercased
                // to 800x600 and split into 800 and 600, which are parsed for the adjustment step.
                // A value without an x makes index 1 fail and the task report an error.
                String[] configSplit = config.getDescricaoConfiguracao().toLowerCase().split("x");

                if (isImage(file)) {
                    // The adjusted file replaces the original reference, so the adjusted version
                    // is the one that gets uploaded and named.
                    file = SupportImagem.ajustOrientationFile(file, Integer.parseInt(configSplit[0]), Integer.parseInt(configSplit[1]));
                }

                // The media type is taken from Util.retornaMimeType for the final file.
                builder.addFormDataPart("files[]", file.getName(), RequestBody.create(MediaType.parse(Util.retornaMimeType(file, mContext)), file));

                String url = mContext.getResources().getString(R.string.url_enviar_arquivos);

                //Response usado para receber a resposta do servidor.
                Call<JsonDados> chamada = new Conexao(mContext).sendFile(url, builder.build());

                Response<JsonDados> response = chamada.execute();

                if (response.isSuccessful()) {

                    if (response.body().mMensagem != null) {

                        mMensagem = response.body().mMensagem;

                        // The upload status is trimmed before it is compared with OK, so
                        // surrounding spaces still count as success.
                        if (!mMensagem.getStatus().toString().trim().equals("OK")) {
                            throw new RuntimeException(mMensagem.getStatus().toString());
                        }
                    } else {
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_ao_gravar_anexo));
                    }
                } else {
                    throw new RuntimeException(APIError.getError(response.code(), mContext));
                }
            }

            manipulaLoading(mContext, 0, mContext.getResources().getString(R.string.enviando_dados), 1);

            // Only the first detail's attachment is checked, but every detail's attachment is
            // rewritten with Util.retonarNomeFoto. This must happen after the upload, which needed
            // the full path.
            if (mAtendimento.getmListaDetalhe().get(0).getAnexo() != null) {
                for (int i = 0; i < mAtendimento.getmListaDetalhe().size(); i++) {
                    mAtendimento.getmListaDetalhe().get(i).setAnexo(Util.retonarNomeFoto(mAtendimento.getmListaDetalhe().get(i).getAnexo()));
                }
            }

            //Montando Json
            String json = mGson.toJson(mAtendimento).toString();
            // The payload is the string ATENDIMENTO_CHAMADO= followed by the JSON, and
            // Util.retornaHashJson builds the map for sendJson from that whole string.
            String concatena = String.format("ATENDIMENTO_CHAMADO=%1$s", json.toString());

            //Gerando hash
            HashMap<String, String> hash = Util.retornaHashJson(concatena);
            String url = mContext.getResources().getString(R.string.url_enviar_dados_atendimento);

            //Response usado para receber a resposta do servidor.
            Call<JsonDados> call = new Conexao(mContext).sendJson(url, hash);

            Response<JsonDados> response = call.execute();

            if (response.isSuccessful()) {

                if (response.body().mMensagem != null) {
                    mMensagem = response.body().mMensagem;

                    if (!mMensagem.getStatus().equals("OK")) {
                        throw new RuntimeException(mMensagem.getStatus().toString());
                    }
                } else {
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_chamado));
                }
            } else {
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            }


            return true;
        } catch (Exception e) {
            // Every thrown message, including server status texts, ends up in mMensagemAlerta
            // through LogTrace.logCatch.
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

        if (result) {
            // On success the callback gets the changed attendance object. On failure it gets false
            // and the alert text, and no alert is shown here, so reporting is left to the
            // callback.
            callback.onRetorno(mAtendimento);
        } else {
            callback.onRetorno(result, mMensagemAlerta);
        }
    }

    /**
     * Método para verificao se é uma imagem para poder fazer a compressão da mesma.
     *
     * @param arquivo Arquivo que será verificado se é uma imagem.
     * @return true se a extensão do arquivo for de imagem.
     */
    private boolean isImage(File arquivo) throws Exception {

        // A file counts as an image when its lowercased name ends with one of these suffixes, so
        // FOTO.JPEG matches jpeg. Any other file is uploaded without adjustment.
        String[] formatos = {"jpg", "png", "gif", "jpeg"};

        boolean isImagem = false;

        for (String formato : formatos) {
            if (arquivo.getName().toLowerCase().endsWith(formato)) {
                isImagem = true;
            }
        }

        return isImagem;
    }

    /**
     * Atualiza o loading na thread de UI: 1 altera o texto, 2 o progresso e 3 o máximo do progresso.
     */
    public static void manipulaLoading(Context contexto, final int valor, final String mensagem, final int opcao) {

        ((Activity) contexto).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs on the UI thread because the dialog is changed from
                // doInBackground. The context must be an Activity for the cast, and an option
                // other than 1, 2 or 3 does nothing.
                switch (opcao) {
                    case 1:
                        // Only option 1 uses the message, which it trims; options 2 and 3 use only
                        // the value.
                        Loading.setText(mensagem.trim());
                        break;

                    case 2:
                        //Caso a opcao seja 2 é para atualizar a barra de progresso.
                        Loading.setProgressValue(valor);
                        break;

                    case 3:
                        Loading.setProgressMax(valor);
                        break;
                }
            }
        });
    }
}
