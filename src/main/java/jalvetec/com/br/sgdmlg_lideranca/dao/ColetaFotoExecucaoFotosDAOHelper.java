/*
 * Writes, deletes and reads rows of the photo table directly, one photo at a time. Unlike the
 * parent-record helper, insert takes the parent id from each photo object. Callers must therefore
 * fill idColetaFotoExecucao before calling insert or inserir, and no earlier insert on the same
 * instance is needed.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucaoFotos;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaFotoExecucaoFotosDAOHelper extends DAOHelper {

    private StringBuilder sbQuery;

    public ColetaFotoExecucaoFotosDAOHelper(final SQLiteDatabase db) throws Exception {
        super(db);
    }

    public void insert(ColetaFotoExecucaoFotos modelo) throws Exception {

        this.sbQuery = new StringBuilder();

        this.sbQuery.append("INSERT INTO TB_Coleta_Foto_Execucao_Fotos (idColetaFotoExecucao, pathFoto, flEnviada)");
        this.sbQuery.append("VALUES (?,?,?) ");

        // Binds the model's own parent id, path and sent flag, in the column order of the
        // statement.
        executaNoQuery(this.sbQuery.toString(), modelo.getIdColetaFotoExecucao(), modelo.getPathFoto(), modelo.getFlEnviada() );

    }


    /**
     * Inserts the photos in list order through insert, one statement each; an empty list writes
     * nothing.
     */
    public void inserir(ArrayList<ColetaFotoExecucaoFotos> list) throws Exception {
        for ( int i = 0 ; i < list.size(); i++){

            insert(list.get(i));

        }
    }

    /**
     * Removes a single photo by its own row id and leaves the parent record and the other photos
     * untouched.
     */
    public void delete(ColetaFotoExecucaoFotos modelo) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("DELETE FROM TB_Coleta_Foto_Execucao_Fotos WHERE id = ? ");

        executaNoQuery(this.sbQuery.toString(), modelo.getId());

    }



    /**
     * All rows go into one object, so the result holds the last row visited, or default field
     * values when the table is empty.
     */
    public ColetaFotoExecucaoFotos selLista() throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT * FROM TB_Coleta_Foto_Execucao_Fotos");

        ColetaFotoExecucaoFotos obj = new ColetaFotoExecucaoFotos();

        final Cursor cr = executaQuery(this.sbQuery.toString());
        if (cr != null && cr.moveToFirst()) {
            do {
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setIdColetaFotoExecucao(cr.getInt(cr.getColumnIndex("idColetaFotoExecucao")));
                obj.setPathFoto(cr.getString(cr.getColumnIndex("pathFoto")));
                obj.setFlEnviada(cr.getInt(cr.getColumnIndex("flEnviada")));

            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return obj;
    }


}
