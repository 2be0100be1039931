/*
 * Manages the store-to-category-to-brand links of TB_Vinculo_Floor_Share and checks them against
 * collected quantities in TB_Coleta_Floor_Share. Links are loaded through insert, or in bulk
 * through inserir with progress reports. selFloorSharePrimeiroNivel lists a store's categories and
 * asks selFloorSharePrimeiroNivelStatus for each one's status, while selFloorShareSegundoNivel
 * lists the brands of one category with any collection for a survey. validadaPreenchimento tells
 * whether the store's links are all matched by collections for a survey. In every join, category
 * pairs with codPrimeiroNivel and brand with codSegundoNivel.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class VinculoFloorShareDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;

    public VinculoFloorShareDAOHelper(SQLiteDatabase pSQLiteDatabase) throws Exception {
        super ( pSQLiteDatabase );
    }

    public void insert(VinculoFloorShare pVinculoFloorShare) throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append ( "INSERT INTO TB_Vinculo_Floor_Share (codLoja, codCategoria, desCategoria, codMarca, desMarca) VALUES(?,?,?,?,?)" );
        // The five values bind in the order of the column list.
        executaNoQuery ( sbQuery.toString (), pVinculoFloorShare.getCodLoja (), pVinculoFloorShare.getCodCategoria (), pVinculoFloorShare.getDesCategoria (), pVinculoFloorShare.getCodMarca (), pVinculoFloorShare.getDesMarca ());
    }

    public void inserir(ArrayList<VinculoFloorShare> pVinculoFloorShare, Context context) throws Exception {
        Util.manipulaLoading(context, pVinculoFloorShare.size(), "", 3);
        for (int i = 0; i < pVinculoFloorShare.size(); i++) {
            insert(pVinculoFloorShare.get( i ));
            // The label and the count both use i + 1, so the last call reports the list size.
            Util.manipulaLoading(context, 0, String.format( context.getResources().getString(R.string.manipulacao).replace("_TIPO", "Vinculo Floor Share"), i + 1, pVinculoFloorShare.size() ), 1);
            Util.manipulaLoading(context, i + 1, "", 2);
        }
    }

    public ArrayList<VinculoFloorShare> selFloorSharePrimeiroNivel(Integer pCodPesquisa, Integer pCodLoja) throws Exception{
        sbQuery = new StringBuilder();

        // Only category columns are selected and DISTINCT folds rows, so a category appears once
        // however many brands or joined collections it has. The status column is a constant 0, and
        // the real status is computed per row below.
        sbQuery.append("select distinct v.codCategoria, v.desCategoria, 0 as status from TB_vinculo_floor_share v left join TB_Coleta_Floor_Share c on v.codCategoria == c.codPrimeiroNivel and v.codMarca == c.codSegundoNivel where v.codLoja = ? ");

        ArrayList<VinculoFloorShare> lstColetas = new ArrayList<VinculoFloorShare>();

        Cursor cursor = executaQuery(sbQuery.toString(), pCodLoja);

        if (cursor != null && cursor.moveToFirst()){

            do {
                VinculoFloorShare vinculoFloorShare = new VinculoFloorShare ();
                vinculoFloorShare.setCodCategoria (cursor.getInt ( cursor.getColumnIndex ( "codCategoria" ) ));
                vinculoFloorShare.setDesCategoria (cursor.getString ( cursor.getColumnIndex ( "desCategoria" ) ));

                // This runs two more queries per category, and pCodPesquisa is passed on here
                // because the listing query does not use it.
                vinculoFloorShare.setStatusColeta (selFloorSharePrimeiroNivelStatus(pCodLoja, cursor.getInt(cursor.getColumnIndex("codCategoria")), pCodPesquisa) );

                lstColetas.add ( vinculoFloorShare );
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return lstColetas;

    }

    // 2 = every brand of the category collected, 1 = partially collected, 0 = nothing collected
    public Integer selFloorSharePrimeiroNivelStatus(Integer codLoja, Integer pCodPrimeiroNivel, Integer pCodPesquisa) throws Exception {

        // Counting DISTINCT codMarca means a brand linked twice for the store counts once.
        Cursor cursor = executaQuery("select distinct(codMarca) from TB_Vinculo_Floor_Share " +
                "where codLoja = ? and codCategoria = ?", codLoja, pCodPrimeiroNivel);
        Integer qtdMarcas = cursor.getCount ();
        cursor.close ();

        // Counts every collection row for the category and survey.
        Cursor cursor1 = executaQuery("select * from tb_coleta_floor_share " +
                "where codPrimeiroNivel = ? and codPesquisa = ? ",pCodPrimeiroNivel, pCodPesquisa);
        Integer qtdColetas = cursor1.getCount ();
        cursor1.close ();

        // For a category with 3 brands, 3 or more collection rows give 2, 1 or 2 rows give 1, and
        // none gives 0. With no linked brands, 0 >= 0 gives 2.
        if(qtdColetas >= qtdMarcas){
            return 2;
        } else
        if(qtdColetas > 0) {
            return 1;
        }
        return 0;
    }

    public ArrayList<VinculoFloorShare> selFloorShareSegundoNivel(Integer pCodPesquisa, Integer pCodColetaPrimeiroNivel, Integer pCodLoja) throws Exception{
        sbQuery = new StringBuilder();

        // The survey filter sits in the join condition rather than in WHERE, so brands without a
        // collection for that survey still appear with NULL collection columns.
        sbQuery.append("select distinct v.codCategoria, v.desCategoria, v.codMarca, v.desMarca, " +
                "(CASE WHEN c.quantidade >= 0 " +
                "THEN 2 ELSE 0 END ) as status, c.codPrimeiroNivel, c.codSegundoNivel, c.codPesquisa, ifnull(c.quantidade, '-1') as quantidade " +
                "from TB_vinculo_floor_share v left join TB_Coleta_Floor_Share c on v.codCategoria = c.codPrimeiroNivel and v.codMarca = c.codSegundoNivel and c.codPesquisa = ?");
        sbQuery.append(" WHERE v.codCategoria = ? and v.codLoja = ? ");

        ArrayList<VinculoFloorShare> lstVinculos = new ArrayList<VinculoFloorShare>();

        // Bind order follows the placeholders: the survey in the join, then the category and the
        // store in WHERE.
        Cursor cursor = executaQuery(sbQuery.toString(), pCodPesquisa, pCodColetaPrimeiroNivel, pCodLoja);

        if (cursor != null && cursor.moveToFirst()){

            do {
                VinculoFloorShare vinculoFloorShare = new VinculoFloorShare ();
                vinculoFloorShare.setCodMarca(cursor.getInt ( cursor.getColumnIndex ( "codMarca" ) ));
                vinculoFloorShare.setDesMarca(cursor.getString ( cursor.getColumnIndex ( "desMarca" ) ));
                vinculoFloorShare.setCodCategoria(cursor.getInt ( cursor.getColumnIndex ( "codCategoria" ) ));
                vinculoFloorShare.setDesCategoria(cursor.getString ( cursor.getColumnIndex ( "desCategoria" ) ));
                // status is 2 when a collection with a quantity of 0 or more joined, and 0
                // otherwise, because a NULL quantity fails the CASE test; 1 never occurs at this
                // level.
                vinculoFloorShare.setStatusColeta(cursor.getInt ( cursor.getColumnIndex ( "status" ) ));

                ColetaFloorShare coletaFloorShare = new ColetaFloorShare();
                coletaFloorShare.setCodPesquisa(cursor.getInt(cursor.getColumnIndex("codPesquisa")));
                coletaFloorShare.setCodPrimeiroNivel(cursor.getInt(cursor.getColumnIndex("codPrimeiroNivel")));
                coletaFloorShare.setCodSegundoNivel(cursor.getInt(cursor.getColumnIndex("codSegundoNivel")));
                // A brand with no collection reads -1 here, since ifnull replaced the NULL.
                coletaFloorShare.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));

                vinculoFloorShare.setColetaFloorShare(coletaFloorShare);

                lstVinculos.add ( vinculoFloorShare );
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return lstVinculos;


    }

    /**
     * The aggregate has no GROUP BY, so it returns exactly one row. qtd counts the store's link rows and
     * qtdColetado counts only those joined to a collection. The result is true only when
     * qtdColetado is at least qtd. Each IN (?) with one bound value acts as an equality test.
     */
    public boolean validadaPreenchimento(Integer codPesquisa, Integer codLoja) throws Exception{
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT " +
                "      CASE WHEN x.qtdColetado >= x.qtd THEN 1 ELSE 0 END as status " +
                "FROM( " +
                "  SELECT " +
                "       COUNT(v.codCategoria) as qtd, " +
                "COUNT(c.codPrimeiroNivel) as qtdColetado " +
                "  FROM TB_vinculo_floor_share v " +
                "  LEFT JOIN TB_Coleta_Floor_Share c on v.codCategoria == c.codPrimeiroNivel " +
                "AND c.codPesquisa IN (?) " +
                "  AND v.codMarca == c.codSegundoNivel " +
                "  WHERE v.codLoja IN (?)" +
                "  )x"
        );

        // For a store with 5 link rows of which 4 joined a collection, status is 0 and this stays
        // false. A store with no links gives 0 >= 0, status 1 and true.
        boolean viag = false;
        Cursor cursor = executaQuery ( sbQuery.toString (), codPesquisa, codLoja );

        if(cursor != null && cursor.moveToFirst ()){
            do{
                if(cursor.getInt ( cursor.getColumnIndex ( "status" ) )  == 1){
                    viag = true;
                }
              }while(cursor.moveToNext ());
        }

        cursor.close ();

        return viag;
    }

}
