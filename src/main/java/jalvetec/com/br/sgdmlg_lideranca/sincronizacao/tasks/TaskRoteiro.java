/*
 * Downloads the user's full working data set in one request and replaces the local SQLite copy
 * with it, showing a loading indicator meanwhile. execute takes the login and password as its
 * first two strings, and the stored Login adds profile and business-unit codes to the query. After
 * the response is checked, the server's app version is compared with the installed versionName. On
 * a mismatch nothing is written; otherwise every collection is written inside one transaction that
 * is committed only if all writes succeed. onPostExecute reports back through the launching
 * Context, passing either the server version, its description and the forms, or false with the
 * logged error text.
 */
package jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit2.Response;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.AtendimentoChamadoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackListAppDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ControleKmOrigemDestinoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.DepartamentoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.InfomerchanDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.JustificativaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LojasMinhaEquipeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeAvaliacaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeMeusChamadosDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PositivacaoPopDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ProdutoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PromotorDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RedeLojaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.TipoExecucaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.VinculoFloorShareDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.VinculoInfomerchanSkuDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.erros.APIError;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.AtendimentoChamadoDetalhe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFridaySku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackListApp;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Efetividade;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipeRegiao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Mensagem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeAvaliacao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Promotor;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VersaoApp;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportBase;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;
import jalvetec.com.br.sgdmlg_lideranca.webclient.json.JsonDados;
import jalvetec.com.br.sgdmlg_lideranca.webclient.retrofitclient.Conexao;

public class TaskRoteiro extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    /**
     * Kept as a field because onPostExecute, on the UI thread, reads its first entry after
     * doInBackground has set it.
     */
    private ArrayList<VersaoApp> mVersaoApp;
    private SQLiteDatabase db = null;
    /**
     * Set to the value returned by LogTrace.logCatch when doInBackground fails, and left null on
     * the success and version-mismatch paths.
     */
    private String mMensagemAlerta;
    /**
     * Kept as a field so the downloaded form list can be handed to the callback in onPostExecute.
     */
    private ArrayList<Formulario> mFormulario;
    private OnCallBack callBack;

    public TaskRoteiro(Context mContext) {
        this.mContext = mContext;
        // The cast makes construction throw ClassCastException when the Context does not implement
        // OnCallBack, so the launching context must be the receiver of the results.
        callBack = (OnCallBack) mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Any indicator already shown is hidden first. This task's own indicator is hidden again
        // in onPostExecute, whatever the result.
        Loading.hide();
        Loading.show(mContext, mContext.getResources().getString(R.string.roteiro_sistema));

    }

    @Override
    protected Boolean doInBackground(String... strings) {

        try {

            //Carrega Dados do Usuário
            Login login = new Login().init(mContext);

            // strings[0] and strings[1] are the login and password, and fewer than two arguments
            // throws inside the try and ends as a false result. The five key=value pairs go
            // through Util.retornaHashJson, and the call runs synchronously on this background
            // thread.
            Response<JsonDados> response = new Conexao(mContext).get(mContext.getResources().getString(R.string.url_json_roteiro), Util.retornaHashJson(String.format("login=%1$s", strings[0]),
                    String.format("senha=%1$s", strings[1]), String.format("perfil=%1$s", login.getCodPerfil()), String.format("codBU=%1$s", login.getCodBU()), String.format("codSubBU=%1$s", login.getCodSubBU()))).execute();

            if (!response.isSuccessful()) {
                // An HTTP failure becomes a RuntimeException whose message comes from APIError for
                // that status code. The catch below turns that message into the alert text passed
                // to the callback.
                throw new RuntimeException(APIError.getError(response.code(), mContext));
            }
            // A missing or empty message list is rejected as invalid data, so the get(0) check
            // that follows never runs on an empty list.
            if (response.body().mLMensagem == null || (!(response.body().mLMensagem.size() > 0))) {
                throw new RuntimeException(mContext.getResources().getString(R.string.erro_dados));
            }

            //Carrega coleção de Mensagem
            ArrayList<Mensagem> mensagem  = response.body().mLMensagem;
            // A first status other than OK is the server's refusal, shown as the error.
            if (!mensagem.get(0).getStatus().equals(mContext.getResources().getString(R.string.mensagem_servidor))) {
                // The status string itself becomes the exception message, so the caller receives
                // it as the alert text.
                throw new RuntimeException(mensagem.get(0).getStatus());
            }
            //Carrega coleção de Versão
            mVersaoApp = response.body().mLVersaoApp;
            //Carrega coleção de Roteiro
            ArrayList<Roteiro> roteiro = response.body().mLRoteiro;
            //Carrega coleção de Blacklist
            ArrayList<BlackListApp> mBlacklist = response.body().mLBlacklist;
            //Carrega coleção de Configuração
            ArrayList<Configuracao> mConfiguracaos = response.body().mLConfiguracao;
            //Carrega coleção de CODEDATA
            ArrayList<CodeData> mCodeDatas = response.body().mLCodeData;
            //Carrega coleção de Efetividade
            ArrayList<Efetividade> mEfetividades = response.body().mEfetividade;
            //Carrega coleção de Promotor
            ArrayList<Promotor> mPromotores = response.body().mPromotor;
            //Carrega coleção de Formulário
            mFormulario  = response.body().mLFormulario;
            //Carrega coleção de Perguntas Formulário
            ArrayList<FormularioPerguntas> mFormularioPerguntas = response.body().mLFormularioPerguntas;
            //Carrega coleção de Destino Origem
            ArrayList<ControleKmDestinoOrigem> mControleKmDestinoOrigems = response.body().mControleKmDestinoOrigem;
            //Carrega Departamento
            ArrayList<Departamento> mDepartamentos = response.body().mLDepartamento;
            //Carrega atendimento
            ArrayList<AtendimentoChamado> mAtendimento = response.body().mLAtendimentoChamado;
            //Carrega atendimento detalhe
            ArrayList<AtendimentoChamadoDetalhe> mAtendimentoDetalhe = response.body().mLAtendimentoChamadoDetalhe;
            //Carrega Rede loja
            ArrayList<RedeLoja> mRedeLojas = response.body().mLRedeLoja;
            //Carrega Justificativa
            ArrayList<Justificativa> mJustificativas = response.body().mLJustificativa;
            //Carrega EfetividadeRetroativa
            ArrayList<EfetividadeRetroativa> mEfetividadesRetroativa = response.body().mLEfetividadeRetroativa;
            //Carrega LojasMinhaEquipe
            ArrayList<LojasMinhaEquipeRegiao> mLojasMinhaEquipes = response.body().mLLojasMinhaEquipeRegiao;
            //Carrega MinhaEquipeMeusChamados
            ArrayList<MinhaEquipeMeusChamados> mMinhaEquipeMeusChamados = response.body().mLMinhaEquipeMeusChamados;
            //Carrega MinhaEquipeAvaliacao
            ArrayList<MinhaEquipeAvaliacao> mMinhaEquipeAvaliacao = response.body().mLMinhaEquipeAvaliacao;
            //Carrega BlackFriday
            ArrayList<BlackFriday> mBlackFriday = response.body().mLBlackFriday;
            //Carrega BlackFridaySku
            ArrayList<BlackFridaySku> mBlackSkus = response.body().mLBlackFridaySku;
            //Carrega Produto
            ArrayList<Produto> mProdutos = response.body().mLProduto;

            //Verifica se a versão do aplicativo está correta
            if (!mVersaoApp.get(0).getVersaoApp().equals(String.valueOf(SupportBase.getInfoApp(mContext).versionName))) {
                // On a version mismatch the task reports success without opening the database, so
                // the local data is left untouched and onPostExecute still hands the server's
                // version and description to the caller. An empty or missing version list makes
                // the comparison above throw, and the task ends as a failure.
                return true;
            }

            //Abre o Banco
            db = SqliteDataBaseHelper.openDB(mContext);

            //Instância as classes helpers do SQlite
            //Classe de Roteiro
            final RoteiroDAOHelper roteiroh = new RoteiroDAOHelper(db);
            //Classe de Produto
            final ProdutoDAOHelper produtoh = new ProdutoDAOHelper(db);
            //Classe de Configuração
            final ConfiguracaoDAOHelper configuracaoh = new ConfiguracaoDAOHelper(db);
            //Classe de Blacklist
            final BlackListAppDAOHelper blackh = new BlackListAppDAOHelper(db);
            //Classe de CodeData
            final CodeDataDAOHelper codedateh = new CodeDataDAOHelper(db);
            //Classe de Formulário
            final FormularLojaNovoDAOHelper formularioh = new FormularLojaNovoDAOHelper(db);
            //Classe de Efetividade
            final EfetividadeDAOHelper efetividadeh = new EfetividadeDAOHelper(db);
            //Classe de Promotor
            final PromotorDAOHelper promotorh = new PromotorDAOHelper(db);
            //Classe de Destino Origem
            final ControleKmOrigemDestinoDAOHelper controlekmh = new ControleKmOrigemDestinoDAOHelper(db);
            //Classe de Justificaiva
            final JustificativaDAOHelper justificativaDao = new JustificativaDAOHelper(db);
            //Classe de EfetividadeRetroativa
            final EfetividadeRetroativoDAOHelper efetividadeRetroativoDao = new EfetividadeRetroativoDAOHelper(db);
            //Classe de LojasMinhaEquipe
            final LojasMinhaEquipeDAOHelper lojasMinhaEquipeDAOHelper = new LojasMinhaEquipeDAOHelper(db);
            //Classe de MinhaEquipeMeusChamados
            final MinhaEquipeMeusChamadosDAOHelper minhaEquipeMeusChamadosDAOHelper = new MinhaEquipeMeusChamadosDAOHelper(db);
            //Classe de MinhaEquipeAvaliação
            final MinhaEquipeAvaliacaoDAOHelper minhaEquipeAvaliacaoDAOHelper = new MinhaEquipeAvaliacaoDAOHelper(db);
            //Classe de BlackFriday
            final BlackFridayDAOHelper blackFridayDAOHelper = new BlackFridayDAOHelper(db);

            //Limpa e Insere os dados no Sqlite
            //Remove todas as informações de Roteiro
            db.beginTransaction();
            // Everything from here to setTransactionSuccessful runs in the transaction opened
            // above. If any delete or insert throws, the finally ends the transaction without
            // success, SQLite rolls back every change including the deletes, and the previous data
            // remains.
            roteiroh.deleteAll();
            //Insere informações de Roteiro
            roteiroh.inserir(roteiro, mContext);
            //Insere informações de Configuração
            configuracaoh.inserir(mConfiguracaos, mContext);
            //Insere informações de Blacklist
            blackh.inserir(mBlacklist, mContext);
            //Insere informações de CodeData
            codedateh.inserir(mCodeDatas, mContext);
            //Insere informações de Promotor
            promotorh.inserir(mPromotores, mContext);
            //Insere informações de Efetividade
            efetividadeh.inserir(mEfetividades, mContext);
            //Insere informações de Formulário
            formularioh.inserir(mFormulario, mContext);
            //Insere informações de Pergutas Formulário
            formularioh.inserirP(mFormularioPerguntas, mContext);
            //Insere informações de Sku dos Formulários
            formularioh.inserirSku(response.body().mLFormularioSku, mContext);
            //Insere informações de DestinoOrigem
            controlekmh.inserir(mControleKmDestinoOrigems, mContext);
            //Insere informações de Justificativa
            justificativaDao.inserir(mJustificativas, mContext);
            //Insere informações de EfetividadeRetroativa
            efetividadeRetroativoDao.inserir(mEfetividadesRetroativa, mContext);
            //Insere informações de Produto
            produtoh.inserirProduto(mProdutos, mContext);
            //Insere informações das coletas da loja: Floor Share, Vinculo Produto, Positivação POP, Tipo Execução e Infomerchan
            new VinculoFloorShareDAOHelper(db).inserir(response.body().mLVinculoFloorShare, mContext);
            // These lists are read straight from the response body rather than from the locals
            // loaded earlier. The product links go through the same ProdutoDAOHelper used for the
            // products.
            produtoh.inserirVinculo(response.body().mLProdutoVinculo, mContext);
            new PositivacaoPopDAOHelper(db).inserir(response.body().mLPositivacaoPop, mContext);
            new TipoExecucaoDAOHelper(db).inserir(response.body().mLTipoExecucao, mContext);
            new InfomerchanDAOHelper(db).inserir(response.body().mInfomerchan, mContext);
            new VinculoInfomerchanSkuDAOHelper(db).inserir(response.body().mVinculoInfomerchan, mContext);
            //Insere informações de LojasMinhaEquipe
            lojasMinhaEquipeDAOHelper.inserirRegiao(mLojasMinhaEquipes, mContext);
            //Insere informações de MinhaEquipeMeusChamados
            minhaEquipeMeusChamadosDAOHelper.inserir(mMinhaEquipeMeusChamados, mContext);
            //Insere informações de MinhaEquipeAvaliação
            minhaEquipeAvaliacaoDAOHelper.inserir(mMinhaEquipeAvaliacao, mContext);
            //Insere informações de BlackFriday
            blackFridayDAOHelper.inserir(mBlackFriday, mContext);
            //Insere informações de BlackFridaySKU
            blackFridayDAOHelper.inserirSku(mBlackSkus, mContext);

            //instancia classes helpers
            final DepartamentoDAOHelper departamentoh = new DepartamentoDAOHelper(db);
            // These helpers use the same connection, so their writes join the transaction that is
            // already open.
            final AtendimentoChamadoDAOHelper atendimentoChamadoDAOHelper = new AtendimentoChamadoDAOHelper(db);
            final RedeLojaDAOHelper redeLojaDAOHelper = new RedeLojaDAOHelper(db);

            //Limpa Registros sqlite
            atendimentoChamadoDAOHelper.deleteAll();
            //Insere Registro
            departamentoh.inserir(mDepartamentos, mContext);
            // Call headers are inserted before their detail rows. Both go in after the deleteAll
            // above has cleared the earlier atendimento rows.
            atendimentoChamadoDAOHelper.inserirA(mAtendimento, mContext);
            atendimentoChamadoDAOHelper.inserirAD(mAtendimentoDetalhe, mContext);
            redeLojaDAOHelper.inserir(mRedeLojas, mContext);
            // Marks the transaction for commit; the commit itself happens when the finally calls
            // endTransaction.
            db.setTransactionSuccessful();

            return true;

        } catch (Exception ex) {
            // logCatch logs the exception, and its return value becomes the alert text that the
            // failure callback receives.
            mMensagemAlerta = LogTrace.logCatch(mContext, getClass(), ex, false);
        } finally {
            // db is still null when the task returned or failed before opening it, and no
            // transaction is open when the failure came before beginTransaction. endTransaction is
            // called only when a transaction is actually open.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            SqliteDataBaseHelper.closeDB(db);
        }

        // Reached only through the catch, so a false result always comes with mMensagemAlerta set
        // from logCatch's return value.
        return false;

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // The indicator is hidden before either callback runs, whatever the result.
        Loading.hide();

        try {

            if (aBoolean) {
                // Both a full sync and a version mismatch arrive here, and the caller receives the
                // server's version string, its description and the form list.
                callBack.onRetorno(mVersaoApp.get(0).getVersaoApp().toString(), mVersaoApp.get(0).getDescricao().toString(), mFormulario);
            } else {
                // The two-argument overload carries false and the alert text from the failed
                // background step.
                callBack.onRetorno(aBoolean, mMensagemAlerta);
            }

        } catch (Exception ex) {
            // An exception thrown from the callback is logged with the last flag set to true,
            // unlike the other catches in this task.
            LogTrace.logCatch(mContext, getClass(), ex, true);
        }

    }
}
