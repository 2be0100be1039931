/*
 * Records per-product collection data for a survey in TB_Coleta_Produto and reports collection
 * progress at four narrowing levels: category, subcategory, brand and SKU. Each level starts from
 * TB_Produto rows joined to TB_Produto_Vinculo rows for the given store with flColetaRegular = 1.
 * It compares how many such rows exist with how many collection rows the survey has, and maps the
 * result into Produto objects that carry a ColetaProduto status. The select methods take the codes
 * from the previous level as filters, so a caller drills down by passing codes from an earlier
 * result. Queries run through the inherited executaQuery and executaNoQuery, while insert calls
 * the database handle directly.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoProduto;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaProdutoDAOHelper extends DAOHelper {

    /**
     * Reassigned to a new Produto for every cursor row, so each list entry is a separate object;
     * it keeps nothing useful between calls.
     */
    private Produto mProduto;
    /**
     * Rebuilt at the start of every method, so no SQL text carries over from an earlier call.
     */
    private StringBuilder sbQuery;
    /**
     * Kept alongside the handle passed to the superclass so that insert can call
     * SQLiteDatabase.insert directly.
     */
    private SQLiteDatabase db = null;

    public ColetaProdutoDAOHelper(SQLiteDatabase database) throws Exception {
        super(database);
        this.db = database;
    }


    /**
     * Returns the new row id as reported by SQLiteDatabase.insert, which gives -1 on failure
     * instead of throwing. The id column is not set here, so the table assigns it; delete later
     * matches on that id.
     */
    public Long insert(ColetaProduto coletaProduto) throws Exception {

        sbQuery = new StringBuilder();

        // For db.insert the builder holds only the table name, not a SQL statement.
        sbQuery.append("TB_Coleta_Produto");

        ContentValues values = new ContentValues();
        values.put("codPesquisa", coletaProduto.getCodPesquisa());
        values.put("codMarca", coletaProduto.getCodMarca());
        values.put("codCategoria", coletaProduto.getCodCategoria());
        values.put("codSubCategoria", coletaProduto.getCodSubCategoria());
        values.put("codSku", coletaProduto.getCodSku());
        values.put("flPresente", coletaProduto.getFlPresente());
        values.put("preco", coletaProduto.getPreco());
        values.put("frentes", coletaProduto.getFrentes());
        values.put("estoque", coletaProduto.getEstoque());
        values.put("vendas", coletaProduto.getVendas());
        values.put("flEnviado", coletaProduto.getFlEnviado());

        return db.insert(sbQuery.toString(), null, values);

    }

    /**
     * Removes only the row whose id equals coletaProduto.getId(); the other fields of the argument
     * play no part.
     */
    public void delete(ColetaProduto coletaProduto) throws Exception {

        sbQuery = new StringBuilder();

        sbQuery.append("DELETE FROM TB_Coleta_Produto WHERE id = ? ");

        this.executaNoQuery(sbQuery.toString(), coletaProduto.getId());

    }

    /**
     * Returns one entry per category among the store's regular-collection products. The status
     * compares qtd, the joined product and link rows in the category, with qtdColetado, the
     * collection rows for that category and survey. Status 0 means nothing collected, 1 means some
     * but fewer than qtd, and 2 means at least qtd. For example, with qtd 5 the status is 0 for 0
     * collected, 1 for 3, and 2 for 5 or more.
     */
    public ArrayList<Produto> selectCategoria(Integer codLoja, Integer codPesquisa) throws Exception {

        sbQuery = new StringBuilder();

        ArrayList<Produto> lstProduto = new ArrayList<>();

        sbQuery.append("SELECT distinct codCategoria, desCategoria, CASE WHEN x.qtdColetado = 0 then 0 WHEN x.qtdColetado > 0 AND x.qtdColetado < x.qtd then 1 ELSE 2 END as status FROM ");
        sbQuery.append("( SELECT  ");
        sbQuery.append(" distinct p.codCategoria, p.desCategoria,  ");
        sbQuery.append(" COUNT(1) as qtd,  ");
        // Placeholders bind by their order in the final text. This subquery's survey code comes
        // before the store code in the join, so executaQuery receives codPesquisa and then
        // codLoja. A single value in IN (?) acts as equality.
        sbQuery.append(" (SELECT count(1) FROM TB_Coleta_Produto pvc WHERE pvc.codCategoria = p.codCategoria AND pvc.codPesquisa in (?)) as qtdColetado");
        sbQuery.append(" FROM TB_Produto p");
        sbQuery.append(" INNER JOIN TB_Produto_Vinculo pv on pv.codSku = p.codSku and pv.codLoja in (?) AND pv.flColetaRegular = 1");
        sbQuery.append(" GROUP BY p.codCategoria, p.desCategoria )x");

        Cursor c = this.executaQuery(sbQuery.toString(), codPesquisa, codLoja);

        // A null cursor, or one with no rows, leaves the list empty.
        if (c != null && c.moveToFirst()) {
            do {

                mProduto = new Produto();

                mProduto.setCodCategoria(c.getInt(c.getColumnIndex("codCategoria")));
                mProduto.setDesCategoria(c.getString(c.getColumnIndex("desCategoria")));

                ColetaProduto coletaProduto = new ColetaProduto();
                coletaProduto.setStatus(c.getInt(c.getColumnIndex("status")));

                mProduto.setColetaProduto(coletaProduto);

                lstProduto.add(mProduto);

            } while (c.moveToNext());
        }

        c.close();

        return lstProduto;

    }

    /**
     * Uses the same 0/1/2 progress rule as selectCategoria, narrowed to one category and grouped
     * by subcategory. A collection row counts only when both its category and its subcategory
     * match.
     */
    public ArrayList<Produto> selectSubCategoria(Integer codLoja, Integer codPesquisa, Integer codCategoria) throws Exception {

        sbQuery = new StringBuilder();

        ArrayList<Produto> lstProduto = new ArrayList<>();

        sbQuery.append("SELECT DISTINCT codCategoria, desCategoria, codSubCategoria, desSubCategoria, CASE WHEN x.qtdColetado = 0 then 0 WHEN x.qtdColetado > 0 AND x.qtdColetado < x.qtd then 1 ELSE 2 END as status FROM ");
        sbQuery.append("( SELECT  ");
        sbQuery.append(" p.codCategoria, p.desCategoria, p.codSubCategoria, p.desSubCategoria,  ");
        sbQuery.append(" COUNT(1) as qtd,  ");
        sbQuery.append(" (SELECT count(1) FROM TB_Coleta_Produto pvc WHERE pvc.codCategoria = p.codCategoria AND pvc.codSubCategoria = p.codSubCategoria AND pvc.codPesquisa in (?)) as qtdColetado");
        sbQuery.append(" FROM TB_Produto p");
        sbQuery.append(" INNER JOIN TB_Produto_Vinculo pv on pv.codSku = p.codSku and pv.codLoja in (?) AND pv.flColetaRegular = 1");
        sbQuery.append(" WHERE p.codCategoria in (?)");
        sbQuery.append(" GROUP BY p.codCategoria, p.desCategoria, p.codSubCategoria, p.desSubCategoria )x");

        // Argument order follows the placeholders: the survey in the count subquery, the store in
        // the join, then the category in WHERE.
        Cursor c = this.executaQuery(sbQuery.toString(), codPesquisa, codLoja, codCategoria);

        if (c != null && c.moveToFirst()) {
            do {

                mProduto = new Produto();

                mProduto.setCodCategoria(c.getInt(c.getColumnIndex("codCategoria")));
                mProduto.setDesCategoria(c.getString(c.getColumnIndex("desCategoria")));
                mProduto.setCodSubCategoria(c.getInt(c.getColumnIndex("codSubCategoria")));
                mProduto.setDesSubCategoria(c.getString(c.getColumnIndex("desSubCategoria")));

                ColetaProduto coletaProduto = new ColetaProduto();
                coletaProduto.setStatus(c.getInt(c.getColumnIndex("status")));

                mProduto.setColetaProduto(coletaProduto);

                lstProduto.add(mProduto);

            } while (c.moveToNext());
        }

        c.close();

        return lstProduto;

    }

    /**
     * Applies the same progress rule one level further down, giving one entry per brand within the
     * given category and subcategory. A collection row counts toward a brand only when its brand,
     * category and subcategory all match.
     */
    public ArrayList<Produto> selectMarca(Integer codLoja, Integer codPesquisa, Integer codCategoria, Integer codSubCategoria) throws Exception {

        sbQuery = new StringBuilder();

        ArrayList<Produto> lstProduto = new ArrayList<>();

        sbQuery.append("SELECT distinct codMarca, desMarca, codCategoria, desCategoria, codSubCategoria, desSubCategoria, CASE WHEN x.qtdColetado = 0 then 0 WHEN x.qtdColetado > 0 AND x.qtdColetado < x.qtd then 1 ELSE 2 END as status FROM ");
        sbQuery.append("( SELECT   ");
        sbQuery.append(" p.codMarca, p.desMarca, p.codCategoria, p.desCategoria, p.codSubCategoria, p.desSubCategoria,   ");
        sbQuery.append(" COUNT(1) as qtd,   ");
        sbQuery.append(" (SELECT count(1) FROM TB_Coleta_Produto pvc WHERE pvc.codMarca = p.codMarca AND pvc.codCategoria = p.codCategoria AND pvc.codSubCategoria = p.codSubCategoria AND pvc.codPesquisa in (?)) as qtdColetado");
        sbQuery.append(" FROM TB_Produto p");
        sbQuery.append(" INNER JOIN TB_Produto_Vinculo pv on pv.codSku = p.codSku AND pv.codLoja in (?) AND pv.flColetaRegular = 1");
        sbQuery.append(" WHERE p.codCategoria in (?) AND p.codSubCategoria in (?)");
        sbQuery.append(" GROUP BY p.codMarca, p.desMarca, p.codCategoria, p.desCategoria, p.codSubCategoria, p.desSubCategoria )x");

        // Bound in placeholder order: survey, store, category, subcategory.
        Cursor c = this.executaQuery(sbQuery.toString(), codPesquisa, codLoja, codCategoria, codSubCategoria);

        if (c != null && c.moveToFirst()) {
            do {

                mProduto = new Produto();

                mProduto.setCodMarca(c.getInt(c.getColumnIndex("codMarca")));
                mProduto.setDesMarca(c.getString(c.getColumnIndex("desMarca")));
                mProduto.setCodCategoria(c.getInt(c.getColumnIndex("codCategoria")));
                mProduto.setDesCategoria(c.getString(c.getColumnIndex("desCategoria")));
                mProduto.setCodSubCategoria(c.getInt(c.getColumnIndex("codSubCategoria")));
                mProduto.setDesSubCategoria(c.getString(c.getColumnIndex("desSubCategoria")));

                ColetaProduto coletaProduto = new ColetaProduto();
                coletaProduto.setStatus(c.getInt(c.getColumnIndex("status")));

                mProduto.setColetaProduto(coletaProduto);

                lstProduto.add(mProduto);

            } while (c.moveToNext());
        }

        c.close();

        return lstProduto;

    }

    /**
     * Returns one entry per linked SKU for the given brand, category and subcategory. The link's
     * field flags and price limits go into a VinculoProduto, and any existing collection row for
     * the survey goes into a ColetaProduto. Unlike the coarser levels, the status here is only 0
     * or 2: 2 when a collection row matched and 0 when none did.
     */
    public ArrayList<Produto> selectSku(Integer codLoja, Integer codPesquisa, Integer codMarca, Integer codCategoria, Integer codSubCategoria) throws Exception {

        sbQuery = new StringBuilder();

        ArrayList<Produto> lstProduto = new ArrayList<>();

        // ifnull turns the columns of an unmatched collection row into empty strings. The status
        // tests that row's codPesquisa: a SKU with no collection row for this survey gives
        // ifnull(NULL, 0) = 0 and therefore status 0.
        sbQuery.append("SELECT DISTINCT codMarca, desMarca, codCategoria, desCategoria, codSubCategoria, desSubCategoria, codSku, desSku, flConcorrente, flPresenca, flPreco, flFrentes, flEstoque, flVendas, precoMinimo, precoMaximo, ifnull(id,'') as id, ifnull(codPesquisa,'') as codPesquisa, ifnull(codMarcaC,'') as codMarcaC, ifnull(codCategoriaC,'') as codCategoriaC, ifnull(codSubCategoriaC,'') as codSubCategoriaC, ifnull(codSkuC,'') as codSkuC, ifnull(flPresente,'') as flPresente, ifnull(preco,'') as preco, ifnull(frentes,'') as frentes, ifnull(estoque,'') as estoque, ifnull(vendas,'') as vendas, ifnull(flEnviado,'') as flEnviado, CASE WHEN ifnull(codPesquisa, 0) = 0 THEN 0 ELSE 2 END as status FROM");
        sbQuery.append(" ( SELECT ");
        sbQuery.append("  distinct ");
        sbQuery.append("  p.codMarca, p.desMarca, p.codCategoria, p.desCategoria, p.codSubCategoria, p.desSubCategoria, p.codSku, p.desSkuMobile as desSku, p.flConcorrente, pv.flPresenca, pv.flPreco, pv.flFrentes, pv.flEstoque, pv.flVendas, ifnull(precoMinimo,'') as precoMinimo, ifnull(precoMaximo,'') as precoMaximo,");
        sbQuery.append("   cp.codMarca as codMarcaC, cp.codCategoria as codCategoriaC, cp.codSubCategoria as codSubCategoriaC, cp.codSKu as codSkuC, cp.flPresente, cp.preco, cp.estoque, cp.vendas, cp.flEnviado, ");
        sbQuery.append("  cp.id, cp.codPesquisa, cp.codMarca as codMarcaC, cp.codCategoria as codCategoriaC, cp.codSubCategoria as codSubCategoriaC, cp.codSKu as codSkuC, cp.flPresente, cp.preco, cp.frentes, cp.estoque, cp.vendas, cp.flEnviado");
        sbQuery.append(" FROM TB_Produto p");
        sbQuery.append(" INNER JOIN TB_Produto_Vinculo pv on pv.codSku = p.codSku AND pv.codLoja in (?) AND pv.flColetaRegular = 1");
        // The LEFT JOIN keeps SKUs that have no collection row yet. Here the store placeholder
        // comes before the survey placeholder, the reverse of the other selects, so executaQuery
        // receives codLoja first.
        sbQuery.append(" LEFT JOIN TB_Coleta_Produto cp on cp.codMarca = p.codMarca AND cp.codCategoria = p.codCategoria AND cp.codSubCategoria = p.codSubCategoria AND cp.codSku = p.codSku AND cp.codPesquisa in (?)");
        sbQuery.append(" WHERE p.codMarca in (?) AND p.codCategoria in (?) and p.codSubCategoria in (?) )x");

        Cursor c = this.executaQuery(sbQuery.toString(), codLoja, codPesquisa, codMarca, codCategoria, codSubCategoria);

        if (c != null && c.moveToFirst()) {
            do {

                mProduto = new Produto();

                mProduto.setCodMarca(c.getInt(c.getColumnIndex("codMarca")));
                mProduto.setDesMarca(c.getString(c.getColumnIndex("desMarca")));
                mProduto.setCodCategoria(c.getInt(c.getColumnIndex("codCategoria")));
                mProduto.setDesCategoria(c.getString(c.getColumnIndex("desCategoria")));
                mProduto.setCodSubCategoria(c.getInt(c.getColumnIndex("codSubCategoria")));
                mProduto.setDesSubCategoria(c.getString(c.getColumnIndex("desSubCategoria")));
                mProduto.setCodSku(c.getInt(c.getColumnIndex("codSku")));
                mProduto.setDesSku(c.getString(c.getColumnIndex("desSku")));
                mProduto.setFlConcorrente(c.getInt(c.getColumnIndex("flConcorrente")));

                VinculoProduto vinculoProduto = new VinculoProduto();
                vinculoProduto.setFlPresenca(c.getInt(c.getColumnIndex("flPresenca")));
                vinculoProduto.setFlPreco(c.getInt(c.getColumnIndex("flPreco")));
                vinculoProduto.setFlFrentes(c.getInt(c.getColumnIndex("flFrentes")));
                vinculoProduto.setFlEstoque(c.getInt(c.getColumnIndex("flEstoque")));
                vinculoProduto.setFlVendas(c.getInt(c.getColumnIndex("flVendas")));
                vinculoProduto.setPrecoMinimo(c.getString(c.getColumnIndex("precoMinimo")));
                vinculoProduto.setPrecoMaximo(c.getString(c.getColumnIndex("precoMaximo")));

                mProduto.setVinculoProduto(vinculoProduto);

                ColetaProduto coletaProduto = new ColetaProduto();
                // The codes come from the C-suffixed aliases, which belong to the collection row
                // and are empty when none matched. The unsuffixed columns read above belong to the
                // product itself.
                coletaProduto.setId(c.getInt(c.getColumnIndex("id")));
                coletaProduto.setCodPesquisa(c.getInt(c.getColumnIndex("codPesquisa")));
                coletaProduto.setCodMarca(c.getInt(c.getColumnIndex("codMarcaC")));
                coletaProduto.setCodCategoria(c.getInt(c.getColumnIndex("codCategoriaC")));
                coletaProduto.setCodSubCategoria(c.getInt(c.getColumnIndex("codSubCategoriaC")));
                coletaProduto.setCodSku(c.getInt(c.getColumnIndex("codSkuC")));
                coletaProduto.setFlPresente(c.getInt(c.getColumnIndex("flPresente")));
                coletaProduto.setPreco(c.getString(c.getColumnIndex("preco")));
                coletaProduto.setFrentes(c.getInt(c.getColumnIndex("frentes")));
                coletaProduto.setEstoque(c.getInt(c.getColumnIndex("estoque")));
                coletaProduto.setVendas(c.getInt(c.getColumnIndex("vendas")));
                coletaProduto.setFlEnviado(c.getInt(c.getColumnIndex("flEnviado")));
                coletaProduto.setStatus(c.getInt(c.getColumnIndex("status")));

                mProduto.setColetaProduto(coletaProduto);

                lstProduto.add(mProduto);

            } while (c.moveToNext());
        }

        c.close();

        return lstProduto;

    }


    /**
     * Groups the store's regular-collection products by category and marks a group 1 when its
     * collection rows for the survey reach its count, otherwise 0. Returns true when at least one
     * category is marked 1, and false when none is or the query yields no rows. For example,
     * counts 4 and 6 with 4 and 2 collected give rows 1 and 0, so the result is true.
     */
    public boolean validaPreenchimento(Integer codPesquisa, Integer codLoja) throws Exception {

        sbQuery = new StringBuilder();

        sbQuery.append("SELECT distinct ");
        sbQuery.append("  CASE WHEN x.qtdColetado >= x.qtd then 1 ELSE 0 END as status ");
        sbQuery.append("  FROM ( ");
        sbQuery.append("  SELECT ");
        sbQuery.append("    COUNT(1) as qtd, ");
        sbQuery.append("    (SELECT count(1) FROM TB_Coleta_Produto pvc WHERE pvc.codCategoria = p.codCategoria AND pvc.codPesquisa in (?)) as qtdColetado ");
        sbQuery.append("  FROM TB_Produto p ");
        sbQuery.append("  INNER JOIN TB_Produto_Vinculo pv on pv.codSku = p.codSku and pv.codLoja in (?) AND flColetaRegular = 1 ");
        sbQuery.append("  GROUP BY p.codCategoria, p.desCategoria )x");

        // Bound as survey then store, matching the subquery placeholder that comes before the join
        // placeholder.
        Cursor c = this.executaQuery(sbQuery.toString(), codPesquisa, codLoja);

        boolean preenchido = false;

        if (c != null && c.moveToFirst()) {
            do {

                // DISTINCT leaves at most one row per status value, so the loop only checks
                // whether a 1 is present.
                if (c.getInt(c.getColumnIndex("status")) == 1)
                    preenchido = true;

            } while (c.moveToNext());
        }

        c.close();

        return preenchido;

    }


}
