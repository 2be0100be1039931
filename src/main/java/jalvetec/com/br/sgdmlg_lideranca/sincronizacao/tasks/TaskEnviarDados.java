/*
 * Uploads the photos listed for one survey, then sends the survey's full JSON payload.
 * doInBackground first reads the photo size setting and the photo list from SQLite and closes the
 * database. It then uploads each photo as a Base64 string, calling updateFoto after each OK reply
 * and advancing the loading dialog. Next it reopens the database and builds the survey object with
 * its form headers, check-in/out rows, ControleKm rows and the list from BlackListAppUtil, wraps
 * it in CargaJson and posts it. Any failure stops the sequence, and onPostExecute passes the
 * result and the alert text to the calling screen.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ControleKmDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EnvioFotoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaJsonDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKM;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EnvioFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.CargaJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportBase;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

/**
 * Task para enviar as fotos e os dados de uma pesquisa.
 */
public class TaskEnviarDados extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private SQLiteDatabase db = null;
    private OnCallBack onCallback;
    /**
     * Stays null on success. It is set either by the catch block or directly when a photo reply is
     * not OK.
     */
    private String mMensagemAlerta;
    private Pesquisa mPesquisa;
    private Pesquisa mPesquisaJson;
    private Login mLogin;
    private ArrayList<ControleKM> mControleKM;
    private ArrayList<EnvioFotos> mListaFoto;
    private Gson mGson;
    private CargaJson mCargaJson;
    private Mensagem mMensagem;
    /**
     * The two parts of the TAMANHO FOTO setting, split on x and reused for every photo.
     */
    private String[] mConfigSplit;
    private Configuracao mConfiguracao;

    /**
     * @param context Contexto que esta sendo passado para ser instanciado.
     * @param pesquisa Pesquisa cujos dados serão enviados.
     */
    public TaskEnviarDados(Context context, Pesquisa pesquisa) {
        this.mContext = context;
        this.mPesquisa = pesquisa;
        // The context must implement OnCallBack, or this cast throws ClassCastException.
        onCallback = (OnCallBack) mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hides any open dialog before the sending message is shown.
        Loading.hide();
        Loading.show(mContext, mContext.getResources().getString(R.string.envio_dados));
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            mGson = new Gson();
            mPesquisaJson = new Pesquisa();
            mCargaJson = new CargaJson();

            mLogin = new Login().init(mContext);

            db = SqliteDataBaseHelper.openDB(mContext);
            EnvioFotoDAOHelper envioFotoDAOHelper = new EnvioFotoDAOHelper(db);
            ConfiguracaoDAOHelper configDAOHelper = new ConfiguracaoDAOHelper(db);

            mConfiguracao = configDAOHelper.select("TAMANHO FOTO");

            // For example, a setting of 1024X768 becomes 1024x768 and then the parts 1024 and 768,
            // which are parsed for each photo's adjustment. A setting without an x fails on the
            // second index.
            mConfigSplit = mConfiguracao.getDescricaoConfiguracao().toLowerCase().split("x");

            mListaFoto = envioFotoDAOHelper.select(mPesquisa.getId());

            // Closed before the uploads so no connection is held during network calls; each
            // accepted photo reopens it briefly to record its update.
            SqliteDataBaseHelper.closeDB(db);

            // Starts at 1 so that it equals the position of the photo that was just confirmed.
            int cont = 1;

            //Caso existam dados para serem enviados.
            if (mListaFoto.size() > 0) {

                //Preparando lista de dados a serem gerados.
                Util.manipulaLoading(mContext, mListaFoto.size(), "", 3);

                // Before this loop the photo count goes to Util.manipulaLoading with option 3.
                // Each accepted photo then sends cont with option 2 and a progress text with
                // option 1.
                for (EnvioFotos envioFotos : mListaFoto) {

                    File file = new File(envioFotos.getPathFoto());

                    //Verifica se o arquivo é válido para o envio.
                    if (!file.isFile()) {
                        // The _FOTO marker in the resource text is replaced by the indicator name,
                        // so the message identifies the missing photo.
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).replace("_FOTO", envioFotos.getNomeIndicador()));
                    }

                    //Conversão da imagem setando em base64.

                    //Response usado para receber a resposta do servidor.
                    Call<JsonDados> call = new Conexao(mContext).sendFotos(String.valueOf(mPesquisa.getCodLoja()), Util.retonarNomeFoto(file.getAbsolutePath()), SupportImagem.convertBase64(SupportImagem.ajustOrientation(file, Integer.parseInt(mConfigSplit[0]), Integer.parseInt(mConfigSplit[1]))));

                    // Each photo is oriented and resized with the configured numbers, encoded to
                    // Base64 and sent with the store code and the name from Util.retonarNomeFoto.
                    // execute() blocks until the reply arrives.
                    Response<JsonDados> response = call.execute();

                    if (response.isSuccessful()) {

                        if (response.body().mMensagem != null) {

                            mMensagem = response.body().mMensagem;

                            //Caso o envio tenha sido concluido com sucesso.
                            if (mMensagem.getStatus().toString().trim().equals("OK")) {

                                // With 3 photos, the text is formatted with 1 and 3 after the
                                // first OK, then 2 and 3, then 3 and 3.
                                Util.manipulaLoading(mContext, 0, String.format(mContext.getResources().getString(R.string.manipulacao_fotos), String.valueOf(cont), String.valueOf(mListaFoto.size())), 1);

                                Util.manipulaLoading(mContext, cont, "", 2);

                                //Setando foto como enviada.
                                db = SqliteDataBaseHelper.openDB(mContext);
                                EnvioFotoDAOHelper fotoDAOHelper = new EnvioFotoDAOHelper(db);
                                // Each photo is updated right after its own OK, so if a later
                                // photo fails, the earlier ones keep their update.
                                fotoDAOHelper.updateFoto(envioFotos);
                                SqliteDataBaseHelper.closeDB(db);
                                cont++;
                            } else {
                                mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                                // Returning here skips the catch block, so this failure is not
                                // passed to LogTrace; the finally block still runs.
                                return false;
                            }
                        } else {
                            mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                            return false;
                        }
                    } else {
                        // An HTTP error goes through the catch block with the APIError text,
                        // unlike a non-OK status above.
                        throw new RuntimeException(APIError.getError(response.code(), mContext));
                    }
                }
            }

            db = SqliteDataBaseHelper.openDB(mContext);

            PesquisaJsonDAOHelper pesquisaJsonDAOHelper = new PesquisaJsonDAOHelper(db);
            mPesquisaJson = pesquisaJsonDAOHelper.selectPesquisa(mPesquisa.getId());

            ControleKmDAOHelper controleKmDAOHelper = new ControleKmDAOHelper(db);

            // Without a stored survey JSON row the survey cannot be sent, even when every photo
            // was uploaded.
            if (mPesquisaJson != null) {

                mPesquisaJson.setCodRota(mLogin.getCodRota());
                mPesquisaJson.setmLFormularioColetaCabecalhoJson(pesquisaJsonDAOHelper.selectF(mPesquisaJson.getId()));
                mPesquisaJson.setNversao(SupportBase.getInfoApp(mContext).versionName);
                // Check-in/out rows are selected by the survey's store and person codes, and the
                // ControleKm rows by the store code as a string.
                mPesquisaJson.setmLCheckInOut(pesquisaJsonDAOHelper.selectCheckInOut(mPesquisaJson.getCodLoja(), mPesquisaJson.getCodPessoa()));
                mPesquisaJson.setmLControleKm(controleKmDAOHelper.selectKMJson(mPesquisaJson.getCodLoja().toString()));
                BlackListAppUtil blackListUtil = new BlackListAppUtil(mContext);
                mPesquisaJson.setmLBlacklist(blackListUtil.retornaListAppBlackList());

                mCargaJson.setPesquisa(mPesquisaJson);

                // All lookups must finish before this close, since every helper here shares db.
                SqliteDataBaseHelper.closeDB(db);

                //Montando Json.
                String json = mGson.toJson(mCargaJson).toString();

                String url = mContext.getResources().getString(R.string.url_enviar_dados);

                //Response usado para receber a resposta do servidor.
                Call<JsonDados> call = new Conexao(mContext).sendJson(url, json);

                // The JSON string is passed to sendJson as it is, without the hash map that
                // TaskEnviarChamado builds.
                Response<JsonDados> response = call.execute();

                if (response.isSuccessful()) {

                    if (response.body().mMensagem != null) {
                        mMensagem = response.body().mMensagem;

                        // Any status other than exactly OK is thrown and becomes the alert text.
                        if (!mMensagem.getStatus().equals("OK")) {
                            throw new RuntimeException(mMensagem.getStatus().toString());
                        }
                    } else {
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                    }
                } else {
                    throw new RuntimeException(APIError.getError(response.code(), mContext));
                }
            } else {
                throw new RuntimeException(mContext.getResources().getString(R.string.erro_pesquisa_json));
            }

            //Caso tudo tenha sido executado com sucesso.
            return true;
        } catch (Exception e) {
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        } finally {
            // Also runs after the early return false inside the photo loop.
            SqliteDataBaseHelper.closeDB(db);

        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        // Both outcomes go through the same callback; on success the message argument is null.
        onCallback.onRetorno(result, mMensagemAlerta);
    }
}
