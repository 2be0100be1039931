/*
 * Stores and reads the SKUs recorded against an infomerchan collection in
 * Tb_Coleta_Infomerchan_sku through the inherited executaNoQuery and executaQuery, binding values
 * to the ? placeholders in order. insert adds one row, and delete removes rows by
 * codPesquisaInfomerchan and codSku. listaSkus finds the rows through their parent
 * Tb_Coleta_infomerchan record and attaches each product's description from Tb_Produto. Every
 * method rebuilds the shared sbQuery before use.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchanSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaInfomerchanSkuDAOHelper extends DAOHelper {
    private StringBuilder sbQuery;
    private ColetaInfomerchanSku mColetaInfomerchanSku;

    public ColetaInfomerchanSkuDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(ColetaInfomerchanSku mColetaInfomerchanSku) throws Exception {
        sbQuery = new StringBuilder();
        // Values bind in the order codPesquisa, codPesquisaInfomerchan, codSku; unlike the
        // material table, no quantity is stored.
        sbQuery.append("INSERT INTO Tb_Coleta_Infomerchan_sku (codPesquisa, codPesquisaInfomerchan, codSku) VALUES(?,?,?)");

        executaNoQuery(sbQuery.toString(),
                mColetaInfomerchanSku.getCodPesquisa(),
                mColetaInfomerchanSku.getCodPesquisaInfomerchan(),
                mColetaInfomerchanSku.getCodSku());
    }

    public void delete(ColetaInfomerchanSku mColetaInfomerchanSku) throws Exception {

        sbQuery = new StringBuilder();
        // Matches on codPesquisaInfomerchan and codSku only, so codPesquisa does not affect which
        // rows are removed.
        sbQuery.append("DELETE FROM Tb_Coleta_Infomerchan_sku WHERE codPesquisaInfomerchan = ? and codSku =? ");

        executaNoQuery(sbQuery.toString(), mColetaInfomerchanSku.getCodPesquisaInfomerchan(), mColetaInfomerchanSku.getCodSku());
        // Reached only after a delete that did not throw; the SQL and both parameters are joined
        // with "-".
        Log.i("query", sbQuery.toString() + "-" + mColetaInfomerchanSku.getCodPesquisaInfomerchan() + "-" + mColetaInfomerchanSku.getCodSku());
    }

    public ArrayList<ColetaInfomerchanSku> listaSkus(Integer codPesquisa, Integer codInfomerchan) {
        sbQuery = new StringBuilder();
        // There is no DISTINCT here, so each Tb_Produto row sharing a codSku produces its own list
        // element.
        sbQuery.append("SELECT cs.id,cs.codPesquisaInfomerchan, cs.codSku, p.desSku ");
        sbQuery.append(" FROM Tb_Coleta_Infomerchan_sku cs  ");
        // The parent is linked through i.id, and the codPesquisa and codInfomerchan filter applies
        // to that parent row, not to the SKU row's own codPesquisa.
        sbQuery.append(" inner join Tb_Coleta_infomerchan i on i.id = codPesquisaInfomerchan  ");
        sbQuery.append(" inner join Tb_Produto p on p.codSku = cs.codSku  ");
        sbQuery.append(" where i.codPesquisa = ? and i.codInfomerchan = ?  ");

        ArrayList<ColetaInfomerchanSku> lista = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), codPesquisa, codInfomerchan);

        // A null or empty cursor gives an empty list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mColetaInfomerchanSku = new ColetaInfomerchanSku();
                // Only id, codSku and codPesquisaInfomerchan are set, and the attached Produto
                // holds only desSku.
                mColetaInfomerchanSku.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mColetaInfomerchanSku.setCodSku(cursor.getInt(cursor.getColumnIndex("codSku")));
                mColetaInfomerchanSku.setCodPesquisaInfomerchan(cursor.getInt(cursor.getColumnIndex("codPesquisaInfomerchan")));

                Produto mProduto = new Produto();
                mProduto.setDesSku(cursor.getString(cursor.getColumnIndex("desSku")));
                mColetaInfomerchanSku.setProduto(mProduto);
                lista.add(mColetaInfomerchanSku);

            } while (cursor.moveToNext());
        }
        // Closed on every path before returning.
        if (cursor != null) {
            cursor.close();
        }
        return lista;
    }
}
