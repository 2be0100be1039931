/*
 * Stores events of a person at a store in TB_CheckInOut, with timestamp, coordinates, battery
 * level, type and justification. insert writes them with flEnviado as given, select() picks the
 * unsent ones of one day, and update marks a row as sent by its id. select(codLoja, codPessoa) and
 * validaPreenchimento look only at rows with tipo = 2, the first limited to one day and the second
 * over all days. Days are matched by cutting the data column down with SQLite's strftime.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.CheckInOut;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class CheckInOutDAOHelper extends DAOHelper {

    /**
     * Both fields are rebuilt by each call; mCheckInOut ends up holding the last row read, while
     * the returned list holds a separate object per row.
     */
    private StringBuilder sbQuery;
    private CheckInOut mCheckInOut;

    public CheckInOutDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * Columns take values under other names: data comes from getDataCheckinOut, tipo from
     * getTipoCheckinOut and bateria from getNivelBateria. id is not bound here, yet update and
     * both selects use it.
     */
    public void insert(CheckInOut itemCheck) throws Exception {
        executaNoQuery(new StringBuilder()
                .append("INSERT INTO TB_CheckInOut ")
                .append("(codLoja, codPessoa, data, latitude, longitude, tipo, bateria, codJustificativa, desJustificativa, flEnviado) ")
                .append("VALUES(?,?,?,?,?,?,?,?,?,?)").toString(),
                itemCheck.getCodLoja(),
                itemCheck.getCodPessoa(),
                itemCheck.getDataCheckinOut(),
                itemCheck.getLatitude(),
                itemCheck.getLongitude(),
                itemCheck.getTipoCheckinOut(),
                itemCheck.getNivelBateria(),
                itemCheck.getCodJustificativa(),
                itemCheck.getDesJustificativa(),
                itemCheck.getFlEnviado());
    }

    /**
     * Only the id of the argument is read, so pass an object loaded by one of the selects, which
     * fill it.
     */
    public void update(CheckInOut itemCheck) throws Exception {
        executaNoQuery(new StringBuilder()
                .append("UPDATE TB_CheckInOut ")
                .append("SET flEnviado = 1 ")
                .append("WHERE id = ?").toString(), itemCheck.getId());
    }

    /**
     * Removes every row of that person, store and type on any date, sent or not; each IN holds one
     * value, so it acts as equality.
     */
    public void delete(Integer codPessoa, Integer codLoja, Integer tipo) throws Exception {
        executaNoQuery(new StringBuilder()
                .append("DELETE FROM TB_CheckInOut ")
                .append("WHERE codPessoa IN (?) AND ")
                .append("codLoja IN (?) AND ")
                .append("tipo IN (?)").toString(), codPessoa, codLoja, tipo);
    }

    /**
     * Returns unsent rows whose day equals the string Util.retornaDataFormat gives for the pattern
     * yyyy-MM-dd. strftime cuts the stored data value to the same pattern, so a value with a time
     * of day still matches its day, while a value strftime can't parse gives NULL and never
     * matches.
     */
    public ArrayList<CheckInOut> select() throws Exception {
        sbQuery = new StringBuilder()
                .append("SELECT ")
                .append("distinct ")
                .append("id, ")
                .append("codLoja, ")
                .append("codPessoa, ")
                .append("data, ")
                .append("latitude, ")
                .append("longitude, ")
                .append("tipo, ")
                .append("bateria, ")
                .append("ifnull(codJustificativa,0) as codJustificativa, ")
                .append("ifnull(desJustificativa,'') as desJustificativa, ")
                .append("flEnviado ")
                .append("FROM TB_CheckInOut ")
                .append("WHERE strftime('%Y-%m-%d', data) = ? AND flEnviado = 0 ");
        ArrayList<CheckInOut> listaRetorno = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), Util.retornaDataFormat("yyyy-MM-dd"));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mCheckInOut = new CheckInOut();
                mCheckInOut.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mCheckInOut.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                mCheckInOut.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                mCheckInOut.setDataCheckinOut(cursor.getString(cursor.getColumnIndex("data")));
                mCheckInOut.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                mCheckInOut.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                mCheckInOut.setTipoCheckinOut(cursor.getInt(cursor.getColumnIndex("tipo")));
                mCheckInOut.setNivelBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                // Null justifications arrive as 0 and the empty string because of ifnull in the
                // query; select(codLoja, codPessoa) has no ifnull, so there a null description
                // stays null.
                mCheckInOut.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                mCheckInOut.setDesJustificativa(cursor.getString(cursor.getColumnIndex("desJustificativa")));
                mCheckInOut.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));
                listaRetorno.add(mCheckInOut);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return listaRetorno;

    }

    /**
     * Uses the same day filter as select(), but keeps only tipo = 2 rows of one store and person,
     * sent ones included; the binds go in the order day, codLoja, codPessoa.
     */
    public ArrayList<CheckInOut> select(Integer codLoja, Integer codPessoa) throws Exception {
        sbQuery = new StringBuilder()
                .append("SELECT ")
                .append("* ")
                .append("FROM TB_CheckInOut ")
                .append("WHERE strftime('%Y-%m-%d', data) = ? ")
                .append("AND codLoja IN (?) ")
                .append("AND codPessoa IN (?) ")
                .append("AND tipo = 2");
        ArrayList<CheckInOut> listaRetorno = new ArrayList<>();
        Cursor cursor = executaQuery(sbQuery.toString(), Util.retornaDataFormat("yyyy-MM-dd"), codLoja, codPessoa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mCheckInOut = new CheckInOut();
                mCheckInOut.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mCheckInOut.setCodLoja(cursor.getInt(cursor.getColumnIndex("codLoja")));
                mCheckInOut.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                mCheckInOut.setDataCheckinOut(cursor.getString(cursor.getColumnIndex("data")));
                mCheckInOut.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                mCheckInOut.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                mCheckInOut.setTipoCheckinOut(cursor.getInt(cursor.getColumnIndex("tipo")));
                mCheckInOut.setNivelBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                mCheckInOut.setCodJustificativa(cursor.getInt(cursor.getColumnIndex("codJustificativa")));
                mCheckInOut.setDesJustificativa(cursor.getString(cursor.getColumnIndex("desJustificativa")));
                mCheckInOut.setFlEnviado(cursor.getInt(cursor.getColumnIndex("flEnviado")));
                listaRetorno.add(mCheckInOut);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return listaRetorno;

    }

    /**
     * True when at least one tipo = 2 row exists for the person and store on any day, sent or not.
     * The parameters come as codPessoa then codLoja, the reverse of select(codLoja, codPessoa).
     */
    public boolean validaPreenchimento(Integer codPessoa, Integer codLoja) throws Exception{
        boolean retorno = false;
        sbQuery = new StringBuilder()
                .append("SELECT ")
                .append("* ")
                .append("FROM TB_CheckInOut ")
                .append("WHERE codPessoa IN (?) ")
                .append("AND codLoja IN (?) ")
                .append("AND tipo = 2 ");
        Cursor cursor = executaQuery(sbQuery.toString(), codPessoa, codLoja);
        // The loop only sets retorno to true for each row, so the result is simply whether
        // moveToFirst found a row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                retorno = true;
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return retorno;
    }

}
