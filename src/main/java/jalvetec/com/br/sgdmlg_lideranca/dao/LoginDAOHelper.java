/*
 * Keeps the signed-in user's record in TB_Login and clears the local tables. insert and inserir
 * write rows field by field. select(usuarioMobile) finds the row for that user and today's date,
 * while select() reads the table with no filter; both map a row through the same column list and
 * return null when nothing matches. deleteAll empties TB_Login and the other listed tables, with
 * two of them cleared only by date.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class LoginDAOHelper extends DAOHelper {
    private StringBuilder sbQuery;
    private Login mLogin;

    public LoginDAOHelper(SQLiteDatabase sqLiteDatabase) throws Exception {
        super(sqLiteDatabase);
    }

    public void insert(Login login) throws Exception {
        sbQuery = new StringBuilder();
        // Fourteen placeholders, bound in the order of the fourteen getter values below; a column
        // added here needs its value added at the same position.
        sbQuery.append("INSERT INTO TB_Login (codPessoa, nomPessoa, codRota, desRota, codBU, desBU, codSubBU, desSubBU, dataVisita, usuarioMobile, senhaMobile, codPerfil, desPerfil, nivel) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        executaNoQuery(sbQuery.toString(),
                login.getCodPessoa(),
                login.getNomPessoa(),
                login.getCodRota(),
                login.getDesRota(),
                login.getCodBU(),
                login.getDesBU(),
                login.getCodSubBU(),
                login.getDesSubBU(),
                login.getDataVisita(),
                login.getUsuarioMobile(),
                login.getSenhaMobile(),
                login.getCodPerfil(),
                login.getDesPerfil(),
                login.getNivel());
    }

    /**
     * Writes each login in list order with no progress reporting. An empty list writes nothing,
     * and a failing insert stops the loop with earlier rows kept.
     */
    public void inserir(List<Login> lLogin) throws Exception {
        for (Login login : lLogin) {
            insert(login);
        }
    }


    public Login select(String usuarioMobile) throws Exception {
        sbQuery = new StringBuilder();
        // dataVisita is compared as text, so it only matches rows stored in the same dd/MM/yyyy
        // form that is bound below.
        sbQuery.append("SELECT * FROM TB_Login where usuarioMobile = ? and dataVisita = ?");

        // Today's date is bound as the second value, so a row for the same user saved on another
        // day returns null; usuarioMobile alone is not enough.
        Cursor mCursor = executaQuery(sbQuery.toString(), usuarioMobile, Util.retornaDataFormat("dd/MM/yyyy"));
        Login login = null;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    // Each matching row builds a new Login and replaces the previous one, so with
                    // several matches the last row read is returned.
                    login = new Login();
                    login.setCodPessoa(mCursor.getInt(mCursor.getColumnIndex("codPessoa")));
                    login.setNomPessoa(mCursor.getString(mCursor.getColumnIndex("nomPessoa")));
                    login.setCodRota(mCursor.getInt(mCursor.getColumnIndex("codRota")));
                    login.setDesRota(mCursor.getString(mCursor.getColumnIndex("desRota")));
                    login.setCodBU(mCursor.getInt(mCursor.getColumnIndex("codBU")));
                    login.setDesBU(mCursor.getString(mCursor.getColumnIndex("desBU")));
                    login.setCodSubBU(mCursor.getInt(mCursor.getColumnIndex("codSubBU")));
                    login.setDesSubBU(mCursor.getString(mCursor.getColumnIndex("desSubBU")));
                    login.setDataVisita(mCursor.getString(mCursor.getColumnIndex("dataVisita")));
                    login.setUsuarioMobile(mCursor.getString(mCursor.getColumnIndex("usuarioMobile")));
                    login.setSenhaMobile(mCursor.getString(mCursor.getColumnIndex("senhaMobile")));
                    login.setCodPerfil(mCursor.getInt(mCursor.getColumnIndex("codPerfil")));
                    login.setDesPerfil(mCursor.getString(mCursor.getColumnIndex("desPerfil")));
                    login.setNivel(mCursor.getInt(mCursor.getColumnIndex("nivel")));
                } while (mCursor.moveToNext());
            }
        }

        // The cursor is closed once, here, whether or not any row was read.
        if (mCursor != null) {
            mCursor.close();
        }

        // null means no row exists for that user today.
        return login;
    }


    /**
     * Reads TB_Login with no user or date filter, returning the last row read, or null when the
     * table is empty or the cursor is null.
     */
    public Login select() throws Exception {
        sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM TB_Login ");
        Cursor mCursor = executaQuery(sbQuery.toString());
        Login login = null;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    login = new Login();
                    login.setCodPessoa(mCursor.getInt(mCursor.getColumnIndex("codPessoa")));
                    login.setNomPessoa(mCursor.getString(mCursor.getColumnIndex("nomPessoa")));
                    login.setCodRota(mCursor.getInt(mCursor.getColumnIndex("codRota")));
                    login.setDesRota(mCursor.getString(mCursor.getColumnIndex("desRota")));
                    login.setCodBU(mCursor.getInt(mCursor.getColumnIndex("codBU")));
                    login.setDesBU(mCursor.getString(mCursor.getColumnIndex("desBU")));
                    login.setCodSubBU(mCursor.getInt(mCursor.getColumnIndex("codSubBU")));
                    login.setDesSubBU(mCursor.getString(mCursor.getColumnIndex("desSubBU")));
                    login.setDataVisita(mCursor.getString(mCursor.getColumnIndex("dataVisita")));
                    login.setUsuarioMobile(mCursor.getString(mCursor.getColumnIndex("usuarioMobile")));
                    login.setSenhaMobile(mCursor.getString(mCursor.getColumnIndex("senhaMobile")));
                    login.setCodPerfil(mCursor.getInt(mCursor.getColumnIndex("codPerfil")));
                    login.setDesPerfil(mCursor.getString(mCursor.getColumnIndex("desPerfil")));
                    login.setNivel(mCursor.getInt(mCursor.getColumnIndex("nivel")));
                } while (mCursor.moveToNext());
            }
        }

        if (mCursor != null) {
            mCursor.close();
        }
        return login;
    }

    /**
     * Runs one DELETE per table in the order below; all but two clear their table entirely.
     */
    public void deleteAll() {
        sbQuery = new StringBuilder();
        // TB_Login is emptied first, so once deleteAll completes, both select methods return null.
        sbQuery.append("DELETE FROM TB_Login");
        executaNoQuery(sbQuery.toString());
        // sbQuery is replaced before every statement, so each call receives only its own SQL text;
        // appending to the previous builder would chain statements into one string.
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Configuracao");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Blacklist");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_CodeData");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Roteiro");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_CheckInOut");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Pesquisa");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Sku");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Produto");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Perguntas");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Coleta_Cabecalho");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Formulario_Coleta_Respostas");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Tracker");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Efetividade");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_ControleKM");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Promotor");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Controle_KM_Origem_Destino");
        executaNoQuery(sbQuery.toString());
        // Keeps only today's KM collections
        sbQuery = new StringBuilder();
        // strftime turns dataInserido into yyyy-MM-dd so it can be compared with the date bound
        // below. A value strftime cannot parse gives NULL, and NULL NOT IN (...) is not true, so
        // such rows are kept too.
        sbQuery.append("DELETE FROM TB_Coleta_Controle_KM WHERE strftime('%Y-%m-%d', dataInserido) NOT IN (?) ");
        // The bound date must use the same yyyy-MM-dd pattern as the strftime format; otherwise no
        // row would equal it and every dated row would be deleted.
        executaNoQuery(sbQuery.toString(), Util.retornaDataFormat("yyyy-MM-dd"));
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Rede_Loja");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Justificativa");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Efetividade_Retroativo");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Lojas_Minha_Equipe");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Lojas_Minha_Equipe_Regiao");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Meus_Chamados");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Minha_Equipe_Avaliacao");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        // Unlike the KM cleanup, this removes only the rows whose dataAtualizacao text equals
        // today's dd/MM/yyyy date, and keeps rows from other days.
        sbQuery.append("DELETE FROM TB_Meus_Chamados_Detalhe WHERE dataAtualizacao IN (?) ");
        executaNoQuery(sbQuery.toString(), Util.retornaDataFormat("dd/MM/yyyy"));
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_BlackFriday");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_BlackFriday_Sku");
        executaNoQuery(sbQuery.toString());
        sbQuery = new StringBuilder();
        sbQuery.append("DELETE FROM TB_Coleta_BlackFriday_Fotos");
        executaNoQuery(sbQuery.toString());

    }// Fim deleteAll




}
