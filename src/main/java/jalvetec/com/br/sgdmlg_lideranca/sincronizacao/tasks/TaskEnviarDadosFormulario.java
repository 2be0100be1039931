/*
 * Sends a team-member evaluation form to the server. Photos stored locally for the current
 * promoter are uploaded one by one and marked in the database as each is accepted. Then a survey
 * built from the login, the chosen team member, the stored form headers and a list of blacklisted
 * apps is sent as JSON. When the server answers OK, the evaluations it returns replace those
 * stored for that promoter. Every failure is thrown and turned into an alert text in one catch,
 * and the calling context receives the result through OnCallBackEnviaFormulario.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EnvioFotoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeAvaliacaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaJsonDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EnvioFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAvaliacao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.CargaJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportBase;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackEnviaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskEnviarDadosFormulario extends AsyncTask<String,Void,Boolean> {
    private Context mContext;
    private String mMensagemAlerta;
    private OnCallBackEnviaFormulario onCallback;
    private SQLiteDatabase db = null;
    private Mensagem mMensagem;

    /**
     * The context must implement OnCallBackEnviaFormulario; otherwise the cast throws
     * ClassCastException as the task is built.
     */
    public TaskEnviarDadosFormulario(Context pContext){
        mContext = pContext;
        onCallback = (OnCallBackEnviaFormulario) pContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Loading.hide();
        Loading.show(mContext,mContext.getResources().getString(R.string.envio_dados));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Gson json = new Gson();
            CargaJson cargaJson = new CargaJson();
            Login login = new Login().init(mContext);
            db = SqliteDataBaseHelper.openDB(mContext);
            MinhaEquipe mMinhaEquipe = new MinhaEquipe().init(mContext);
            EnvioFotoDAOHelper helper = new EnvioFotoDAOHelper(db);
            Configuracao mConfiguracao = new ConfiguracaoDAOHelper(db).select("TAMANHO FOTO");
            // Lower-cased and then split on "x", e.g. "1024x768" gives 1024 and 768 for
            // ajustOrientation.
            String[] mConfigSplit = mConfiguracao.getDescricaoConfiguracao().toLowerCase().split("x");

            // Only photos selected by the current promoter's code are sent; an empty list skips
            // straight to building the survey.
            ArrayList<EnvioFotos> mLFotos = helper.selectFotosFortmulario(mMinhaEquipe.getCodPromotor());
            if(mLFotos.size()>0){
                Util.manipulaLoading(mContext,mLFotos.size(),"",3);
                int  x = 1;
                for (EnvioFotos envioFotos:mLFotos) {
                    File vFoto = new File(envioFotos.getPathFoto());
                    if (vFoto.isFile()) {
                        // The first argument is today's date as yyyy_MM_dd followed directly by
                        // the login's person code, with no separator between them.
                        Response<JsonDados> response = new Conexao(mContext)
                                .sendFotos(
                                        String.valueOf(Util.retornaDataFormat("yyyy_MM_dd") + login.getCodPessoa()),
                                        Util.retonarNomeFoto(vFoto.getAbsolutePath()),
                                        SupportImagem.convertBase64(SupportImagem.ajustOrientation(vFoto,Integer.parseInt(mConfigSplit[0]),Integer.parseInt(mConfigSplit[1])))).execute();
                        if(response.isSuccessful()){
                            if(response.body().mMensagem !=null){
                                mMensagem = response.body().mMensagem;
                                if (mMensagem.getStatus().toString().trim().equals("OK")){
                                    Util.manipulaLoading(mContext,0,String.format(mContext.getResources().getString(R.string.manipulacao_fotos),
                                            String.valueOf(x),String.valueOf(mLFotos.size())),1);
                                    Util.manipulaLoading(mContext,x,"",2);
                                    helper = new EnvioFotoDAOHelper(db);
                                    // Each accepted photo is marked right away, so if a later
                                    // photo fails, the earlier ones stay marked while the survey
                                    // itself is not sent.
                                    helper.updateFoto(envioFotos);
                                    x++;
                                }else{
                                    // Every photo problem here throws rather than returning, so
                                    // the catch builds the alert text from the exception message.
                                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_pesquisa_json_foto));
                                }
                            }else{
                                throw new RuntimeException(mContext.getResources().getString(R.string.erro_pesquisa_json_foto));
                            }
                        }else{
                            throw new RuntimeException(APIError.getError(response.code(),mContext));
                        }
                    }else{
                        // _FOTO in the error text is replaced by the photo's indicator name,
                        // telling the user which photo file is missing.
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).replace("_FOTO", envioFotos.getNomeIndicador()));
                    }
                }
            }

            PesquisaJsonDAOHelper mPesquisaJsonDAO = new PesquisaJsonDAOHelper(db);
            Pesquisa p = new Pesquisa();
            // Store, justification code and justification text are fixed at 0, 0 and empty for
            // this form, and the evaluated person is the promoter.
            p.setCodLoja(0);
            p.setCodPessoa(login.getCodPessoa());
            p.setCodBU(login.getCodBU());
            // "HH" is the 0–23 hour field, so a time just after midnight is written with hour 00,
            // not 24.
            p.setData(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            p.setCodJustificativa(0);
            p.setDesJustificativa("");
            p.setCodPessoaAvaliada(mMinhaEquipe.getCodPromotor());
            p.setCodRota(login.getCodRota());
            p.setNversao(SupportBase.getInfoApp(mContext).versionName);
            // Header rows come from the saved answers for this promoter, read with the still-open
            // db.
            p.setmLFormularioColetaCabecalhoJson(mPesquisaJsonDAO.selectFMinhaEquipe(mMinhaEquipe.getCodPromotor()));
            p.setNversao(SupportBase.getInfoApp(mContext).versionName);
            BlackListAppUtil blackListApp = new BlackListAppUtil(mContext);
            // The list from BlackListAppUtil travels inside the same survey payload.
            p.setmLBlacklist(blackListApp.retornaListAppBlackList());
            cargaJson.setPesquisa(p);

            String dadosPesquisa = json.toJson(cargaJson);

            // Sent as two form fields: the CargaJson wrapper around the survey and the login's
            // mobile user name.
            Response<JsonDados> jsonResponse = new Conexao(mContext)
                    .sendJson(mContext.getResources().getString(R.string.url_enviar_dados_formulario),
                            Util.retornaHashJson(
                                String.format("dadosJson=%1$s", dadosPesquisa),
                                String.format("login=%1$s", login.getUsuarioMobile())
                    ))
                    .execute();
            if (jsonResponse.isSuccessful()) {
                // This endpoint answers in mMensagemJson, not mMensagem, and a non-OK answer uses
                // its description as the error text.
                if (jsonResponse.body().mMensagemJson != null) {
                    MensagemJson mensagemJson = jsonResponse.body().mMensagemJson;
                    if (mensagemJson.getStatus().equals("OK")) {
                        ArrayList<MinhaEquipeAvaliacao> lMinhaAvaliacao = jsonResponse.body().mLMinhaEquipeAvaliacao;
                        MinhaEquipeAvaliacaoDAOHelper mMinhaEquipeAvaliacaoDAO = new MinhaEquipeAvaliacaoDAOHelper(db);
                        // Deleting before inserting makes the stored set for this promoter exactly
                        // the list the server returned.
                        mMinhaEquipeAvaliacaoDAO.deletarAvaliacaoUsuario(mMinhaEquipe.getCodPromotor());
                        mMinhaEquipeAvaliacaoDAO.inserir(lMinhaAvaliacao,mContext);
                        // Returning here still runs the finally block, so the database closes
                        // before onPostExecute.
                        return true;
                    }else{
                        throw new RuntimeException(mensagemJson.getDescricao());
                    }
                }else{
                    throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
                }
            }else{
                throw new RuntimeException(APIError.getError(jsonResponse.code(), mContext));
            }
        }catch (Exception e){
            // mMensagemAlerta stays null unless this catch runs, so a success reaches the callback
            // with null text.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        }finally{
            // Runs on every path, including the errors thrown inside the photo loop.
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        // Runs on the main thread and hands the result and alert text to the context that started
        // the task.
        onCallback.onRetorno(result,mMensagemAlerta);
    }

}
