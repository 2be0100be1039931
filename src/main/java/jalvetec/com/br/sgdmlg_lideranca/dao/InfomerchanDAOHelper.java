/*
 * Stores and reads in-store merchandising records in TB_Infomerchan, one row per pairing of an
 * item with a material and a store, and assembles them for a survey. inserir writes a downloaded
 * list row by row while reporting progress. selListaInfomerchan returns one entry per item of a
 * store, each with its collection for the given survey and, through one listVinculo query per row,
 * its linked SKUs. selListaMateriais lists the materials of a single item. Every method rebuilds
 * the shared sbQuery field before running its SQL through the inherited executaQuery or
 * executaNoQuery.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoInfomerchanSku;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class InfomerchanDAOHelper extends DAOHelper {
    /**
     * Rebuilt at the start of every method. listVinculo replaces it while selListaInfomerchan is
     * still walking its cursor; this does no harm only because the outer SQL was already turned
     * into a string and sent before the loop starts.
     */
    private StringBuilder sbQuery;
    private Infomerchan mInfomerchan;

    public InfomerchanDAOHelper(SQLiteDatabase sqLiteDatabase) throws Exception {
        super(sqLiteDatabase);
    }

    public void insert(Infomerchan infomerchan) throws Exception {
        sbQuery = new StringBuilder();
        // The five placeholders bind, in order, to the five getter values passed below, so a new
        // column means changing both lists at the same position.
        sbQuery.append("INSERT INTO TB_Infomerchan (codInfomerchan, desInfomerchan, codMaterial, desMaterial, codLoja) VALUES(?,?,?,?,?)");
        executaNoQuery(sbQuery.toString(),
                infomerchan.getCodInfomerchan(),
                infomerchan.getDesinfoMerchan(),
                infomerchan.getCodMaterial(),
                infomerchan.getDesMaterial(),
                infomerchan.getCodLoja()
        );
    }

    /**
     * Sets the progress total to the list size, then reports the one-based position after each
     * insert, so a 5-item list shows 1 through 5 of 5. An empty list only sets the total. An
     * exception from insert ends the loop, and rows already written stay.
     */
    public void inserir(List<Infomerchan> lst, Context pContext) throws Exception {
        Util.manipulaLoading(pContext, lst.size(), "", 3);
        for (int i = 0; i < lst.size(); i++) {
            insert(lst.get(i));
            // The resource text has its "_TIPO" marker replaced by the list name and is then
            // formatted with the one-based position and the list size. This call passes 0 as its
            // number and the next one passes an empty text, so each call carries one value.
            Util.manipulaLoading(pContext, 0, String.format(pContext.getResources().getString(R.string.manipulacao).replace("_TIPO", "Lista de Infomerchan"), i + 1, lst.size()), 1);
            Util.manipulaLoading(pContext, i + 1, "", 2);
        }
    }


    public ArrayList<Infomerchan> selListaInfomerchan(Integer codPesquisa, Integer codLoja) throws Exception {
        sbQuery = new StringBuilder();
        // distinct collapses rows that repeat the same selected values: an item stored with three
        // materials and the same description gives one result instead of three. The survey filter
        // sits in the join condition rather than in where, so items with no collection for that
        // survey still come back, with null collection columns and status 0. Status is 2 only when
        // a collection exists for the survey and has at least one material row and at least one
        // SKU row; a collection with materials but no SKUs gives 0.
        sbQuery.append("select distinct " +
                " i.codInfomerchan, " +
                " i.desInfomerchan," +
                "i.codLoja , " +
                " c.id ," +
                "c.fotoAntes, " +
                "c.fotoDepois ," +
                "c.codPesquisa, " +
                "c.observacao, " +
                " (select count(1) from tb_Coleta_infomerchan_material where codPesquisaInfomerchan = c.id ) > 0 as qtdMaterial," +
                " (select count(1) from tb_Coleta_infomerchan_sku where codPesquisaInfomerchan = c.id ) > 0 as qtdSku," +
                " case when c.codPesquisa is not null " +
                " and (select count(1) from tb_Coleta_infomerchan_material where codPesquisaInfomerchan = c.id ) > 0 " +
                " and (select count(1) from tb_Coleta_infomerchan_sku where codPesquisaInfomerchan = c.id ) > 0 " +
                " then 2 " +
                "else 0 end as status " +
                " from  TB_Infomerchan i " +
                " left join  TB_Coleta_Infomerchan c on c.codInfomerchan = i.codInfomerchan and codPesquisa = ? " +
                " where i.codloja = ? " +
                " ");

        ArrayList<Infomerchan> lstInfomerchan = new ArrayList<Infomerchan>();
        // Placeholders bind in text order: codPesquisa for the join condition, then codLoja for
        // the where clause.
        Cursor mCursor = executaQuery(sbQuery.toString(), codPesquisa, codLoja);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    Infomerchan inf = new Infomerchan();
                    inf.setCodLoja(mCursor.getInt(mCursor.getColumnIndex("codLoja")));
                    inf.setCodInfomerchan(mCursor.getInt(mCursor.getColumnIndex("codInfomerchan")));
                    inf.setDesinfoMerchan(mCursor.getString(mCursor.getColumnIndex("desInfomerchan")));

                    inf.setStatusColeta(mCursor.getInt(mCursor.getColumnIndex("status")));
                    ColetaInfomerchan col = new ColetaInfomerchan();
                    col.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    // The survey code comes from the argument rather than the cursor, so it is set
                    // even when the row has no collection.
                    col.setCodPesquisa(codPesquisa);
                    col.setCodInfomerchan(mCursor.getInt(mCursor.getColumnIndex("codInfomerchan")));
                    col.setFotoAntes(mCursor.getString(mCursor.getColumnIndex("fotoAntes")));
                    col.setFotoDepois(mCursor.getString(mCursor.getColumnIndex("fotoDepois")));
                    col.setObservacao(mCursor.getString(mCursor.getColumnIndex("observacao")));
                    inf.setColetaInfomerchan(col);

                    // Runs one more query per item, so a store with n items costs n+1 calls to
                    // executaQuery.
                    inf.setListaVinculoInfomerchanSku(listVinculo(mCursor.getInt(mCursor.getColumnIndex("codInfomerchan")), codLoja));
                    lstInfomerchan.add(inf);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return lstInfomerchan;
    }


    /**
     * Returns Infomerchan objects that carry only the material code and description, one per
     * distinct material of the item in the store. codLoja is bound before codInfomerchan to match
     * the placeholder order.
     */
    public ArrayList<Infomerchan> selListaMateriais(Integer codPesquisa, Integer codInfomerchan, Integer codLoja) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("select distinct " +
                " codMaterial, " +
                " desMaterial, " +
                "0 as qtd " +
                "from  TB_Infomerchan i " +
                " where codloja = ? " +
                "and codInfomerchan = ? ");

        ArrayList<Infomerchan> lstInfomerchan = new ArrayList<Infomerchan>();
        Cursor mCursor = executaQuery(sbQuery.toString(), codLoja, codInfomerchan);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    Infomerchan inf = new Infomerchan();
                    inf.setCodMaterial(mCursor.getInt(mCursor.getColumnIndex("codMaterial")));
                    inf.setDesMaterial(mCursor.getString(mCursor.getColumnIndex("desMaterial")));
                    lstInfomerchan.add(inf);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return lstInfomerchan;
    }


    /**
     * Lists the products linked to an item through Tb_Vinculo_Infomerchan. The inner join drops
     * links whose SKU has no row in TB_produto, and an item with no links gives an empty list.
     * Each result holds the link codes plus a Produto filled with the SKU's description, category
     * and subcategory.
     */
    public ArrayList<VinculoInfomerchanSku> listVinculo(Integer pCodInfomerchan, Integer pCodLoja) {
        sbQuery = new StringBuilder();
        sbQuery.append("select " +
                "p.codSku, " +
                "p.desSku, " +
                "p.codCategoria, " +
                "p.desCategoria, " +
                "p.codSubCategoria, " +
                "p.desSubCategoria, " +
                "v.codInfomerchan, " +
                "v.codLoja " +
                "from TB_produto p " +
                "inner join Tb_Vinculo_Infomerchan v on v.codSku = p.codSku " +
                "where v.codInfomerchan = ? " +
                " and codLoja = ?");

        ArrayList<VinculoInfomerchanSku> lstInfomerchan = new ArrayList<VinculoInfomerchanSku>();
        Cursor mCursor = executaQuery(sbQuery.toString(), pCodInfomerchan, pCodLoja);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    VinculoInfomerchanSku vinc = new VinculoInfomerchanSku();
                    vinc.setCodLoja(mCursor.getInt(mCursor.getColumnIndex("codLoja")));
                    vinc.setCodInfomerchan(mCursor.getInt(mCursor.getColumnIndex("codInfomerchan")));
                    vinc.setCodSku(mCursor.getInt(mCursor.getColumnIndex("codSku")));
                    Produto prod = new Produto();
                    prod.setDesSku(mCursor.getString(mCursor.getColumnIndex("desSku")));
                    prod.setCodCategoria(mCursor.getInt(mCursor.getColumnIndex("codCategoria")));
                    prod.setDesCategoria(mCursor.getString(mCursor.getColumnIndex("desCategoria")));
                    prod.setCodSubCategoria(mCursor.getInt(mCursor.getColumnIndex("codSubCategoria")));
                    prod.setDesSubCategoria(mCursor.getString(mCursor.getColumnIndex("desSubCategoria")));
                    vinc.setProduto(prod);
                    lstInfomerchan.add(vinc);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return lstInfomerchan;
    }

}
