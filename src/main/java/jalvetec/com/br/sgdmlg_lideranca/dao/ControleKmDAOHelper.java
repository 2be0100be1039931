/*
 * Stores and reads mileage control records in the TB_ControleKM table through the query helpers
 * inherited from DAOHelper. insert writes one record. The two list readers fetch a store's rows
 * that are still unsent, or those with a positive mileage. UpdateStatus marks a store's rows of
 * one control type as sent by setting flEnviada to 1. selectControleInicio reads the record for a
 * store and control type into the mcontroleKM field, which it resets to null on each call.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKM;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ControleKmDAOHelper extends DAOHelper {

    /**
     * Holds the result of selectControleInicio. The anonymous Adapter writes into this field
     * because a local variable could not be reassigned from inside the inner class.
     */
    ControleKM mcontroleKM = null;
    /**
     * Context handed to LogTrace.logCatch when one of the readers fails.
     */
    Context mContext;

    public ControleKmDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(ControleKM ctrltKm) {
        String query = "INSERT INTO TB_ControleKM(codPromotor, codLoja, origemSaida, dataControle, latitude, longitude, nomeFoto, tipoControle, quantidadeKM, flEnviada) VALUES (?,?,?,?,?,?,?,?,?,?)";

        // The ten values bind to the placeholders in column order. getDataCheckin fills
        // dataControle and getFlEnviado fills flEnviada, the same pairing the readers use when
        // they rebuild a ControleKM from a row.
        executaNoQuery(query, ctrltKm.getCodPromotor(), ctrltKm.getCodLoja(), ctrltKm.getOrigemSaida(), ctrltKm.getDataCheckin(), ctrltKm.getLatitude(), ctrltKm.getLongitude(),
                ctrltKm.getNomeFoto(), ctrltKm.getTipoControle(), ctrltKm.getQuantidadeKM(), ctrltKm.getFlEnviado());
    }

    public void UpdateStatus(ControleKM ctrltKm) {
        String query = "UPDATE TB_ControleKM SET flEnviada = 1 WHERE codLoja = ? and tipoControle = ?";

        // Every row of the store with that control type is marked, not just one record. Calling
        // toString on a null codLoja or tipoControle throws NullPointerException before any update
        // runs.
        executaNoQuery(query, ctrltKm.getCodLoja().toString(), ctrltKm.getTipoControle().toString());
    }

    public ArrayList<ControleKM> selectKMJson(String codLoja) throws Exception {
        Cursor c;
        ArrayList<ControleKM> mListaControleKM = new ArrayList<>();

        try {

            // Filters on quantidadeKM alone, so rows already sent (flEnviada = 1) are included as
            // long as their mileage is positive. An unsent row with quantidadeKM 0 is left out.
            String Query = "Select * from TB_ControleKM where codLoja = ? and quantidadeKM > 0 ";
            c = this.executaQuery(Query, codLoja);
            doRead(c, new Adapter() {
                @Override
                public void onRead(DAOHelper dao, Cursor c) throws Exception {
                    ControleKM mCorpo = new ControleKM();
                    mCorpo.setIdControle(c.getInt(c.getColumnIndex("id")));
                    mCorpo.setCodLoja(c.getString(c.getColumnIndex("codLoja")));
                    mCorpo.setCodPromotor(c.getString(c.getColumnIndex("codPromotor")));
                    mCorpo.setOrigemSaida(c.getString(c.getColumnIndex("origemSaida")));
                    mCorpo.setDataCheckin(c.getString(c.getColumnIndex("dataControle")));
                    mCorpo.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    mCorpo.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    mCorpo.settipoControle(c.getString(c.getColumnIndex("tipoControle")));
                    mCorpo.setQuantidadeKM(c.getString(c.getColumnIndex("quantidadeKM")));
                    mCorpo.setFlEnviado(c.getInt(c.getColumnIndex("flEnviada")));
                    mCorpo.setNomeFoto(c.getString(c.getColumnIndex("nomeFoto")));
                    mListaControleKM.add(mCorpo);


                }
            });

            c.close();

        } catch (Exception e) {
            // Failures are logged, not rethrown, despite the throws clause. Callers get whatever
            // rows were added before the error, possibly an empty list.
            LogTrace.logCatch(mContext, getClass(), e, true);
        }

        return mListaControleKM;
    }

    public ArrayList<ControleKM> selectKM(String codLoja) throws Exception {
        Cursor c;
        ArrayList<ControleKM> mListaControleKM = new ArrayList<>();

        try {

            // Returns only the store's unsent rows, whatever their mileage. This is the same
            // flEnviada = 0 set that UpdateStatus can mark as sent.
            String Query = "Select * from TB_ControleKM where codLoja = ? and flEnviada = 0";
            c = this.executaQuery(Query, codLoja);
            doRead(c, new Adapter() {
                @Override
                public void onRead(DAOHelper dao, Cursor c) throws Exception {
                    ControleKM mCorpo = new ControleKM();
                    mCorpo.setIdControle(c.getInt(c.getColumnIndex("id")));
                    mCorpo.setCodLoja(c.getString(c.getColumnIndex("codLoja")));
                    mCorpo.setCodPromotor(c.getString(c.getColumnIndex("codPromotor")));
                    mCorpo.setOrigemSaida(c.getString(c.getColumnIndex("origemSaida")));
                    mCorpo.setDataCheckin(c.getString(c.getColumnIndex("dataControle")));
                    mCorpo.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    mCorpo.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    mCorpo.settipoControle(c.getString(c.getColumnIndex("tipoControle")));
                    mCorpo.setQuantidadeKM(c.getString(c.getColumnIndex("quantidadeKM")));
                    mCorpo.setFlEnviado(c.getInt(c.getColumnIndex("flEnviada")));
                    mCorpo.setNomeFoto(c.getString(c.getColumnIndex("nomeFoto")));
                    mListaControleKM.add(mCorpo);



                }
            });

            c.close();

        } catch (Exception e) {
            // As in selectKMJson, an error is only logged, and the rows read before it are still
            // returned.
            LogTrace.logCatch(mContext, getClass(), e, true);
        }

        return mListaControleKM;
    }

    public ControleKM selectControleInicio(String mCodLoja, String mTipoControle) throws Exception {
        Cursor c;
        // Reset first so that when no row matches, or the query fails, the method returns null
        // rather than the record from a previous call.
        mcontroleKM = null;

        try {

            String Query = "Select * from TB_ControleKM where codLoja = ? and tipoControle = ?  ";
            c = this.executaQuery(Query, mCodLoja, mTipoControle);

            doRead(c, new Adapter() {
                @Override
                public void onRead(DAOHelper dao, Cursor c) throws Exception {
                    // A new object is built on each onRead call, so if several rows match the
                    // store and control type, the one returned comes from the last call.
                    mcontroleKM = new ControleKM();
                    mcontroleKM.setIdControle(c.getInt(c.getColumnIndex("id")));
                    mcontroleKM.setCodLoja(c.getString(c.getColumnIndex("codLoja")));
                    mcontroleKM.setCodPromotor(c.getString(c.getColumnIndex("codPromotor")));
                    mcontroleKM.setOrigemSaida(c.getString(c.getColumnIndex("origemSaida")));
                    mcontroleKM.setDataCheckin(c.getString(c.getColumnIndex("dataControle")));
                    mcontroleKM.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    mcontroleKM.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    mcontroleKM.settipoControle(c.getString(c.getColumnIndex("tipoControle")));
                    mcontroleKM.setQuantidadeKM(c.getString(c.getColumnIndex("quantidadeKM")));
                    mcontroleKM.setFlEnviado(c.getInt(c.getColumnIndex("flEnviada")));
                    mcontroleKM.setNomeFoto(c.getString(c.getColumnIndex("nomeFoto")));
                }
            });

            c.close();

        } catch (Exception e) {
            LogTrace.logCatch(mContext, getClass(), e, true);
        }

        return mcontroleKM;
    }


}
