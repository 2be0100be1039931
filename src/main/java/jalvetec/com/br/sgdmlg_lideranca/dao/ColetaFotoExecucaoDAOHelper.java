/*
 * Stores and reads photo-execution collection records in SQLite, together with their child photo
 * rows. insert writes the parent row through SQLiteDatabase.insert and keeps the generated row id
 * in a field. It then loops over the attached photo list, and insertFotos writes each child with
 * that id as its foreign key. Reads go the other way: selLista by survey code loads each parent
 * joined to its execution type, then calls selListaFotos to attach its photos. delete removes a
 * parent and its photos by the same id, and validadPreenchimento reports whether any record exists
 * for a survey.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucaoFotos;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class ColetaFotoExecucaoDAOHelper extends DAOHelper {

    /**
     * Every method rebuilds this at its start, so it holds only the SQL of the latest call and
     * carries nothing between calls.
     */
    private StringBuilder sbQuery;
    private SQLiteDatabase db;
    /**
     * Row id of the parent last inserted by this instance. insertFotos reads it, so it is null
     * until insert has run once, and it keeps its value for later calls.
     */
    private Long id;

    public ColetaFotoExecucaoDAOHelper(final SQLiteDatabase db) throws Exception {
        super(db);

        this.db = db;
    }



    public void insert(ColetaFotoExecucao coletaFotoExecucao) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("TB_Coleta_Foto_Execucao");

        ContentValues values = new ContentValues();

        values.put("codPesquisa", coletaFotoExecucao.getCodPesquisa());
        values.put("codMarca", coletaFotoExecucao.getCodMarca());
        values.put("codTipoExecucao", coletaFotoExecucao.getCodTipoExecucao());
        values.put("codLocalExposicao", coletaFotoExecucao.getCodLocalExposicao());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. Either value
        // becomes the parent id of the photos written next.
        this.id = db.insert(this.sbQuery.toString(), null, values);

        // Children are written only after the parent, because insertFotos needs the id stored just
        // above.
        inserir(coletaFotoExecucao.getColetaFotoExecucaoFotosArrayList());
    }

    public void inserir(ArrayList<ColetaFotoExecucaoFotos> list) throws Exception {
        for ( int i = 0 ; i < list.size(); i++){

            insertFotos(list.get(i));

        }
    }

    /**
     * Precondition: insert must have run on this instance first. Otherwise id is null and
     * id.toString() throws a NullPointerException, and a row id beyond the int range makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void insertFotos(ColetaFotoExecucaoFotos coletaFotoExecucaoFoto) throws Exception {

        this.sbQuery = new StringBuilder();

        this.sbQuery.append("INSERT INTO TB_Coleta_Foto_Execucao_Fotos (idColetaFotoExecucao, pathFoto, flEnviada)");
        this.sbQuery.append("VALUES (?,?,?) ");

        // The photo's own parent id is not used; the field id from the last insert is bound
        // instead. For example, after insert returned 12, every photo is written with
        // idColetaFotoExecucao 12.
        executaNoQuery(this.sbQuery.toString(), Integer.parseInt(id.toString()), coletaFotoExecucaoFoto.getPathFoto(), coletaFotoExecucaoFoto.getFlEnviada() );


    }

    /**
     * Deletes the parent first, then every photo whose idColetaFotoExecucao equals the same value.
     * Both statements bind coletaFotoExecucao.getId(), so the object must carry the stored row id.
     */
    public void delete(ColetaFotoExecucao coletaFotoExecucao) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("DELETE FROM TB_Coleta_Foto_Execucao WHERE id = ? ");

        executaNoQuery(this.sbQuery.toString(), coletaFotoExecucao.getId());


        this.sbQuery = new StringBuilder();
        this.sbQuery.append("DELETE FROM TB_Coleta_Foto_Execucao_Fotos WHERE idColetaFotoExecucao = ? ");

        executaNoQuery(this.sbQuery.toString(), coletaFotoExecucao.getId());


    }



    /**
     * Every row is copied into the same object, so the result holds the values of the last row the
     * cursor visited. With no rows it is a fresh object with its default field values.
     */
    public ColetaFotoExecucao selLista() throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT * FROM TB_Coleta_Foto_Execucao");

        ColetaFotoExecucao obj = new ColetaFotoExecucao();

        final Cursor cr = executaQuery(this.sbQuery.toString());
        if (cr != null && cr.moveToFirst()) {
            do {
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setCodPesquisa(cr.getInt(cr.getColumnIndex("codPesquisa")));
                obj.setCodMarca(cr.getInt(cr.getColumnIndex("codMarca")));
                obj.setCodTipoExecucao(cr.getInt(cr.getColumnIndex("codTipoExecucao")));
                obj.setCodLocalExposicao(cr.getInt(cr.getColumnIndex("codLocalExposicao")));

            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return obj;
    }

    public ArrayList<ColetaFotoExecucao> selLista(Integer codPesquisa) throws Exception {
        this.sbQuery = new StringBuilder();
        // The inner join drops any record whose codTipoExecucao has no match in Tb_Tipo_Execucao,
        // and DISTINCT collapses duplicate joined rows.
        this.sbQuery.append("SELECT DISTINCT c.*, t.desTipoExecucao  FROM TB_Coleta_Foto_Execucao as c inner join Tb_Tipo_Execucao as t on c.codTipoExecucao = t.codTipoExecucao  ");
        this.sbQuery.append("where codPesquisa = ?");


        final Cursor cr = executaQuery(this.sbQuery.toString(), codPesquisa);

        ArrayList<ColetaFotoExecucao> lista = new ArrayList<ColetaFotoExecucao>();
        try {
        if (cr != null && cr.moveToFirst()) {
            do {
                ColetaFotoExecucao obj = new ColetaFotoExecucao();
                obj.setId(cr.getInt(cr.getColumnIndex("id")));
                obj.setCodPesquisa(cr.getInt(cr.getColumnIndex("codPesquisa")));
                obj.setCodMarca(cr.getInt(cr.getColumnIndex("codMarca")));
                obj.setCodTipoExecucao(cr.getInt(cr.getColumnIndex("codTipoExecucao")));
                obj.setCodLocalExposicao(cr.getInt(cr.getColumnIndex("codLocalExposicao")));
                obj.setDesTipoExecucao(cr.getString(cr.getColumnIndex("desTipoExecucao")));
                // Runs one extra query per record to load its photos. selListaFotos rebuilds
                // sbQuery, which does not disturb this loop because the outer query text was
                // already handed to executaQuery.
                obj.setColetaFotoExecucaoFotosArrayList(selListaFotos(obj.getId()));
                lista.add(obj);



            } while (cr.moveToNext());
        }
        } finally {
            // Runs in a finally block, so the cursor is closed even when a row mapping or the
            // nested photo query throws.
            if (cr != null) {
                cr.close();
            }
        }

        return lista;
    }



    public ArrayList<ColetaFotoExecucaoFotos> selListaFotos(Integer id) throws Exception {
        this.sbQuery = new StringBuilder();
        this.sbQuery.append("select * from TB_Coleta_Foto_Execucao_Fotos f where f.idColetaFotoExecucao = ?");

        final Cursor cr = executaQuery(this.sbQuery.toString(), id);

        ArrayList<ColetaFotoExecucaoFotos> lista = new ArrayList<ColetaFotoExecucaoFotos>();
        // A null or empty cursor leaves the list empty, so a parent with no photos gets an empty
        // list rather than null.
        if (cr != null && cr.moveToFirst()) {
            do {
                ColetaFotoExecucaoFotos fotos = new ColetaFotoExecucaoFotos();
                fotos.setId(cr.getInt(cr.getColumnIndex("id")));
                fotos.setIdColetaFotoExecucao(cr.getInt(cr.getColumnIndex("idColetaFotoExecucao")));
                fotos.setPathFoto(cr.getString(cr.getColumnIndex("pathFoto")));
                fotos.setFlEnviada(cr.getInt(cr.getColumnIndex("flEnviada")));

                lista.add(fotos);


            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        return lista;

    }


    /**
     * Returns true when at least one record exists for the survey code; IN with a single
     * placeholder matches like equality.
     */
    public boolean validadPreenchimento(Integer codPesquisa) throws Exception {

        this.sbQuery = new StringBuilder();
        this.sbQuery.append("SELECT  * FROM TB_Coleta_Foto_Execucao fe ");
        this.sbQuery.append("WHERE      fe.codPesquisa IN (?)");

        boolean flag = false;

        final Cursor cr = executaQuery(this.sbQuery.toString(), codPesquisa);
        if (cr != null && cr.moveToFirst()) {
            int count = cr.getCount();

            if (count > 0) {
                flag = true;
            }

        }

        cr.close();

        return flag;

    }

}
