/*
 * Writes products and their links to stores in bulk, and reads the products of one sales-info
 * collection. inserirProduto and inserirVinculo each walk their list, insert one row per item and
 * report progress through Util.manipulaLoading after each row. The two public selects share
 * selProdutosInfoVendas, which left-joins TB_Produto with the sold lines of one collection; they
 * differ only in the WHERE clause they pass. SQL is built in the shared sbQuery field with values
 * bound as parameters.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendasSKU;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoProduto;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Produtos (TB_Produto) e vínculos de produto com a loja (TB_Produto_Vinculo).
 */
public class ProdutoDAOHelper extends DAOHelper {

    /**
     * Query text shared by the methods; each one starts a new builder before appending, so nothing
     * from an earlier call is reused.
     */
    private StringBuilder sbQuery;

    public ProdutoDAOHelper(SQLiteDatabase pSQLiteDatabase) throws Exception {
        super(pSQLiteDatabase);
    }

    public void insert(Produto pProduto) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Produto (codMarca, desMarca, codCategoria, desCategoria, codSubCategoria, desSubCategoria, codSku, desSku, desSkuMobile, flConcorrente, " +
                "desSkuAno, desSkuPolegada, desSkuPotencia, desSkuSistema, desSkuTecnologia, flColetaInfovendas) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // The sixteen arguments follow the column list by position, so adding or moving a column
        // means changing the column list, the placeholder count and this argument order together.
        executaNoQuery(sbQuery.toString(), pProduto.getCodMarca(), pProduto.getDesMarca(), pProduto.getCodCategoria(), pProduto.getDesCategoria(),
                pProduto.getCodSubCategoria(), pProduto.getDesSubCategoria(), pProduto.getCodSku(), pProduto.getDesSku(), pProduto.getDesSkuMobile(),
                pProduto.getFlConcorrente(), pProduto.getDesSkuAno(), pProduto.getDesSkuPolegada(), pProduto.getDesSkuPotencia(),
                pProduto.getDesSkuSistema(), pProduto.getDesSkuTecnologia(), pProduto.getFlColetaInfovendas());
    }

    public void inserirProduto(ArrayList<Produto> pProduto, Context context) throws Exception {
        Util.manipulaLoading(context, pProduto.size(), "", 3);
        for (int i = 0; i < pProduto.size(); i++) {
            insert(pProduto.get(i));
            // The progress text is the manipulacao resource with _TIPO replaced by Produto,
            // formatted with the one-based position and the total; the next call then passes the
            // count of rows done.
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Produto"), i + 1, pProduto.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    public void insertVinculo(VinculoProduto pVinculoProduto) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("INSERT INTO TB_Produto_Vinculo (codSku, codLoja, flColetaRegular, flPresenca, flPreco, flFrentes, flEstoque, flVendas, precoMinimo, precoMaximo) VALUES(?,?,?,?,?,?,?,?,?,?)");
        // Ten columns, ten placeholders and ten arguments, matched by position.
        executaNoQuery(sbQuery.toString(), pVinculoProduto.getCodSku(), pVinculoProduto.getCodLoja(), pVinculoProduto.getFlColetaRegular(),
                pVinculoProduto.getFlPresenca(), pVinculoProduto.getFlPreco(), pVinculoProduto.getFlFrentes(), pVinculoProduto.getFlEstoque(),
                pVinculoProduto.getFlVendas(), pVinculoProduto.getPrecoMinimo(), pVinculoProduto.getPrecoMaximo());
    }

    public void inserirVinculo(ArrayList<VinculoProduto> pVinculoProduto, Context context) throws Exception {
        Util.manipulaLoading(context, pVinculoProduto.size(), "", 3);
        for (int i = 0; i < pVinculoProduto.size(); i++) {
            insertVinculo(pVinculoProduto.get(i));
            Util.manipulaLoading(context, 0, String.format(context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Vinculo Produto"), i + 1, pVinculoProduto.size()), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    /**
     * Produtos de info vendas (flColetaInfovendas = 1) com o que foi vendido na NF; id -1 e status 0
     * para os que a NF ainda não tem.
     */
    public ArrayList<Produto> selProdutosInfoVendasSku(Integer pIdColetaInfoVendas) throws Exception {
        // Every product flagged for info vendas is listed, sold or not, because this filter tests
        // only p columns and the left join keeps products with no sold line.
        return selProdutosInfoVendas(pIdColetaInfoVendas, "WHERE p.flColetaInfovendas = 1 ");
    }

    /**
     * Só os produtos vendidos na NF.
     */
    public ArrayList<Produto> selProdutosInfoVendasSkuVendidos(Integer pIdColetaInfoVendas) throws Exception {
        // Testing s.id keeps only products that have a line in this collection, so the left join
        // acts like an inner join here.
        return selProdutosInfoVendas(pIdColetaInfoVendas, "WHERE s.id IS NOT NULL ");
    }

    private ArrayList<Produto> selProdutosInfoVendas(Integer pIdColetaInfoVendas, String pWhere) throws Exception {
        sbQuery = new StringBuilder();
        // Atributos nulos viram "N/A", que a lista omite
        sbQuery.append("select distinct p.codSku, p.desSkuMobile, ifnull(p.desSkuAno, 'N/A') as desSkuAno, ifnull(p.desSkuPolegada, 'N/A') as desSkuPolegada, " +
                "ifnull(p.desSkuPotencia, 'N/A') as desSkuPotencia, ifnull(p.desSkuSistema, 'N/A') as desSkuSistema, ifnull(p.desSkuTecnologia, 'N/A') as desSkuTecnologia, " +
                "ifnull(s.id, -1) as id, s.qtdVendida, s.vlrPrecoUnitario, (CASE WHEN s.id IS NULL THEN 0 ELSE 2 END) as status " +
                "from TB_Produto p left join TB_Coleta_InfoVendas_SKU s on s.codSku = p.codSku and s.idColetaInfoVendas = ? ");
        // pWhere is appended as given and must end with a space, because order by follows right
        // after it; both callers pass one.
        sbQuery.append(pWhere);
        sbQuery.append("order by p.desSkuMobile");

        ArrayList<Produto> lstProdutos = new ArrayList<Produto>();

        // Only the one parameter in the join is bound, so pWhere must carry no placeholders of its
        // own.
        Cursor cursor = executaQuery(sbQuery.toString(), pIdColetaInfoVendas);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Produto produto = new Produto();
                produto.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
                produto.setDesSkuMobile(cursor.getString(cursor.getColumnIndex("desSkuMobile")));
                produto.setDesSkuAno(cursor.getString(cursor.getColumnIndex("desSkuAno")));
                produto.setDesSkuPolegada(cursor.getString(cursor.getColumnIndex("desSkuPolegada")));
                produto.setDesSkuPotencia(cursor.getString(cursor.getColumnIndex("desSkuPotencia")));
                produto.setDesSkuSistema(cursor.getString(cursor.getColumnIndex("desSkuSistema")));
                produto.setDesSkuTecnologia(cursor.getString(cursor.getColumnIndex("desSkuTecnologia")));

                // Each product gets a ColetaInfoVendasSKU even when it is unsold, so callers can
                // check its id or status instead of testing for null.
                ColetaInfoVendasSKU coletaInfoVendasSKU = new ColetaInfoVendasSKU();
                coletaInfoVendasSKU.setId(cursor.getInt(cursor.getColumnIndex("id")));
                coletaInfoVendasSKU.setQtdVendida(cursor.getInt(cursor.getColumnIndex("qtdVendida")));
                coletaInfoVendasSKU.setVlrPrecoUnitario(cursor.getString(cursor.getColumnIndex("vlrPrecoUnitario")));
                coletaInfoVendasSKU.setFlStatus(cursor.getInt(cursor.getColumnIndex("status")));
                produto.setColetaInfoVendasSKU(coletaInfoVendasSKU);

                lstProdutos.add(produto);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return lstProdutos;
    }
}
