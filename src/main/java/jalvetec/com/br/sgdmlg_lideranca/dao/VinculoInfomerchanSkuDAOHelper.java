/*
 * Writes store, Infomerchan and SKU link rows to Tb_Vinculo_Infomerchan, one at a time through
 * insert or as a list through inserir, which calls insert for each item. The class only writes and
 * has no read methods.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoInfomerchanSku;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class VinculoInfomerchanSkuDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    private VinculoInfomerchanSku mVinculoInfomerchanSku;

    public VinculoInfomerchanSkuDAOHelper(SQLiteDatabase pSQLiteDatabase) throws Exception{
        super(pSQLiteDatabase);
    }

    public void insert(VinculoInfomerchanSku pVinculoInfomerchanSku) throws Exception{
        sbQuery = new StringBuilder();
        // The three values bind to the placeholders in the order codLoja, codInfomerchan, codSku.
        sbQuery.append("INSERT INTO Tb_Vinculo_Infomerchan (codLoja, codInfomerchan, codSku) VALUES(?,?,?)");
        executaNoQuery(sbQuery.toString(), pVinculoInfomerchanSku.getCodLoja(), pVinculoInfomerchanSku.getCodInfomerchan(), pVinculoInfomerchanSku.getCodSku());
    }

    /**
     * Reports progress once with the list size, then twice per row, and the label shows a
     * one-based position. An empty list inserts nothing, and a failing insert stops the loop with
     * earlier rows kept.
     */
    public void inserir(ArrayList<VinculoInfomerchanSku> pVinculoInfomerchanSku, Context context) throws Exception{
        Util.manipulaLoading(context, pVinculoInfomerchanSku.size(), "", 3);
        for (int i = 0; i < pVinculoInfomerchanSku.size(); i++) {
            insert(pVinculoInfomerchanSku.get( i ));
            // The resource text has _TIPO replaced before formatting, so the format receives the
            // position and the list size as its two arguments.
            Util.manipulaLoading(context, 0, String.format( context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Vinculo Infomerchan"), i + 1, pVinculoInfomerchanSku.size() ), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }
}
