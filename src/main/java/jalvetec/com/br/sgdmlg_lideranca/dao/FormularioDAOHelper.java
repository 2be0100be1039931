package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioResultado;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Reads and writes TB_Formulario and TB_Formulario_Perguntas, and reads and updates
 * TB_Formulario_Coleta_Cabecalho. Every value is bound through ? placeholders.
 */
public class FormularioDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    private Formulario mFormulario;

    /**
     * Construtor da Classe FormularioDaoHelper
     *
     * @param db conexão para o banco de dados
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public FormularioDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Método utilizado para inserir informações da Classe Formulário no Banco de Dados
     *
     * @param mFormulario recebe um objeto da classe Formulario.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void insert(Formulario mFormulario) throws Exception {
        // The eight values must follow the order of the eight columns.
        executaNoQuery(
                "INSERT INTO TB_Formulario (codLoja, codFormulario, desFormulario, desSku, codTipoFormulario, desTipoFormulario, " +
                        "flMultiplasRespostas, flValidaNota) " +
                        "VALUES(?,?,?,?,?,?,?,?)",
                mFormulario.getCodLoja(),
                mFormulario.getCodFormulario(),
                mFormulario.getDesFormulario(),
                mFormulario.getDesSku(),
                mFormulario.getCodTipoFormulario(),
                mFormulario.getDesTipoFormulario(),
                mFormulario.getFlMultiplasRespostas(),
                mFormulario.getFlValidaNota());
    }

    /**
     * Método utilizado para inserir informações da Classe FormularioPerguntas no Banco de Dados
     *
     * @param mFormularioPerguntas recebe um objeto da classe FormularioPerguntas.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void insert(FormularioPerguntas mFormularioPerguntas) throws Exception {
        // The fourteen values must stay in the same order as the column list.
        executaNoQuery(
                "INSERT INTO TB_Formulario_Perguntas (codMobileFormulario, codFormulario, codPergunta, desPergunta, codAlternativa, desAlternativa, sequencia, ordem, tipoPergunta, tipoSubPergunta, vlrMinimo, vlrMaximo, flPrimeira, flCorreta) " +
                        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                mFormularioPerguntas.getCodMobileFormulario(),
                mFormularioPerguntas.getCodFormulario(),
                mFormularioPerguntas.getCodPergunta(),
                mFormularioPerguntas.getDesPergunta(),
                mFormularioPerguntas.getCodAlternativa(),
                mFormularioPerguntas.getDesAlternativa(),
                mFormularioPerguntas.getSequencia(),
                mFormularioPerguntas.getOrdem(),
                mFormularioPerguntas.getTipoPergunta(),
                mFormularioPerguntas.getTipoSubPergunta(),
                mFormularioPerguntas.getVlrMinimo(),
                mFormularioPerguntas.getVlrMaximo(),
                mFormularioPerguntas.getFlPrimeira(),
                mFormularioPerguntas.getFlCorreta());
    }

    /**
     * Método utilizado para inserir varias informações da Classe Formulário no Banco de Dados
     *
     * @param mFormularioList  recebe uma lista de objetos da classe Formulario.java
     * @param mContextoInterno o contexto em que está sendo chamado o DAO
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void inserir(
            List<Formulario> mFormularioList,
            Context mContextoInterno) throws Exception {

        // The total is reported before the loop. Then, for each row, a message and the current
        // index are reported. The position is one-based, so a list of 5 shows 1 through 5 of 5. An empty
        // list makes only this first call, and a null list throws. No transaction is opened here,
        // so rows inserted before a failing insert stay unless the caller rolls back.
        Util.manipulaLoading(mContextoInterno, mFormularioList.size(), "", 3);
        for (int i = 0; i < mFormularioList.size(); i++) {
            insert(mFormularioList.get(i));

            // _TIPO is replaced before String.format runs. The format specifiers of the resource
            // string then receive i + 1 and the list size.
            Util.manipulaLoading(
                    mContextoInterno,
                    0,
                    String.format(
                            mContextoInterno
                                    .getResources()
                                    .getString(
                                            R.string.manipulacao
                                    )
                                    .replace("_TIPO", "Formulário"),
                            i + 1,
                            mFormularioList.size()), 1);
            Util.manipulaLoading(mContextoInterno, i + 1, "", 2);
        }
    }

    /**
     * Método utilizado para inserir varias informações da Classe FormularioPerguntas no Banco de Dados
     *
     * @param mFormularioPerguntasList recebe uma lista de objetos da classe FormularioPerguntas.java
     * @param mContextoInterno         o contexto em que está sendo chamado o DAO
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void inserirP(
            List<FormularioPerguntas> mFormularioPerguntasList,
            Context mContextoInterno) throws Exception {

        // This uses the same progress sequence as inserir. A failing insert stops the loop and
        // leaves earlier questions in the table unless the caller rolls back.
        Util.manipulaLoading(mContextoInterno, mFormularioPerguntasList.size(), "", 3);
        for (int i = 0; i < mFormularioPerguntasList.size(); i++) {
            insert(mFormularioPerguntasList.get(i));

            Util.manipulaLoading(
                    mContextoInterno,
                    0,
                    String.format(
                            mContextoInterno
                                    .getResources()
                                    .getString(
                                            R.string.manipulacao
                                    )
                                    .replace("_TIPO", "Perguntas"),
                            i + 1,
                            mFormularioPerguntasList.size()), 1);
            Util.manipulaLoading(mContextoInterno, i + 1, "", 2);
        }
    }

    /**
     * Deleta Loja x Formulario
     *
     * @param pLojaFormularioModel formulário com codLoja e codFormulario a deletar
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void deletarLojasFormulario(
            Formulario pLojaFormularioModel) throws Exception {

        // Both codLoja and codFormulario must match. IN with one bound value acts as equality.
        executaNoQuery(
                "DELETE FROM TB_Formulario WHERE codLoja IN (?) AND codFormulario IN (?) ",
                pLojaFormularioModel.getCodLoja(),
                pLojaFormularioModel.getCodFormulario());
    }

    /**
     * Deleta as perguntas de um Formulario
     *
     * @param pLojaFormularioModel codFormulario das perguntas a deletar
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void deletarLojasFormularioPerguntas(
            Integer pLojaFormularioModel) throws Exception {

        // The parameter is a codFormulario. There is no codLoja filter, so the questions of that
        // form are removed for every store.
        executaNoQuery(
                "DELETE FROM TB_Formulario_Perguntas WHERE codFormulario IN (?) ",
                pLojaFormularioModel);
    }

    /**
     * Marks every header of the pesquisa as sent, whatever its status. validaEnvioP and
     * validaFormularioEnvio read this flag.
     */
    public void update(Integer codPesquisa) throws Exception {
        executaNoQuery("UPDATE TB_Formulario_Coleta_Cabecalho SET flEnviado = 1 WHERE codPesquisa IN (?)", codPesquisa);
    }

    /**
     * Verifica se o Formulario possui perguntas cadastradas
     *
     * @param pCodFormulario codFormulario a verificar
     * @return retorna um booleano
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public boolean validaFormularioPerguntas(
            Integer pCodFormulario) throws Exception {

        // COUNT always returns one row, so the loop runs once. The result is false only when the
        // form has no questions. A null cursor leaves the result true.
        boolean flag = true;

        StringBuilder sbQuery = new StringBuilder();

        sbQuery.append(
                "SELECT " +
                        "COUNT(1) AS qtd " +
                        "FROM TB_Formulario_Perguntas " +
                        "WHERE codFormulario IN (?) ");

        //Montar Query, Executar a mesma e guardar o cursor resultante
        Cursor cursor = executaQuery(sbQuery.toString(), pCodFormulario);

        //Enquanto o cursor estiver com dados ele continuara entrando no while
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.getInt(cursor.getColumnIndex("qtd")) <= 0){
                    flag = false;
                }
            } while (cursor.moveToNext());
        }

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Método utilizado para selecionar todo o Formulario de uma Loja
     *
     * @param pCodPesquisa       recebe codPesquisa
     * @param pCodLoja           recebe codLoja
     * @param pCodTipoFormulario recebe codTipoFormulario
     * @return retorna uma lista de objetos da classe Formulario.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<Formulario> select(
            Integer pCodPesquisa,
            Integer pCodLoja,
            Integer pCodTipoFormulario) throws Exception {

        ArrayList<Formulario> list = new ArrayList<Formulario>();
        StringBuilder sbQuery = new StringBuilder();
        // contadorStatus counts every header of this pesquisa for the form, from any store. status
        // carries the header status only for single-answer forms (flMultiplasRespostas = 0).
        // Multiple-answer forms and forms without a header get 0. Example: a single-answer form
        // with header status 2 gives 2, and a multiple-answer form with status 2 gives 0. The LEFT
        // JOIN keeps forms that have no header. Several headers with different status give one row
        // each. Values bind in placeholder order: pesquisa twice, then tipo, then loja.
        sbQuery.append(
                "SELECT DISTINCT                                                                                     "+
                "    f.*,                                                                                            "+
                "    (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND f.codFormulario = c.codFormulario) as contadorStatus,"+
                "    CASE                                                                                            "+
                "          WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) = 0 THEN 0                        "+
                "          WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) > 0 THEN IFNULL(cc.status,0)      "+
                "    ELSE 0 END AS status                                                                            "+
                "FROM TB_Formulario f                                                                                "+
                "LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) "+
                "WHERE f.codTipoFormulario IN (?) AND f.codLoja IN (?)                                                               ");

        //Montar Query, Executar a mesma e guardar o cursor resultante
        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodPesquisa, pCodTipoFormulario, pCodLoja);


        //Enquanto o cursor estiver com dados ele continuara entrando no while
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Formulario mFormulario = new Formulario();

                mFormulario.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                mFormulario.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                mFormulario.setDesFormulario(cursor.getString(cursor.getColumnIndex("desFormulario")));
                mFormulario.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                mFormulario.setCodTipoFormulario(cursor.getInt(cursor.getColumnIndex("codTipoFormulario")));
                mFormulario.setDesTipoFormulario(cursor.getString(cursor.getColumnIndex("desTipoFormulario")));
                mFormulario.setFlMultiplasRespostas(cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas")));
                mFormulario.setFlValidaNota(cursor.getInt(cursor.getColumnIndex("flValidaNota")));
                mFormulario.setContadorColeta(cursor.getInt(cursor.getColumnIndex("contadorStatus")));
                mFormulario.setStatusColeta(cursor.getInt(cursor.getColumnIndex("status")));
                list.add(mFormulario);
            } while (cursor.moveToNext());
        }

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Método utilizado para selecionar os Formularios do tipo 2 de uma Loja
     *
     * @param pCodPesquisa recebe codPesquisa
     * @param pCodLoja     recebe codLoja
     * @return retorna uma lista de objetos da classe Formulario.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<Formulario> selectPromotor(
            Integer pCodPesquisa,
            Integer pCodLoja) throws Exception {

        ArrayList<Formulario> list = new ArrayList<Formulario>();
        StringBuilder sbQuery = new StringBuilder();
        // The type is fixed to codTipoFormulario 2. The GROUP BY collapses several headers of one
        // form into a single row, and every selected form column is listed in it. Values bind as
        // pesquisa twice, then loja.
        sbQuery.append(
                "SELECT DISTINCT                                                                                     " +
                        "    f.codLoja, " +
                        "    f.codFormulario, " +
                        "    f.desFormulario, " +
                        "    f.desSku, " +
                        "    f.codTipoFormulario, " +
                        "    f.desTipoFormulario, " +
                        "    f.flMultiplasRespostas, " +
                        "    f.flValidaNota, " +
                        "    (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND f.codFormulario = c.codFormulario) as contadorStatus,                " +
                        "    CASE                                                                                            " +
                        "          WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) = 0 THEN 0                        " +
                        "          WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) > 0 THEN IFNULL(cc.status,0)      " +
                        "    ELSE 0 END AS status                                                                            " +
                        "FROM TB_Formulario f                                                                                " +
                        "LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?)                                                   " +
                        "WHERE f.codLoja IN (?) AND f.codTipoFormulario = 2 GROUP BY f.codLoja, f.codFormulario, f.desFormulario, f.desSku, f.codTipoFormulario, f.desTipoFormulario, " +
                        " f.flMultiplasRespostas, f.flValidaNota  ");

        //Montar Query, Executar a mesma e guardar o cursor resultante
        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodPesquisa, pCodLoja);


        //Enquanto o cursor estiver com dados ele continuara entrando no while
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Formulario mFormulario = new Formulario();

                mFormulario.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                mFormulario.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                mFormulario.setDesFormulario(cursor.getString(cursor.getColumnIndex("desFormulario")));
                mFormulario.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                mFormulario.setCodTipoFormulario(cursor.getInt(cursor.getColumnIndex("codTipoFormulario")));
                mFormulario.setDesTipoFormulario(cursor.getString(cursor.getColumnIndex("desTipoFormulario")));
                mFormulario.setFlMultiplasRespostas(cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas")));
                mFormulario.setFlValidaNota(cursor.getInt(cursor.getColumnIndex("flValidaNota")));
                mFormulario.setContadorColeta(cursor.getInt(cursor.getColumnIndex("contadorStatus")));
                mFormulario.setStatusColeta(cursor.getInt(cursor.getColumnIndex("status")));
                list.add(mFormulario);
            } while (cursor.moveToNext());
        }

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Método utilizado para selecionar as coletas de um Formulario de uma Loja
     *
     * @param pCodPesquisa       recebe codPesquisa
     * @param pCodLoja           recebe codLoja
     * @param pCodFormulario     recebe codFormulario
     * @param pCodTipoFormulario recebe codTipoFormulario
     * @return retorna uma lista de objetos da classe Formulario.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<Formulario> selectM(Integer pCodPesquisa,
                                         Integer pCodLoja,
                                         Integer pCodFormulario,
                                         Integer pCodTipoFormulario) throws Exception {

        ArrayList<Formulario> list = new ArrayList<Formulario>();
        StringBuilder sbQuery = new StringBuilder();

        // The INNER JOIN keeps only forms with at least one header in the pesquisa. It returns one
        // row per header, ordered by cc.id. contadorColeta is not filled here. Values bind as
        // pesquisa, tipo, loja, formulario.
        sbQuery.append(
                "SELECT DISTINCT         " +
                        "    f.*,         " +
                        "    cc.id, cc.status      " +
                        "FROM TB_Formulario f   " +
                        "INNER JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) " +
                        "WHERE f.codTipoFormulario IN (?) AND f.codLoja IN (?) " +
                        "AND f.codFormulario IN (?) " +
                        "ORDER BY cc.id ASC ");

        //Montar Query, Executar a mesma e guardar o cursor resultante
        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodTipoFormulario, pCodLoja, pCodFormulario);


        //Enquanto o cursor estiver com dados ele continuara entrando no while
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Formulario mFormulario = new Formulario();
                mFormulario.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                mFormulario.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                mFormulario.setDesFormulario(cursor.getString(cursor.getColumnIndex("desFormulario")));
                mFormulario.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                mFormulario.setCodTipoFormulario(cursor.getInt(cursor.getColumnIndex("codTipoFormulario")));
                mFormulario.setDesTipoFormulario(cursor.getString(cursor.getColumnIndex("desTipoFormulario")));
                mFormulario.setFlMultiplasRespostas(cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas")));
                mFormulario.setFlValidaNota(cursor.getInt(cursor.getColumnIndex("flValidaNota")));
                mFormulario.setStatusColeta(cursor.getInt(cursor.getColumnIndex("status")));
                // Each row carries its header id, which tells apart several collections of the
                // same form.
                mFormulario.setIdCabecalhoMultiplos(cursor.getInt(cursor.getColumnIndex("id")));
                list.add(mFormulario);
            } while (cursor.moveToNext());
        }

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Seleciona as alternativas e o indicador de resposta correta das perguntas de uma coleta
     *
     * @param pCodFormulario recebe codFormulario
     * @param pCodPesquisa   recebe codPesquisa
     * @param pIdCabecalho   recebe o id do cabeçalho da coleta
     * @return retorna uma lista de objetos da classe FormularioResultado.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<FormularioResultado> selectValidaNotaFormulario(
            Integer pCodFormulario,
            Integer pCodPesquisa,
            Integer pIdCabecalho) throws Exception {

        StringBuilder sbQuery = new StringBuilder();
        ArrayList<FormularioResultado> mFormularioResultadoList = new ArrayList<FormularioResultado>();
        // Values bind as header id, pesquisa, formulario, which differs from the parameter order.
        // One row per alternative answered in the header; a header with no answers yields an
        // empty list.
        sbQuery.append(
                "SELECT " +
                        "      p.codFormulario,\n" +
                        "      p.codPergunta, \n" +
                        "      p.codAlternativa,\n" +
                        "      p.flCorreta\n" +
                        "FROM TB_Formulario_Perguntas p " +
                        "INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = p.codFormulario AND cc.id IN (?) AND cc.codPesquisa IN (?)" +
                        "INNER JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id AND cr.codPergunta = p.codPergunta AND cr.codAlternativa = p.codAlternativa " +
                        "WHERE      p.codFormulario IN (?) "
        );

        //Montar Query, Executar a mesma e guardar o cursor resultante
        Cursor cursor = executaQuery(sbQuery.toString(), pIdCabecalho, pCodPesquisa, pCodFormulario);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioResultado mFormularioResultado = new FormularioResultado();
                mFormularioResultado.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                mFormularioResultado.setCodPergunta(cursor.getInt(cursor.getColumnIndex("codPergunta")));
                mFormularioResultado.setCodAlternativa(cursor.getInt(cursor.getColumnIndex("codAlternativa")));
                mFormularioResultado.setFlCorreta(cursor.getInt(cursor.getColumnIndex("flCorreta")));
                mFormularioResultadoList.add(mFormularioResultado);
            } while (cursor.moveToNext());
        }

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return mFormularioResultadoList;
    }

    /**
     * Verifica se todos os Formularios da Loja foram coletados
     *
     * @param pCodPesquisa recebe codPesquisa
     * @param pCodLoja     recebe codLoja
     * @return retorna um booleano
     */
    public boolean validaPreenchimento(Integer pCodPesquisa, Integer pCodLoja) {

        boolean flag = false;
        StringBuilder sbQuery = new StringBuilder();
        // An aggregate without GROUP BY always returns exactly one row. COUNT(cc.codFormulario)
        // skips the NULLs the LEFT JOIN leaves, so it counts joined headers. qtd counts joined
        // rows, so a form with two headers counts twice. Example: form A with two headers and form
        // B with none give qtd 3 and qtdColetado 2, so status is 0. A store with no forms gives 0
        // >= 0, so status is 1.
        sbQuery.append("SELECT "+
                "      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status         "+
                "FROM ("+
                "   SELECT "+
                "     COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado  "+
                "   FROM TB_Formulario f "+
                "   LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?)  "+
                "   WHERE        f.codLoja IN (?) )x");

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodLoja);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    flag = true;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Verifica se todos os Formularios do tipo 1 da Loja foram coletados com status 2
     *
     * @param pCodPesquisa recebe codPesquisa
     * @param pCodLoja     recebe codLoja
     * @return retorna um booleano
     */
    public boolean validaPreenchimento_2(Integer pCodPesquisa, Integer pCodLoja) {

        boolean flag = false;
        StringBuilder sbQuery = new StringBuilder();
        // Only type 1 forms and headers with status 2 count. The outer SUM runs over the single
        // inner row, and IFNULL keeps the comparison defined. A store without type 1 forms
        // therefore returns true.
        sbQuery.append("SELECT "+
            "         CASE WHEN SUM(IFNULL(x.qtdColetado,0)) >= SUM(IFNULL(x.qtd,0)) THEN 1 ELSE 0 END as status "+
            "   FROM ( "+
            "     SELECT  "+
            "       COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado  "+
            "     FROM TB_Formulario f  "+
            "     LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND status = 2 "+
            "     WHERE          f.codLoja IN (?) AND f.codTipoFormulario = 1 )x");

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodLoja);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    flag = true;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Verifica se todos os Formularios foram coletados na pesquisa
     *
     * @param pCodPesquisa recebe codPesquisa
     * @return retorna um booleano
     */
    public boolean validaPreenchimentoDominio(Integer pCodPesquisa) {

        boolean flag = false;
        StringBuilder sbQuery = new StringBuilder();
        // There is no codLoja filter. Every domínio form (tipo 3) needs a header in the pesquisa.
        sbQuery.append("SELECT "+
                "      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status        "+
                "FROM ("+
                "   SELECT "+
                "     COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado  "+
                "   FROM TB_Formulario f "+
                "   LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario and cc.codPesquisa IN (?)  " +
                "   WHERE f.codTipoFormulario = 3 )x");

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    flag = true;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Verifica se todos os Formularios da Loja foram enviados
     *
     * @param pCodPesquisa recebe codPesquisa
     * @param pCodLoja     recebe codLoja
     * @return retorna um booleano
     */
    public boolean validaFormularioEnvio(Integer pCodPesquisa, Integer pCodLoja) {

        boolean flag = false;

        StringBuilder sbQuery = new StringBuilder();
        // With no forms for the store, COUNT gives 0 and SUM gives NULL. NULL >= 0 is not true, so
        // the method returns false. validaPreenchimento returns true for the same store. A form
        // with no header adds 0 to qtdColetado because its flEnviado is NULL.
        sbQuery.append("SELECT "+
                "      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status         "+
                "FROM ("+
                "   SELECT "+
                "     COUNT(f.codFormulario) as qtd, SUM(CASE WHEN flEnviado = 1 THEN 1 ELSE 0 END) as qtdColetado  "+
                "   FROM TB_Formulario f "+
                "   LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?)  "+
                "   WHERE        f.codLoja IN (?) )x");

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodLoja);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                    flag = true;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Verifica se existe coleta com status 1 na pesquisa
     *
     * @param pCodPesquisa recebe codPesquisa
     * @return retorna um booleano
     */
    public boolean validaPreenchimentoP(Integer pCodPesquisa) {

        // Returns true only when at least one header of the pesquisa has status 1. A null cursor
        // or no match gives false. The empty loop only walks the rows, so the result rests on
        // moveToFirst alone.
        boolean flag = true;
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT " +
                "       * FROM TB_Formulario_Coleta_Cabecalho cc WHERE " +
                "     cc.codPesquisa IN (?) AND cc.status IN (1) ");

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa);

        if (cursor != null && cursor.moveToFirst()) {
            do {
            } while (cursor.moveToNext());
        } else flag = false;

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Verifica se existe coleta com status 2 ainda não enviada na pesquisa
     *
     * @param pCodPesquisa recebe codPesquisa
     * @return retorna um booleano
     */
    public boolean validaEnvioP(Integer pCodPesquisa) {

        // Returns true when some header in the pesquisa has status 2 and flEnviado = 0. Once
        // update() sets flEnviado = 1 for the pesquisa, this returns false. Headers with NULL
        // flEnviado are not matched.
        boolean flag = true;

        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT "+
                "       * FROM TB_Formulario_Coleta_Cabecalho cc WHERE "+
                "     cc.codPesquisa IN (?) AND cc.status IN (2) AND flEnviado = 0");

        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa);

        if (cursor != null && cursor.moveToFirst()) {
            do {
            } while (cursor.moveToNext());
        } else flag = false;

        //Fecha o cursor
        if (cursor != null)
            cursor.close();

        return flag;
    }

    /**
     * Conta os Formularios do tipo 2 com codLoja 0
     *
     * @return retorna a quantidade de registros
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public Integer count() throws Exception {
        // Counts type 2 forms stored with codLoja 0.
        Integer contador = 0;

        StringBuilder sbQuery = new StringBuilder();

        sbQuery.append(
                "SELECT * FROM TB_Formulario "+
                        "WHERE codTipoFormulario IN (2) AND codLoja IN (0) ");

        //Montar Query, Executar a mesma e guardar o cursor resultante
        Cursor cursor = executaQuery(sbQuery.toString());

        // moveToFirst fails on an empty result, so no matching form leaves contador at 0.
        if (cursor != null && cursor.moveToFirst()) {
            contador = cursor.getCount();
        }

        if (cursor != null)
            cursor.close();

        return contador;
    }
}
