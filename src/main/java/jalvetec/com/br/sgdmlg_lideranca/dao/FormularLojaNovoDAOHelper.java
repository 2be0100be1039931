package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;

/**
 * Formulários da loja (tipo 1 e tipo 4, por Sku). Herda de FormularioDAOHelper a gravação de
 * TB_Formulario e TB_Formulario_Perguntas e grava/lê TB_Formulario_Sku.
 */
public class FormularLojaNovoDAOHelper extends FormularioDAOHelper {

    public FormularLojaNovoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Método utilizado para inserir informações da Classe FormularioSku no Banco de Dados
     *
     * @param mFormularioSku recebe um objeto da classe FormularioSku.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void insert(FormularioSku mFormularioSku) throws Exception {
        executaNoQuery(
                "INSERT INTO TB_Formulario_Sku (codLoja, codFormulario, codSku, desSku, desSkuMobile, desCategoria) " +
                        "VALUES(?,?,?,?,?,?)",
                mFormularioSku.getCodLoja(),
                mFormularioSku.getCodFormulario(),
                mFormularioSku.getCodSku(),
                mFormularioSku.getDesSku(),
                mFormularioSku.getDesSkuMobile(),
                mFormularioSku.getDesCategoria());
    }

    /**
     * Método utilizado para inserir varias informações da Classe FormularioSku no Banco de Dados
     *
     * @param mFormularioSkuList recebe uma lista de objetos da classe FormularioSku.java
     * @param mContextoInterno   o contexto em que está sendo chamado o DAO
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public void inserirSku(
            List<FormularioSku> mFormularioSkuList,
            Context mContextoInterno) throws Exception {

        Util.manipulaLoading(mContextoInterno, mFormularioSkuList.size(), "", 3);
        for (int i = 0; i < mFormularioSkuList.size(); i++) {
            insert(mFormularioSkuList.get(i));

            Util.manipulaLoading(
                    mContextoInterno,
                    0,
                    String.format(
                            mContextoInterno
                                    .getResources()
                                    .getString(
                                            R.string.manipulacao
                                    )
                                    .replace("_TIPO", "Sku"),
                            i + 1,
                            mFormularioSkuList.size()), 1);
            Util.manipulaLoading(mContextoInterno, i + 1, "", 2);
        }
    }

    /**
     * Deleta Loja x Formulario e os Skus do formulário na loja (voltam com inserirSku)
     *
     * @param pLojaFormularioModel formulário com codLoja e codFormulario a deletar
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    @Override
    public void deletarLojasFormulario(
            Formulario pLojaFormularioModel) throws Exception {
        super.deletarLojasFormulario(pLojaFormularioModel);
        executaNoQuery(
                "DELETE FROM TB_Formulario_Sku WHERE codLoja IN (?) AND codFormulario IN (?) ",
                pLojaFormularioModel.getCodLoja(),
                pLojaFormularioModel.getCodFormulario());
    }

    /**
     * Método utilizado para selecionar todos os Formularios de uma Loja
     *
     * @param pCodPesquisa recebe codPesquisa
     * @param pCodLoja     recebe codLoja
     * @return retorna uma lista de objetos da classe Formulario.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<Formulario> select(
            Integer pCodPesquisa,
            Integer pCodLoja) throws Exception {

        ArrayList<Formulario> list = new ArrayList<Formulario>();
        // status: menor status dos cabeçalhos do formulário na pesquisa (um por Sku no tipo 4),
        // 0 sem cabeçalho; formulários de múltiplas respostas ficam com 0.
        Cursor cursor = executaQuery(
                "SELECT DISTINCT " +
                        "    f.*, " +
                        "    (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND c.codFormulario = f.codFormulario) as contadorStatus, " +
                        "    CASE WHEN f.flMultiplasRespostas = 0 THEN " +
                        "         (SELECT IFNULL(MIN(c.status),0) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND c.codFormulario = f.codFormulario) " +
                        "    ELSE 0 END AS status " +
                        "FROM TB_Formulario f " +
                        "WHERE f.codLoja IN (?) ",
                pCodPesquisa, pCodPesquisa, pCodLoja);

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

        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Método utilizado para selecionar os Skus de um Formulario da Loja
     *
     * @param pCodPesquisa       recebe codPesquisa
     * @param pCodLoja           recebe codLoja
     * @param pCodTipoFormulario recebe codTipoFormulario
     * @param pCodFormulario     recebe codFormulario
     * @return retorna uma lista de objetos da classe FormularioSku.java
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<FormularioSku> selectSku(
            Integer pCodPesquisa,
            Integer pCodLoja,
            Integer pCodTipoFormulario,
            Integer pCodFormulario) throws Exception {

        ArrayList<FormularioSku> list = new ArrayList<FormularioSku>();
        // contadorColeta: coletas do Sku nos formulários de múltiplas respostas; status: status
        // do cabeçalho do Sku nos de resposta única (0 sem cabeçalho).
        Cursor cursor = executaQuery(
                "SELECT DISTINCT " +
                        "    s.*, f.desFormulario, " +
                        "    CASE WHEN f.flMultiplasRespostas = 1 THEN " +
                        "         (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND c.codFormulario = s.codFormulario AND c.codSku = s.codSku) " +
                        "    ELSE 0 END AS contadorColeta, " +
                        "    CASE WHEN f.flMultiplasRespostas = 0 THEN " +
                        "         (SELECT IFNULL(MIN(c.status),0) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND c.codFormulario = s.codFormulario AND c.codSku = s.codSku) " +
                        "    ELSE 0 END AS status " +
                        "FROM TB_Formulario_Sku s " +
                        "INNER JOIN TB_Formulario f ON f.codFormulario = s.codFormulario AND f.codLoja = s.codLoja " +
                        "WHERE f.codTipoFormulario IN (?) AND s.codLoja IN (?) AND s.codFormulario IN (?) " +
                        "ORDER BY s.desCategoria, s.desSkuMobile ",
                pCodPesquisa, pCodPesquisa, pCodTipoFormulario, pCodLoja, pCodFormulario);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioSku mFormularioSku = lerSku(cursor);
                mFormularioSku.setContadorColeta(cursor.getInt(cursor.getColumnIndex("contadorColeta")));
                list.add(mFormularioSku);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Método utilizado para selecionar as coletas de um Sku de um Formulario da Loja
     *
     * @param pCodPesquisa       recebe codPesquisa
     * @param pCodLoja           recebe codLoja
     * @param pCodFormulario     recebe codFormulario
     * @param pCodTipoFormulario recebe codTipoFormulario
     * @param pCodSku            recebe codSku
     * @return retorna uma lista de objetos da classe FormularioSku.java, uma por cabeçalho
     * @throws Exception lançará uma exceção caso algo de errado aconteça
     */
    public ArrayList<FormularioSku> selectMSku(
            Integer pCodPesquisa,
            Integer pCodLoja,
            Integer pCodFormulario,
            Integer pCodTipoFormulario,
            Integer pCodSku) throws Exception {

        ArrayList<FormularioSku> list = new ArrayList<FormularioSku>();
        Cursor cursor = executaQuery(
                "SELECT DISTINCT " +
                        "    s.*, f.desFormulario, cc.id, cc.status " +
                        "FROM TB_Formulario_Sku s " +
                        "INNER JOIN TB_Formulario f ON f.codFormulario = s.codFormulario AND f.codLoja = s.codLoja " +
                        "INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = s.codFormulario AND cc.codSku = s.codSku AND cc.codPesquisa IN (?) " +
                        "WHERE f.codTipoFormulario IN (?) AND s.codLoja IN (?) AND s.codFormulario IN (?) AND s.codSku IN (?) " +
                        "ORDER BY cc.id ASC ",
                pCodPesquisa, pCodTipoFormulario, pCodLoja, pCodFormulario, pCodSku);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioSku mFormularioSku = lerSku(cursor);
                mFormularioSku.setIdCabecalhoMultiplos(cursor.getInt(cursor.getColumnIndex("id")));
                list.add(mFormularioSku);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return list;
    }

    private FormularioSku lerSku(Cursor cursor) {
        FormularioSku mFormularioSku = new FormularioSku();
        mFormularioSku.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
        mFormularioSku.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
        mFormularioSku.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
        mFormularioSku.setDesSkuMobile(cursor.getString(cursor.getColumnIndex("desSkuMobile")));
        mFormularioSku.setDesCategoria(cursor.getString(cursor.getColumnIndex("desCategoria")));
        mFormularioSku.setDesFormulario(cursor.getString(cursor.getColumnIndex("desFormulario")));
        mFormularioSku.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return mFormularioSku;
    }

    /**
     * Verifica se todos os Formularios da Loja foram concluídos (cabeçalho com status 2)
     *
     * @param pCodPesquisa recebe codPesquisa
     * @param pCodLoja     recebe codLoja
     * @return retorna um booleano
     */
    @Override
    public boolean validaPreenchimento(Integer pCodPesquisa, Integer pCodLoja) {

        boolean flag = false;
        Cursor cursor = executaQuery("SELECT " +
                "      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status " +
                "FROM (" +
                "   SELECT " +
                "     COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado " +
                "   FROM TB_Formulario f " +
                "   LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND cc.status = 2 " +
                "   WHERE        f.codLoja IN (?) )x", pCodPesquisa, pCodLoja);

        if (cursor != null && cursor.moveToFirst()) {
            flag = cursor.getInt(cursor.getColumnIndex("status")) == 1;
        }

        if (cursor != null)
            cursor.close();

        return flag;
    }
}
