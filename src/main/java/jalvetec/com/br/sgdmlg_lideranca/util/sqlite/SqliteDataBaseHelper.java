/*
 * Creates and hands out connections to the app's local SQLite file. openDB builds a throwaway
 * SQLiteOpenHelper and asks it for a writable database. On the first open, when the file does not
 * exist yet, the library calls onCreate, which runs every CREATE TABLE statement in TABELAS in
 * order. The caller owns the returned connection and hands it back to closeDB, which closes it
 * only while it is still open. The helper object is not kept anywhere, so the file name and
 * version constants are the only state shared between calls.
 */
package jalvetec.com.br.sgdmlg_lideranca.util.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Banco local do aplicativo. Cada openDB devolve uma conexão própria: telas e tasks abrem e fecham
 * as suas ao mesmo tempo (e às vezes fecham a mesma duas vezes) sem derrubar a conexão de outro.
 */
public class SqliteDataBaseHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory. Every helper instance opens this same file, so
     * all connections, however many are open at once, read and write the same tables and rows.
     */
    private static final String NOME_BANCO = "sgdmlg_lideranca.db";
    /**
     * Stored in the file when it is first created. If a file created with a lower number is
     * opened, SQLiteOpenHelper calls onUpgrade instead of onCreate, so the statements in TABELAS
     * run only for a file that has no version yet.
     */
    private static final int VERSAO_BANCO = 1;

    // Colunas de código, flag e quantidade são INTEGER: os parâmetros das consultas chegam como
    // texto e só assim são comparados como número. Os nomes seguem a grafia lida pelos cursores.
    private static final String[] TABELAS = {
            "CREATE TABLE IF NOT EXISTS TB_Login (codPessoa INTEGER, nomPessoa TEXT, codRota INTEGER, desRota TEXT, codBU INTEGER, desBU TEXT, codSubBU INTEGER, desSubBU TEXT, dataVisita TEXT, usuarioMobile TEXT, senhaMobile TEXT, codPerfil INTEGER, desPerfil TEXT, nivel INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Roteiro (dataVisita TEXT, codSuperior INTEGER, nomeSuperior TEXT, codPessoa INTEGER, nomePessoa TEXT, codRede INTEGER, desRede TEXT, codLoja INTEGER, nomeLoja TEXT, endLoja TEXT, numLoja TEXT, cidade TEXT, latitude TEXT, longitude TEXT, ordemVisita INTEGER, horaInicio TEXT, horaFim TEXT, codJustificativa INTEGER, desJustificativa TEXT, dtaTransmissao TEXT, dtaCheckin TEXT, distCheckin TEXT, dtaCheckout TEXT, distCheckout TEXT, flProduto INTEGER, flPresenca INTEGER, flFloorShare INTEGER, flPositivacaoPop INTEGER, flQuestionario INTEGER, flFotoExecucao INTEGER, flInfoVendas INTEGER, flInfoMerchan INTEGER, flMobiliario INTEGER, flColeta INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Configuracao (tipoConfiguracao TEXT, descricaoConfiguracao TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Blacklist (nomeApp TEXT, package TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_CodeData (codigo INTEGER, tipo TEXT, descricao TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_CheckInOut (id INTEGER PRIMARY KEY AUTOINCREMENT, codLoja INTEGER, codPessoa INTEGER, data TEXT, latitude TEXT, longitude TEXT, tipo INTEGER, bateria TEXT, codJustificativa INTEGER, desJustificativa TEXT, flEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Pesquisa (id INTEGER PRIMARY KEY AUTOINCREMENT, codLoja INTEGER, codPessoa INTEGER, codBU INTEGER, data TEXT, codJustificativa INTEGER, desJustificativa TEXT, foto TEXT, flFotoEnviada INTEGER, flEnviado INTEGER, codPessoaAvaliada INTEGER, codRota INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Formulario (codLoja INTEGER, codFormulario INTEGER, desFormulario TEXT, desSku TEXT, codTipoFormulario INTEGER, desTipoFormulario TEXT, flMultiplasRespostas INTEGER, flValidaNota INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Formulario_Perguntas (codMobileFormulario INTEGER, codFormulario INTEGER, codPergunta INTEGER, desPergunta TEXT, codAlternativa INTEGER, desAlternativa TEXT, sequencia INTEGER, ordem INTEGER, tipoPergunta TEXT, tipoSubPergunta TEXT, vlrMinimo TEXT, vlrMaximo TEXT, flPrimeira INTEGER, flCorreta INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Formulario_Sku (codLoja INTEGER, codFormulario INTEGER, codSku INTEGER, desSku TEXT, desSkuMobile TEXT, desCategoria TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Formulario_Coleta_Cabecalho (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codFormulario INTEGER, codSku INTEGER, status INTEGER, flEnviado INTEGER, codPessoa INTEGER, data TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Formulario_Coleta_Respostas (id INTEGER PRIMARY KEY AUTOINCREMENT, idCabecalho INTEGER, codPergunta INTEGER, codAlternativa INTEGER, desResposta TEXT, flFotoEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Produto (codMarca INTEGER, desMarca TEXT, codCategoria INTEGER, desCategoria TEXT, codSubCategoria INTEGER, desSubCategoria TEXT, codSku INTEGER, desSku TEXT, desSkuMobile TEXT, flConcorrente INTEGER, desSkuAno TEXT, desSkuPolegada TEXT, desSkuPotencia TEXT, desSkuSistema TEXT, desSkuTecnologia TEXT, flColetaInfovendas INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Produto_Vinculo (codSku INTEGER, codLoja INTEGER, flColetaRegular INTEGER, flPresenca INTEGER, flPreco INTEGER, flFrentes INTEGER, flEstoque INTEGER, flVendas INTEGER, precoMinimo TEXT, precoMaximo TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_PositivacaoPop (codLoja INTEGER, codPositivacaoPop INTEGER, desPositivacaoPop TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Produto (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codMarca INTEGER, codCategoria INTEGER, codSubCategoria INTEGER, codSku INTEGER, flPresente INTEGER, preco TEXT, frentes INTEGER, estoque INTEGER, vendas INTEGER, flEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Tracker (id INTEGER PRIMARY KEY AUTOINCREMENT, codPessoa INTEGER, dtaTracker TEXT, latitude TEXT, longitude TEXT, bateria TEXT, flTrackerEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Efetividade (codVisita INTEGER, codLoja INTEGER, desBandeira TEXT, desRede TEXT, nomFantasia TEXT, nomRazaoSocial TEXT, endereco TEXT, desCidade TEXT, desUf TEXT, codPromotor INTEGER, nomPromotor TEXT, rotaPromotor TEXT, telefone TEXT, codSupervisor INTEGER, nomSupervisor TEXT, usuarioSupervisor TEXT, codCoordenador INTEGER, nomCoordenador TEXT, usuarioCoordenador TEXT, codGerente INTEGER, desGerente TEXT, usuarioGerente TEXT, dataTransmissao TEXT, versao TEXT, flColetaRealizada INTEGER, distanciaCheckin TEXT, horaCheckin TEXT, horaCheckout TEXT, tempoVisita TEXT, codJustificativa INTEGER, justificativa TEXT, observacaoJustificativa TEXT, dataVisita TEXT, flStatus INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Efetividade_Retroativo (codLoja INTEGER, codPessoa INTEGER, nomPessoa TEXT, data TEXT, planejado INTEGER, realizado INTEGER, justificativa INTEGER, flJustificativaElegivel INTEGER, tipoJustificativa TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_ControleKM (id INTEGER PRIMARY KEY AUTOINCREMENT, codPromotor TEXT, codLoja INTEGER, origemSaida TEXT, dataControle TEXT, latitude TEXT, longitude TEXT, nomeFoto TEXT, tipoControle INTEGER, quantidadeKM INTEGER, flEnviada INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Promotor (codPromotor INTEGER, nomPromotor TEXT, codRota INTEGER, desRota TEXT, flColeta INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Controle_KM_Origem_Destino (codOrigemDestino INTEGER, desOrigemDestino TEXT, latitude TEXT, longitude TEXT, codTipoOrigemDestino INTEGER, dataAtualizada TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Controle_KM (id INTEGER PRIMARY KEY AUTOINCREMENT, dataInserido TEXT, codPessoa INTEGER, codOrigem INTEGER, desOrigem TEXT, codDestino INTEGER, desDestino TEXT, qtdKmInicial INTEGER, qtdKmFinal INTEGER, endOrigem TEXT, endDestino TEXT, fotoHodometro TEXT, tipoOrigem INTEGER, tipoDestino INTEGER, flEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Rede_Loja (codRede INTEGER, desRede TEXT, codLoja INTEGER, nomeLoja TEXT, endereco TEXT, cidade TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Justificativa (codJustificativa INTEGER, desJustificativa TEXT, flJustificaColeta INTEGER, flJustificaAtraso INTEGER, flFoto INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Lojas_Minha_Equipe (codBandeira INTEGER, desBandeira TEXT, codUf INTEGER, desUf TEXT, codCidade INTEGER, desCidade TEXT, codLoja INTEGER, nomeLoja TEXT, horaInicio TEXT, horaFim TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Lojas_Minha_Equipe_Regiao (codBandeira INTEGER, desBandeira TEXT, codUf INTEGER, desUf TEXT, codCidade INTEGER, desCidade TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Meus_Chamados (codPessoa INTEGER, codAtendimentoChamado INTEGER, dtaAtendimento TEXT, desDepartamento TEXT, desTipoAtendimento TEXT, nomeLoja TEXT, desProduto TEXT, staAtendimentoChamado INTEGER, statusChamado TEXT, descricao TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Meus_Chamados_Detalhe (id INTEGER PRIMARY KEY AUTOINCREMENT, dataAtualizacao TEXT, codAtendimentoDetalhe INTEGER, codAtendimento INTEGER, data TEXT, descricao TEXT, anexo TEXT, tipoAnexo TEXT, dataAnexo TEXT, codPessoa INTEGER, nomPessoa TEXT, flLido INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Minha_Equipe_Avaliacao (codFormulario INTEGER, codPessoa INTEGER, nota INTEGER, peso INTEGER, resultado TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_BlackFriday (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisaServidor INTEGER, codPesquisaServidorInfoVendas INTEGER, dataPesquisaServidor TEXT, desRede TEXT, codLoja INTEGER, nomLoja TEXT, nomeVendedor TEXT, cpfVendedor TEXT, numeroNota TEXT, dtaNota TEXT, foto TEXT, flEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_BlackFriday_Sku (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisaServidorInfoVendas INTEGER, codSku INTEGER, desSku TEXT, qtd INTEGER, vlrVenda TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_BlackFriday_Fotos (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisaServidorInfoVendas INTEGER, tipo INTEGER, foto TEXT, flEnviado INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Atendimento_Chamado (id INTEGER PRIMARY KEY AUTOINCREMENT, codAtendimento INTEGER, codPessoa INTEGER, data TEXT, codDepartamento INTEGER, codTipoAtendimento INTEGER, codLoja INTEGER, desProduto TEXT, flStatus INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Atendimento_Chamado_Detalhe (id INTEGER PRIMARY KEY AUTOINCREMENT, codAtendimentoDetalhe INTEGER, codAtendimento INTEGER, data TEXT, descricao TEXT, anexo TEXT, tipoAnexo TEXT, dataAnexo TEXT, codPessoa INTEGER, nomPessoa TEXT, flLido INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Departamento_Chamado (codDepartamento INTEGER, desDepartamento TEXT, codTipoAtendimento INTEGER, desTipoDepartamento TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Tipo_Execucao (codTipoExecucao INTEGER, desTipoExecucao TEXT, qtdFotoMin INTEGER, qtdFotoMax INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Foto_Execucao (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codMarca INTEGER, codTipoExecucao INTEGER, codLocalExposicao INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Foto_Execucao_Fotos (id INTEGER PRIMARY KEY AUTOINCREMENT, idColetaFotoExecucao INTEGER, pathFoto TEXT, flEnviada INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_InfoVendas (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, dataNF TEXT, numNF TEXT, vlrNF TEXT, pathFoto TEXT, flEnviada INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_InfoVendas_SKU (id INTEGER PRIMARY KEY AUTOINCREMENT, idColetaInfoVendas INTEGER, codSku INTEGER, qtdVendida INTEGER, vlrPrecoUnitario TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Floor_Share (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codPrimeiroNivel INTEGER, codSegundoNivel INTEGER, quantidade INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Vinculo_Floor_Share (codLoja INTEGER, codCategoria INTEGER, desCategoria TEXT, codMarca INTEGER, desMarca TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Infomerchan (codInfomerchan INTEGER, desInfomerchan TEXT, codMaterial INTEGER, desMaterial TEXT, codLoja INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Infomerchan (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codInfomerchan INTEGER, fotoAntes TEXT, fotoDepois TEXT, observacao TEXT)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Infomerchan_Material (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codPesquisaInfomerchan INTEGER, codMaterial INTEGER, qtd INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_Infomerchan_Sku (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codPesquisaInfomerchan INTEGER, codSku INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Vinculo_Infomerchan (codLoja INTEGER, codInfomerchan INTEGER, codSku INTEGER)",
            "CREATE TABLE IF NOT EXISTS TB_Coleta_PositivacaoPop (id INTEGER PRIMARY KEY AUTOINCREMENT, codPesquisa INTEGER, codPositivacaoPop INTEGER, flPresente INTEGER, codMotivo INTEGER, codSituacao INTEGER, foto TEXT, obs TEXT)"
    };

    /**
     * Private so that instances come only from openDB, one per call. The null factory makes
     * queries on the connection return the library's default cursors.
     */
    private SqliteDataBaseHelper(Context context) {
        // The library opens the file lazily: building the helper touches nothing on disk until
        // getWritableDatabase is called on it.
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the statements in array order on the connection the library is creating. Because
        // every statement uses IF NOT EXISTS, a table that already exists is left as it is, with
        // its rows, and only missing tables are added. A statement that throws ends onCreate, and
        // the exception reaches the caller of openDB through getWritableDatabase.
        for (String tabela : TABELAS) {
            // execSQL fits here because each array entry is exactly one statement and none of them
            // returns rows.
            db.execSQL(tabela);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
    }

    /**
     * Abre uma conexão nova (cria as tabelas na primeira vez). Quem abre fecha com closeDB.
     */
    public static SQLiteDatabase openDB(Context context) throws Exception {
        // Each call builds a new helper, so the SQLiteDatabase returned is a separate object from
        // any other caller's. For example, if screen A and task B each call openDB and A then
        // closes its connection, B's connection stays usable. getWritableDatabase may create the
        // file and run onCreate first, and it throws when the file cannot be opened or created, so
        // callers must handle the declared Exception.
        return new SqliteDataBaseHelper(context).getWritableDatabase();
    }

    /**
     * Fecha a conexão recebida; null ou já fechada não faz nada.
     */
    public static void closeDB(SQLiteDatabase db) {
        // The isOpen check lets callers put closeDB in a finally block and lets several code paths
        // close the same connection without tracking which one closed it first. A null argument,
        // as when openDB threw before the variable was assigned, is skipped the same way.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
