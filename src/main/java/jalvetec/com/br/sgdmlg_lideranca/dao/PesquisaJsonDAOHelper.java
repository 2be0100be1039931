/*
 * Reads one survey visit and the data collected during it from local SQLite tables and turns the
 * rows into model objects. Each select method runs one parameterized query through the inherited
 * executaQuery, walks the cursor from the first row to the last, copies named columns into a new
 * model per row and closes the cursor. Parent readers call child readers for each row while their
 * own cursor is still open: selectF and selectFMinhaEquipe call selectFR, selectInfoV calls
 * selectInfoVSKU, and selectFotoE calls selectFotoESKU, each keyed by the parent row's id column.
 * Photo columns are passed through Util.retonarNomeFoto, so the models hold that helper's result
 * rather than the stored value. The only state is the database handle kept by DAOHelper, so the
 * select methods can be called in any order after construction.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.CheckInOut;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucaoFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendasSKU;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaPositivacaoPop;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioColetaCabecalho;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioColetaResposta;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class PesquisaJsonDAOHelper extends DAOHelper{

    /**
     * The handle goes to DAOHelper, and every query in this class runs through the inherited
     * executaQuery, so the database must be open before any select is called.
     */
    public PesquisaJsonDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Returns the survey with this id whose date part matches the string built by
     * Util.retornaDataFormat with the pattern yyyy-MM-dd, or null when no row matches. The loop
     * creates a new Pesquisa for every row, so if several rows matched, only the last one read
     * would be returned.
     */
    public Pesquisa selectPesquisa(Integer id) throws Exception {

        Cursor cursor = null;
        Pesquisa pesquisa = null;

        // ifnull turns a missing justification code or route into 0 and a missing justification
        // text or photo into an empty string. strftime keeps only the year-month-day part of the
        // stored timestamp, so the time of day never affects the match. IN with a single
        // placeholder behaves as a plain equality test on id.
        String sql = "SELECT " +
                "  p.id, p.codLoja, p.codPessoa, p.codBU, p.data, ifnull(p.codJustificativa,0) as codJustificativa, ifnull(p.desJustificativa, '') as desJustificativa, "+
                "  ifnull(p.foto, '') as foto, p.codPessoaAvaliada, ifnull(p.codRota,0) as codRota " +

                "FROM TB_Pesquisa p WHERE  p.id IN (?) AND strftime('%Y-%m-%d', p.data) = ? ";

        // The id and the formatted date bind in order to the two placeholders, the id first and
        // the date second.
        cursor = executaQuery(sql, id, Util.retornaDataFormat("yyyy-MM-dd"));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                pesquisa = new Pesquisa();
                pesquisa.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pesquisa.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                pesquisa.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                pesquisa.setCodBU(cursor.getInt(cursor.getColumnIndex("codBU")));
                pesquisa.setData(cursor.getString(cursor.getColumnIndex("data")));
                pesquisa.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                pesquisa.setDesJustificativa(cursor.getString(cursor.getColumnIndex("desJustificativa")));
                pesquisa.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                pesquisa.setCodPessoaAvaliada(cursor.getInt(cursor.getColumnIndex("codPessoaAvaliada")));
                pesquisa.setCodRota(cursor.getInt(cursor.getColumnIndex("codRota")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return pesquisa;
    }

    /**
     * Builds the form headers of one survey and keeps only rows with status 2; headers with any
     * other status are left out of the list. The answers of each header come from selectFR, called
     * with the header's own id. That id is read from the row but is not stored on the model.
     */
    public ArrayList<FormularioColetaCabecalho> selectF(Integer codPesquisa) throws Exception {

        ArrayList<FormularioColetaCabecalho> lFormularioColetaCabecalho = new ArrayList<FormularioColetaCabecalho>();

        Cursor cursor = null;

        String sql = "SELECT " +
                " c.id, c.codPesquisa, c.codFormulario, c.codSku " +

                "FROM TB_Formulario_Coleta_Cabecalho c WHERE " +
                "     c.codPesquisa IN (?) " +
                "     AND c.status = 2 ";

        cursor = executaQuery(sql, codPesquisa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioColetaCabecalho formularioColetaCabecalho = new FormularioColetaCabecalho();
                formularioColetaCabecalho.setCodPesquisa(cursor.getInt(cursor.getColumnIndex("codPesquisa")));
                formularioColetaCabecalho.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                formularioColetaCabecalho.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
                // This is a nested query. selectFR opens a second cursor while this one stays on
                // the current row, so the answers are attached before the loop moves on.
                formularioColetaCabecalho.setmLFormularioColetaResposta(selectFR(cursor.getInt(cursor.getColumnIndex("id"))));
                lFormularioColetaCabecalho.add(formularioColetaCabecalho);

            } while (cursor.moveToNext());
        }
        // The null check only guards the close call. An empty result set skips the loop and still
        // returns an empty list, never null.
        if (cursor != null){
            cursor.close();
        }

        return lFormularioColetaCabecalho;
    }

    /**
     * Returns the answers of one form header. A NULL codAlternativa becomes 0 and a NULL
     * desResposta becomes an empty string before the values are read.
     */
    public ArrayList<FormularioColetaResposta> selectFR(Integer idCabecalho) throws Exception {

        ArrayList<FormularioColetaResposta> lFormularioColetaResposta = new ArrayList<FormularioColetaResposta>();

        Cursor cursor = null;

        // flFoto is computed in SQL. It is 1 when desResposta contains .jpg or .png anywhere in
        // the text: a path ending in img01.png gives 1, while a free-text answer gives 0. SQLite
        // LIKE ignores ASCII case, so .JPG also matches. A NULL answer falls through to 0.
        String sql = "SELECT " +
                " r.codPergunta, ifnull(r.codAlternativa,0) as codAlternativa, ifnull(r.desResposta, '') as desResposta, "+
                "CASE WHEN r.desResposta like '%.jpg%' OR r.desResposta like '%.png%' THEN 1 ELSE 0 END AS flFoto " +

                "FROM TB_Formulario_Coleta_Respostas r WHERE " +
                "     r.idCabecalho IN (?) ";

        cursor = executaQuery(sql, idCabecalho);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioColetaResposta formularioColetaResposta = new FormularioColetaResposta();
                formularioColetaResposta.setCodPergunta(cursor.getInt(cursor.getColumnIndex("codPergunta")));
                formularioColetaResposta.setCodAlternativa(cursor.getInt(cursor.getColumnIndex("codAlternativa")));
                formularioColetaResposta.setDesResposta(cursor.getString(cursor.getColumnIndex("desResposta")));
                // For photo answers the stored value is replaced by what Util.retonarNomeFoto
                // returns for it; other answers keep the text as read. Both branches overwrite the
                // value set just above, so this branch decides the final desResposta.
                if(cursor.getInt(cursor.getColumnIndex("flFoto")) == 1) {
                    formularioColetaResposta.setDesResposta(Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("desResposta"))));
                } else {
                    formularioColetaResposta.setDesResposta(cursor.getString(cursor.getColumnIndex("desResposta")));
                }
                lFormularioColetaResposta.add(formularioColetaResposta);

            } while (cursor.moveToNext());
        }
        if (cursor != null){
            cursor.close();
        }

        return lFormularioColetaResposta;
    }

    /**
     * Lists every product collected for the survey. In SQL, a NULL price, facings, stock or sales
     * value becomes 0. The price is read as a string, so a stored value such as 12.5 reaches the
     * model as its text form.
     */
    public   ArrayList<ColetaProduto> selectP(Integer codPesquisa) throws Exception {

        ArrayList<ColetaProduto> lProdutos = new ArrayList<ColetaProduto>();
        Cursor cursor = null;

        String sql = "SELECT " +
                "      p.codMarca, p.codCategoria, p.codSubCategoria, p.codSku, p.flPresente, ifnull(p.preco,0) as preco, "+
                "ifnull(p.frentes,0) as frentes, ifnull(p.estoque,0) as estoque, ifnull(p.vendas,0) as vendas " +

                "FROM TB_Coleta_Produto p WHERE " +
                "     p.codPesquisa IN (?)";

        cursor = executaQuery(sql, codPesquisa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaProduto produtos = new ColetaProduto();
                produtos.setCodMarca(cursor.getInt(cursor.getColumnIndex("codMarca")));
                produtos.setCodCategoria(cursor.getInt(cursor.getColumnIndex("codCategoria")));
                produtos.setCodSubCategoria(cursor.getInt(cursor.getColumnIndex("codSubCategoria")));
                produtos.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
                produtos.setFlPresente(cursor.getInt(cursor.getColumnIndex("flPresente")));
                produtos.setPreco(cursor.getString(cursor.getColumnIndex("preco")));
                produtos.setFrentes(cursor.getInt(cursor.getColumnIndex("frentes")));
                produtos.setEstoque(cursor.getInt(cursor.getColumnIndex("estoque")));
                produtos.setVendas(cursor.getInt(cursor.getColumnIndex("vendas")));
                lProdutos.add(produtos);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lProdutos;
    }

    /**
     * Reads the floor-share entries of the survey as a first-level code, a second-level code and a
     * quantity. Unlike selectP, this query applies no ifnull defaults.
     */
    public   ArrayList<ColetaFloorShare> selectFLOOR(Integer codPesquisa) throws Exception {

        ArrayList<ColetaFloorShare> lFloorShare = new ArrayList<ColetaFloorShare>();
        Cursor cursor = null;

        String sql = "SELECT " +
                "      fs.codPrimeiroNivel, fs.codSegundoNivel, fs.quantidade " +

                "FROM TB_Coleta_Floor_Share fs WHERE " +
                "     fs.codPesquisa IN (?)";

        cursor = executaQuery(sql, codPesquisa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaFloorShare floor = new ColetaFloorShare();
                floor.setCodPrimeiroNivel(cursor.getInt(cursor.getColumnIndex("codPrimeiroNivel")));
                floor.setCodSegundoNivel(cursor.getInt(cursor.getColumnIndex("codSegundoNivel")));
                floor.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
                lFloorShare.add(floor);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lFloorShare;
    }

    public   ArrayList<ColetaPositivacaoPop> selectPOP(Integer codPesquisa) throws Exception {

        ArrayList<ColetaPositivacaoPop> lPOP = new ArrayList<ColetaPositivacaoPop>();
        Cursor cursor = null;

        // ifnull maps a NULL foto to 0, which makes flFoto 0. Only rows with a stored foto then go
        // through Util.retonarNomeFoto; for the others setFoto is never called and the model keeps
        // its default.
        String sql = "SELECT " +
                "     pop.codPositivacaoPop, pop.flPresente, pop.codSituacao, pop.codMotivo, pop.foto, pop.obs, "+
                "     CASE WHEN ifnull(foto, 0) == 0 THEN 0 ELSE 1 END AS flFoto " +

                "FROM TB_Coleta_PositivacaoPop pop WHERE " +
                "     pop.codPesquisa IN (?) ";

        cursor = executaQuery(sql, codPesquisa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaPositivacaoPop POP = new ColetaPositivacaoPop();
                POP.setCodPositivacaoPop(cursor.getInt(cursor.getColumnIndex("codPositivacaoPop")));
                POP.setFlPresente(cursor.getInt(cursor.getColumnIndex("flPresente")));
                POP.setSituacao(cursor.getInt(cursor.getColumnIndex("codSituacao")));
                POP.setMotivo(cursor.getInt(cursor.getColumnIndex("codMotivo")));
                // The photo test uses the flag computed in SQL rather than checking the string in
                // Java, so the null handling stays in one place, the query.
                if(cursor.getInt(cursor.getColumnIndex("flFoto")) == 1) {
                    POP.setFoto(Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto"))));
                }
                POP.setObservacao(cursor.getString(cursor.getColumnIndex("obs")));
                lPOP.add(POP);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lPOP;
    }

    /**
     * Loads the sales invoices of the survey, with dataNF, numNF and vlrNF all copied as strings.
     * The SKU lines of each invoice come from selectInfoVSKU, keyed by the invoice id. The invoice
     * photo uses the same flFoto test as selectPOP, so a NULL pathFoto leaves setPathFoto
     * uncalled.
     */
    public   ArrayList<ColetaInfoVendas> selectInfoV(Integer codPesquisa) throws Exception {

        ArrayList<ColetaInfoVendas> lColetaInfoVendas = new ArrayList<ColetaInfoVendas>();
        Cursor cursor = null;

        String sql = "SELECT " +
                "      iv.id, dataNF, iv.numNF, iv.vlrNF, iv.pathFoto, "+
                "      CASE WHEN ifnull(iv.pathFoto, 0) == 0 THEN 0 ELSE 1 END AS flFoto " +

                "FROM TB_Coleta_InfoVendas iv WHERE " +
                "     iv.codPesquisa IN (?) ";

        cursor = executaQuery(sql, codPesquisa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaInfoVendas infoV = new ColetaInfoVendas();
                infoV.setDataNF(cursor.getString(cursor.getColumnIndex("dataNF")));
                infoV.setNumNF(cursor.getString(cursor.getColumnIndex("numNF")));
                infoV.setVlrNF(cursor.getString(cursor.getColumnIndex("vlrNF")));
                if(cursor.getInt(cursor.getColumnIndex("flFoto")) == 1) {
                    infoV.setPathFoto(Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("pathFoto"))));
                }
                // The id column is used only to load the child SKU lines. It is not copied onto
                // the ColetaInfoVendas model itself.
                infoV.setColetaInfoVendasSKUArrayList(selectInfoVSKU(cursor.getInt(cursor.getColumnIndex("id"))));
                lColetaInfoVendas.add(infoV);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lColetaInfoVendas;
    }

    /**
     * Returns the SKU lines of one invoice. The sold quantity is read as an int, while the unit
     * price is read as a string, the same way selectP reads prices.
     */
    public   ArrayList<ColetaInfoVendasSKU> selectInfoVSKU(Integer idColetaInfoVendas) throws Exception {

        ArrayList<ColetaInfoVendasSKU> lColetaInfoVendasSKU = new ArrayList<ColetaInfoVendasSKU>();
        Cursor cursor = null;

        String sql = " SELECT " +
                "      ivs.codSku, ivs.qtdVendida, ivs.vlrPrecoUnitario " +

                "FROM TB_Coleta_InfoVendas_SKU ivs WHERE " +
                "     ivs.idColetaInfoVendas IN (?) ";

        cursor = executaQuery(sql, idColetaInfoVendas);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaInfoVendasSKU infoVSKU = new ColetaInfoVendasSKU();
                infoVSKU.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
                infoVSKU.setQtdVendida(cursor.getInt(cursor.getColumnIndex("qtdVendida")));
                infoVSKU.setVlrPrecoUnitario(cursor.getString(cursor.getColumnIndex("vlrPrecoUnitario")));
                lColetaInfoVendasSKU.add(infoVSKU);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lColetaInfoVendasSKU;
    }

    /**
     * Loads the execution-photo entries of the survey. The photo list of each entry comes from
     * selectFotoESKU using the entry's id, and that id is not copied into the model.
     */
    public   ArrayList<ColetaFotoExecucao> selectFotoE(Integer codPesquisa) throws Exception {

        ArrayList<ColetaFotoExecucao> lColetaFotoExecucao = new ArrayList<ColetaFotoExecucao>();
        Cursor cursor = null;

        String sql = "SELECT " +
                "     fe.id, fe.codMarca, fe.codTipoExecucao, codLocalExposicao " +

                "FROM TB_Coleta_Foto_Execucao fe WHERE " +
                "     fe.codPesquisa IN (?) ";

        cursor = executaQuery(sql, codPesquisa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaFotoExecucao fotoE = new ColetaFotoExecucao();
                fotoE.setCodMarca(cursor.getInt(cursor.getColumnIndex("codMarca")));
                fotoE.setCodTipoExecucao(cursor.getInt(cursor.getColumnIndex("codTipoExecucao")));
                fotoE.setCodLocalExposicao(cursor.getInt(cursor.getColumnIndex("codLocalExposicao")));
                fotoE.setColetaFotoExecucaoFotosArrayList(selectFotoESKU(cursor.getInt(cursor.getColumnIndex("id"))));
                lColetaFotoExecucao.add(fotoE);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lColetaFotoExecucao;
    }

    public   ArrayList<ColetaFotoExecucaoFotos> selectFotoESKU(Integer idColetaFotoExecucao) throws Exception {

        ArrayList<ColetaFotoExecucaoFotos> lColetaFotoExecucaoFotos = new ArrayList<ColetaFotoExecucaoFotos>();
        Cursor cursor = null;

        String sql = "SELECT " +
                " fef.pathFoto " +
                "FROM TB_Coleta_Foto_Execucao_Fotos fef WHERE " +
                "     fef.idColetaFotoExecucao IN (?) ";

        cursor = executaQuery(sql, idColetaFotoExecucao);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ColetaFotoExecucaoFotos fotoESKU = new ColetaFotoExecucaoFotos();
                // Unlike the other photo columns in this class, pathFoto has no flFoto test in its
                // query. Every row is passed to Util.retonarNomeFoto.
                fotoESKU.setPathFoto(Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("pathFoto"))));
                lColetaFotoExecucaoFotos.add(fotoESKU);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lColetaFotoExecucaoFotos;
    }

    /**
     * Returns the check-in and check-out records of one store and person whose date part equals
     * the formatted date string, filtered the same way as selectPesquisa. The query selects c.*,
     * so which fields are copied depends on the getColumnIndex names below. TB_CheckInOut must
     * have the columns data, latitude, longitude, tipo, bateria, codJustificativa and
     * desJustificativa for these reads to succeed.
     */
    public  ArrayList<CheckInOut> selectCheckInOut(Integer codLoja, Integer codPessoa) throws Exception {

        ArrayList<CheckInOut> lCheckInOut = new ArrayList<CheckInOut>();
        Cursor cursor = null;

        String sql = "SELECT " +
                "     c.* " +
                "FROM TB_CheckInOut c WHERE " +
                "     c.codLoja IN (?) AND c.codPessoa IN (?) AND strftime('%Y-%m-%d', data) = ? ";

        // The three placeholders bind in order: store code, person code, then the date string.
        cursor = executaQuery(sql, codLoja, codPessoa, Util.retornaDataFormat("yyyy-MM-dd"));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CheckInOut checkInOut = new CheckInOut();
                checkInOut.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                checkInOut.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                checkInOut.setDataCheckinOut(cursor.getString(cursor.getColumnIndex("data")));
                checkInOut.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                checkInOut.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                checkInOut.setTipoCheckinOut(cursor.getInt(cursor.getColumnIndex("tipo")));
                checkInOut.setNivelBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                checkInOut.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                checkInOut.setDesJustificativa(cursor.getString(cursor.getColumnIndex("desJustificativa")));
                lCheckInOut.add(checkInOut);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lCheckInOut;
    }

    /**
     * Collects the form headers filled in by one person that still have flEnviado = 0. This
     * differs from selectF, which filters by survey and status 2. The answers are attached through
     * selectFR, keyed by each header id. codPesquisa and codSku are not selected here, so those
     * model fields stay at their defaults.
     */
    public ArrayList<FormularioColetaCabecalho> selectFMinhaEquipe(Integer codPessoa) throws Exception {

        ArrayList<FormularioColetaCabecalho> lFormularioColetaCabecalho = new ArrayList<FormularioColetaCabecalho>();

        Cursor cursor = null;

        String sql = "SELECT " +
                " c.id, c.codPessoa, c.codFormulario " +

                "FROM TB_Formulario_Coleta_Cabecalho c WHERE " +
                "     c.codPessoa IN (?) " +
                "     AND c.flEnviado = 0 ";

        cursor = executaQuery(sql, codPessoa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioColetaCabecalho formularioColetaCabecalho = new FormularioColetaCabecalho();
                formularioColetaCabecalho.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                formularioColetaCabecalho.setCodFormulario(cursor.getInt(cursor.getColumnIndex("codFormulario")));
                formularioColetaCabecalho.setmLFormularioColetaResposta(selectFR(cursor.getInt(cursor.getColumnIndex("id"))));
                lFormularioColetaCabecalho.add(formularioColetaCabecalho);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lFormularioColetaCabecalho;
    }

    /**
     * Runs the same query and photo-name mapping as selectFR for one header id. A desResposta that
     * contains .jpg or .png is replaced by the Util.retonarNomeFoto result, and any other answer
     * is kept as read.
     */
    public ArrayList<FormularioColetaResposta> selectFRMinhaEquipe(Integer idCabecalho) throws Exception {

        ArrayList<FormularioColetaResposta> lFormularioColetaResposta = new ArrayList<FormularioColetaResposta>();

        Cursor cursor = null;

        String sql = "SELECT " +
                " r.codPergunta, ifnull(r.codAlternativa,0) as codAlternativa, ifnull(r.desResposta, '') as desResposta, "+
                "CASE WHEN r.desResposta like '%.jpg%' OR r.desResposta like '%.png%' THEN 1 ELSE 0 END AS flFoto " +

                "FROM TB_Formulario_Coleta_Respostas r WHERE " +
                "     r.idCabecalho IN (?) ";

        cursor = executaQuery(sql, idCabecalho);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FormularioColetaResposta formularioColetaResposta = new FormularioColetaResposta();
                formularioColetaResposta.setCodPergunta(cursor.getInt(cursor.getColumnIndex("codPergunta")));
                formularioColetaResposta.setCodAlternativa(cursor.getInt(cursor.getColumnIndex("codAlternativa")));
                formularioColetaResposta.setDesResposta(cursor.getString(cursor.getColumnIndex("desResposta")));
                if(cursor.getInt(cursor.getColumnIndex("flFoto")) == 1) {
                    formularioColetaResposta.setDesResposta(Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("desResposta"))));
                } else {
                    formularioColetaResposta.setDesResposta(cursor.getString(cursor.getColumnIndex("desResposta")));
                }
                lFormularioColetaResposta.add(formularioColetaResposta);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lFormularioColetaResposta;
    }
}
