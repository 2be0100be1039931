/*
 * Keeps location-tracking rows in TB_Tracker, each with a person code, a timestamp, a latitude, a
 * longitude, a battery value and a sent flag. insert stores a row with whatever flag the caller
 * gives, and select returns only rows whose flag is 0. update sets a row's flag to 1 by its id, so
 * once updated a row no longer comes back from select.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Tracker;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class TrackerDAOHelper extends DAOHelper {
    private StringBuilder sbQuery;
    private Tracker mTracker;

    public TrackerDAOHelper(SQLiteDatabase pSQLiteDatabase) throws Exception{
        super(pSQLiteDatabase);
    }

    public void insert(Tracker pTracker) throws Exception{
        sbQuery = new StringBuilder();

        sbQuery.append("INSERT INTO TB_Tracker (codPessoa, dtaTracker, latitude, longitude, bateria, flTrackerEnviado) ");
        sbQuery.append("VALUES (?,?,?,?,?,?) ");

        // The six values bind in the order of the column list, and the sent flag is stored as
        // given.
        executaNoQuery(sbQuery.toString(), pTracker.getCodPessoa(), pTracker.getDtaTracker(), pTracker.getLatitude(), pTracker.getLongitude(), pTracker.getBateria(), pTracker.getFlTrackerEnviado());
    }

    public void update(Tracker pTracker) {
        sbQuery = new StringBuilder();

        sbQuery.append("UPDATE TB_Tracker ");
        sbQuery.append("SET flTrackerEnviado = 1 ");
        sbQuery.append("WHERE id = ?");

        // Only the id of the argument is read, so the other fields of pTracker do not affect the
        // update.
        executaNoQuery(sbQuery.toString(), pTracker.getId());
    }

    public ArrayList<Tracker> select() throws Exception{
        ArrayList<Tracker> lstTracker = new ArrayList<Tracker>();

        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Tracker WHERE flTrackerEnviado = 0");

        Cursor cursor = executaQuery(sbQuery.toString());

        // An empty pending set skips the loop and returns an empty list.
        if (cursor != null && cursor.moveToFirst()){
            do {
                mTracker = new Tracker();
                mTracker.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mTracker.setCodPessoa(cursor.getInt(cursor.getColumnIndex("codPessoa")));
                mTracker.setDtaTracker(cursor.getString(cursor.getColumnIndex("dtaTracker")));
                mTracker.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                mTracker.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                mTracker.setBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                mTracker.setFlTrackerEnviado(cursor.getInt(cursor.getColumnIndex("flTrackerEnviado")));

                lstTracker.add(mTracker);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return lstTracker;
    }

}
