/*
 * Saves, updates and reads the collection record of a merchandising item within a survey. Every
 * method reaches the row values through the ColetaInfomerchan object held by the Infomerchan
 * passed in or returned, so that inner object must be present. insert creates the row and returns
 * its id. update rewrites the two photo paths and the observation of the row with the inner
 * object's id, and select finds the row for a survey and item pair.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

/**
 * Classe para manipular os Infomerchan
 *
 */
public class ColetaInfomerchanDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;
    private SQLiteDatabase db;
    /**
     * Holds the result of the last select. It is cleared at the start of each select, so a select
     * that matches no row returns null.
     */
    private Infomerchan mInfomerchan;


    public ColetaInfomerchanDAOHelper(final SQLiteDatabase db) throws Exception {
        super(db);

        this.db = db;
    }

    /**
     * Returns the id from SQLiteDatabase.insert, or -1 when the row was not written. Setting that
     * id on the inner object lets a later update target the same row.
     */
    public Long insert(Infomerchan infomerchan) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("Tb_Coleta_Infomerchan");

        ContentValues values = new ContentValues();

        values.put("codPesquisa", infomerchan.getColetaInfomerchan().getCodPesquisa());
        values.put("codInfomerchan", infomerchan.getColetaInfomerchan().getCodInfomerchan());
        values.put("fotoAntes", infomerchan.getColetaInfomerchan().getFotoAntes());
        values.put("fotoDepois", infomerchan.getColetaInfomerchan().getFotoDepois());
        values.put("observacao", infomerchan.getColetaInfomerchan().getObservacao());

        return db.insert(this.sbQuery.toString(), null, values);

    }

    /**
     * Only the photo paths and the observation are rewritten for the matching id; codPesquisa and
     * codInfomerchan stay as stored.
     */
    public void update(Infomerchan coletaInfomerchan) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("UPDATE Tb_Coleta_Infomerchan SET fotoAntes = ?, fotoDepois = ?  , observacao = ? ");
        this.sbQuery.append("where id = ? ");


        executaNoQuery(this.sbQuery.toString(),
                coletaInfomerchan.getColetaInfomerchan().getFotoAntes(),
                coletaInfomerchan.getColetaInfomerchan().getFotoDepois(),
                coletaInfomerchan.getColetaInfomerchan().getObservacao(),
                coletaInfomerchan.getColetaInfomerchan().getId());

    }


    /**
     *
     * @param codPesquisa
     * @param codInfomerchan
     * @return Infomerchan
     */
    public Infomerchan select(Integer codPesquisa, Integer codInfomerchan) throws  Exception{

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT id,codInfomerchan,fotoAntes, fotodepois, observacao FROM Tb_Coleta_Infomerchan ");
        this.sbQuery.append("where codPesquisa = ? and codInfomerchan = ? ");


        // Writes the query text and both parameters to the Android log on every call.
        Log.i("query1", this.sbQuery.toString()+"-"+codPesquisa+"-"+codInfomerchan);
        final Cursor cr = executaQuery(this.sbQuery.toString(), codPesquisa, codInfomerchan);
        this.mInfomerchan = null;
        // When several rows match, each one replaces the previous object, so the last row visited
        // is the one returned.
        if (cr != null && cr.moveToFirst()) {
            do {
                this.mInfomerchan = new Infomerchan();
                this.mInfomerchan.getColetaInfomerchan().setId(cr.getInt(cr.getColumnIndex("id")));
                this.mInfomerchan.getColetaInfomerchan().setCodInfomerchan(cr.getInt(cr.getColumnIndex("codInfomerchan")));
                this.mInfomerchan.getColetaInfomerchan().setFotoAntes(cr.getString(cr.getColumnIndex("fotoAntes")));
                this.mInfomerchan.getColetaInfomerchan().setFotoDepois(cr.getString(cr.getColumnIndex("fotoDepois")));
                // codPesquisa is not in the selected columns, so this query does not fill it on
                // the returned record.
                this.mInfomerchan.getColetaInfomerchan().setObservacao(cr.getString(cr.getColumnIndex("observacao")));

            } while (cr.moveToNext());
        }
        cr.close();

        return this.mInfomerchan;

    }

}
