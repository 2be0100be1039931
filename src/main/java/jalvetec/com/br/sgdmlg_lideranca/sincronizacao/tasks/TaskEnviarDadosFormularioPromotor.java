/*
 * Sends one saved promoter survey, identified by the Pesquisa passed in, to the server and reports
 * the outcome with an alert dialog instead of a callback. Its photos are read from the database,
 * uploaded one at a time and marked as each is accepted. The survey row is then reloaded,
 * completed with route, app version, form headers and blacklisted apps, and sent as JSON. The
 * database is opened only for short reads or writes and closed before each network call. On
 * success, onPostExecute marks the form by the survey id and shows a success alert; otherwise it
 * shows the stored error text.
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
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaJsonDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EnvioFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.CargaJson;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportBase;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskEnviarDadosFormularioPromotor extends AsyncTask<String,Void,Boolean> {

    private Context mContext;
    private String mMensagemAlerta;
    private SQLiteDatabase db = null;
    private Mensagem mMensagem;
    /**
     * Only its id and person code are read; the survey that is sent is reloaded from the database
     * by that id.
     */
    private Pesquisa mPesquisa;

    public TaskEnviarDadosFormularioPromotor(Context pContext,Pesquisa pPesquisa){
        mContext = pContext;
        mPesquisa = pPesquisa;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Loading.show(mContext,mContext.getResources().getString(R.string.envio_dados));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Gson json = new Gson();
            Pesquisa p = new Pesquisa();
            CargaJson cargaJson = new CargaJson();
            Login login = new Login().init(mContext);
            db = SqliteDataBaseHelper.openDB(mContext);
            EnvioFotoDAOHelper helper = new EnvioFotoDAOHelper(db);
            Configuracao mConfiguracao = new ConfiguracaoDAOHelper(db).select("TAMANHO FOTO");
            String[] mConfigSplit = mConfiguracao.getDescricaoConfiguracao().toLowerCase().split("x");

            ArrayList<EnvioFotos> mLFotos = helper.select(mPesquisa.getId());
            // Closed before the uploads so the database is not held open during network requests;
            // each accepted photo reopens it briefly.
            SqliteDataBaseHelper.closeDB(db);

            if(mLFotos.size()>0){
                Util.manipulaLoading(mContext,mLFotos.size(),"",3);
                int  x = 1;
                for (EnvioFotos envioFotos:mLFotos) {
                    File vFoto = new File(envioFotos.getPathFoto());
                    if (vFoto.isFile()) {
                        // The photo group name is "f_" followed by the survey's person code, e.g.
                        // code 57 gives "f_57".
                        Response<JsonDados> response = new Conexao(mContext)
                                .sendFotos(
                                        String.valueOf("f_" +mPesquisa.getCodPessoa()),
                                        Util.retonarNomeFoto(vFoto.getAbsolutePath()),
                                        SupportImagem.convertBase64(SupportImagem.ajustOrientation(vFoto,Integer.parseInt(mConfigSplit[0]),Integer.parseInt(mConfigSplit[1])))).execute();
                        // Checked first, so a failed HTTP response never reaches the body checks;
                        // APIError supplies the message for the status code.
                        if(!response.isSuccessful()){
                            throw new RuntimeException(APIError.getError(response.code(),mContext));
                        }
                        if(response.body().mMensagem !=null){
                            mMensagem = response.body().mMensagem;
                            if (mMensagem.getStatus().trim().equals("OK")){
                                Util.manipulaLoading(mContext,0,String.format(mContext.getResources().getString(R.string.manipulacao_fotos),
                                        String.valueOf(x),String.valueOf(mLFotos.size())),1);
                                Util.manipulaLoading(mContext,x,"",2);
                                // Opened, updated and closed around each photo, so photos already
                                // accepted stay marked if a later one fails.
                                db = SqliteDataBaseHelper.openDB(mContext);
                                helper = new EnvioFotoDAOHelper(db);
                                helper.updateFoto(envioFotos);
                                SqliteDataBaseHelper.closeDB(db);
                                x++;
                            }else{
                                // A refused photo returns false with this text set directly; the
                                // finally block still runs.
                                mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                                return false;
                            }
                        }else{
                            mMensagemAlerta = mContext.getResources().getString(R.string.erro_pesquisa_json_foto);
                            return false;
                        }
                    }else{
                        // _FOTO is replaced by the indicator name of the photo whose file is
                        // missing.
                        throw new RuntimeException(mContext.getResources().getString(R.string.erro_envio_foto).replace("_FOTO", envioFotos.getNomeIndicador()));
                    }
                }
            }

            db = SqliteDataBaseHelper.openDB(mContext);
            PesquisaJsonDAOHelper mPesquisaJsonDAO = new PesquisaJsonDAOHelper(db);
            // The survey is re-read by id, and a missing row stops the send with the
            // erro_pesquisa_json text.
            p = mPesquisaJsonDAO.selectPesquisa(mPesquisa.getId());
            if(p==null){
                throw new RuntimeException(mContext.getResources().getString(R.string.erro_pesquisa_json));
            }
            p.setCodRota(login.getCodRota());
            p.setNversao(SupportBase.getInfoApp(mContext).versionName);
            // Header rows are fetched by the reloaded survey's own id.
            p.setmLFormularioColetaCabecalhoJson(mPesquisaJsonDAO.selectF(p.getId()));
            BlackListAppUtil blackListApp = new BlackListAppUtil(mContext);
            p.setmLBlacklist(blackListApp.retornaListAppBlackList());
            cargaJson.setPesquisa(p);
            // Closed before serialising and sending, so the network call runs with the database
            // closed.
            SqliteDataBaseHelper.closeDB(db);

            String dadosPesquisa = json.toJson(cargaJson);
            // This overload takes the URL, the raw JSON text and 0, rather than a map of form
            // fields.
            Response<JsonDados> response = new Conexao(mContext)
                    .sendJson(mContext.getResources().getString(R.string.url_enviar_dados),dadosPesquisa,0)
                    .execute();

            if(!response.isSuccessful()){
                throw new RuntimeException(APIError.getError(response.code(),mContext));
            }
            if(response.body().mMensagem !=null){
                mMensagem = response.body().mMensagem;
                // The status must be exactly "OK"; any other status becomes the error text.
                if (mMensagem.getStatus().equals("OK")){
                    return true;
                }else{
                    throw new RuntimeException(mMensagem.getStatus());
                }
            }else{
                throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
            }
        }catch (Exception e){
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), e, false);
        }finally{
            // Runs on every exit, including the early false returns in the photo loop.
            SqliteDataBaseHelper.closeDB(db);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Loading.hide();
        try{
            // Reopened on the main thread because marking the form depends on the result that
            // doInBackground produced.
            db = SqliteDataBaseHelper.openDB(mContext);
            if(result) {
                FormularioDAOHelper mFormularioDAO = new FormularioDAOHelper(db);
                // Marking happens only on true, so a failed send leaves the form row unchanged.
                mFormularioDAO.update(mPesquisa.getId());
                Alerta.show(mContext,mContext.getResources().getString(R.string.sucesso), mContext.getResources().getString(R.string.formulario_enviado));
            }else{
                Alerta.show(mContext,mContext.getResources().getString(R.string.erro), mMensagemAlerta);
            }
        }catch (Exception e){
            // Errors while marking or alerting are logged here and do not reach the caller.
            LogTrace.logCatch(mContext, getClass(), e, true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

}
