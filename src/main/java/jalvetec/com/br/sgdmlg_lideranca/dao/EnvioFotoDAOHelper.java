/*
 * Lists photos still waiting to be sent from form answers, research records and mileage records,
 * giving each the same shape: where the file is, the table it came from, the name of its sent-flag
 * column and the id of the row holding that flag. updateFoto uses those three fields to set the
 * flag to 1, and every select filters on flag = 0, so a marked row no longer comes back.
 */
package jalvetec.com.br.sgdmlg_lideranca.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.EnvioFotos;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.DAOHelper;

public class EnvioFotoDAOHelper extends DAOHelper {

    private EnvioFotos mEnvioFoto;
    private StringBuilder sbQuery;

    public EnvioFotoDAOHelper(SQLiteDatabase db) throws Exception {
        super(db);
    }

    /**
     * The same codPesquisa fills both placeholders, once for the form header's codPesquisa and
     * once for TB_Pesquisa.id. The TB_ControleKM branch has no filter apart from its flag, so it
     * returns every unsent mileage photo.
     */
    public ArrayList<EnvioFotos> select(Integer codPesquisa){
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        // id is the header id while idFlag is the answer row id, and idFlag is the one updateFoto
        // uses to flag the sent answer.
        sbQuery.append("      cc.id, cr.desResposta AS pathFoto, 'Formulario' AS nomeIndicador, 'TB_Formulario_Coleta_Respostas' as tabela, 'flFotoEnviado' as flag, cr.id as idFlag ");
        sbQuery.append("  FROM TB_Formulario_Coleta_Cabecalho cc ");
        sbQuery.append("  INNER JOIN TB_Formulario_Coleta_Respostas cr ON cc.id = cr.idCabecalho ");
        // SQLite's LIKE ignores ASCII case by default, so lowercase .jpg and .png paths also
        // match.
        sbQuery.append("  WHERE cc.codPesquisa IN (?) AND (cr.desResposta like '%.JPG%' OR cr.desResposta like '%.PNG%') AND cr.flFotoEnviado = 0");
        sbQuery.append(" UNION ALL ");
        sbQuery.append("  SELECT ");
        sbQuery.append("        p.id, p.foto AS pathFoto, 'Foto Justificativa' AS nomeIndicador, 'TB_Pesquisa' as tabela, 'flFotoEnviada' as flag, p.id as idFlag ");
        sbQuery.append("  FROM TB_Pesquisa p ");
        // Only photo paths longer than 10 characters count as present.
        sbQuery.append("  WHERE p.id IN (?) AND (foto is not null AND length(foto) > 10) AND p.flFotoEnviada = 0");
        sbQuery.append(" UNION ALL ");
        sbQuery.append("  SELECT ");
        sbQuery.append("    i.id, i.nomeFoto AS pathFoto, 'Controle KM' AS nomeIndicador, 'TB_ControleKM' as tabela, 'flEnviada' as flag, i.id as idFlag ");
        sbQuery.append("  FROM TB_ControleKM i ");
        sbQuery.append("  WHERE i.flEnviada = 0 ");

        ArrayList<EnvioFotos> fotos = new ArrayList<>();
        Cursor cursor = this.executaQuery(sbQuery.toString(), codPesquisa, codPesquisa);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                EnvioFotos envioFoto = new EnvioFotos();
                envioFoto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                envioFoto.setPathFoto(cursor.getString(cursor.getColumnIndex("pathFoto")));
                envioFoto.setNomeIndicador(cursor.getString(cursor.getColumnIndex("nomeIndicador")));
                envioFoto.setTabela(cursor.getString(cursor.getColumnIndex("tabela")));
                envioFoto.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
                envioFoto.setIdFlag(cursor.getInt(cursor.getColumnIndex("idFlag")));

                fotos.add(envioFoto);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return fotos;
    }

    /**
     * Only the form-answer branch; the argument is matched against cc.codPessoa, not against a
     * research code.
     */
    public ArrayList<EnvioFotos> selectFotosFortmulario(Integer codPesquisa){
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT ");
        sbQuery.append("      * FROM (");
        sbQuery.append("       SELECT ");
        sbQuery.append("           cc.codPessoa, cc.id, cr.desResposta AS pathFoto, 'Formulario' AS nomeIndicador, 'TB_Formulario_Coleta_Respostas' as tabela, 'flFotoEnviado' as flag, cr.id as idFlag");
        sbQuery.append("       FROM TB_Formulario_Coleta_Cabecalho cc");
        sbQuery.append("      INNER JOIN TB_Formulario_Coleta_Respostas cr ON cc.id = cr.idCabecalho");
        sbQuery.append("      WHERE (cr.desResposta like '%.JPG%' OR cr.desResposta like '%.PNG%') AND cr.flFotoEnviado = 0 AND cc.codPessoa IN (?) ");
        sbQuery.append("  )x ");

        ArrayList<EnvioFotos> fotos = new ArrayList<>();
        Cursor cursor = this.executaQuery(sbQuery.toString(), codPesquisa);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                EnvioFotos envioFoto = new EnvioFotos();
                envioFoto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                envioFoto.setPathFoto(cursor.getString(cursor.getColumnIndex("pathFoto")));
                envioFoto.setNomeIndicador(cursor.getString(cursor.getColumnIndex("nomeIndicador")));
                envioFoto.setTabela(cursor.getString(cursor.getColumnIndex("tabela")));
                envioFoto.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
                envioFoto.setIdFlag(cursor.getInt(cursor.getColumnIndex("idFlag")));

                fotos.add(envioFoto);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return fotos;
    }

    /**
     * Builds the statement from the row's own fields: tabela TB_Pesquisa, flag flFotoEnviada and
     * idFlag 7 give UPDATE TB_Pesquisa SET flFotoEnviada = 1 WHERE id = 7.
     */
    public void updateFoto(EnvioFotos envioFoto) throws Exception {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("UPDATE " + envioFoto.getTabela().toString());
        sbQuery.append(" SET " + envioFoto.getFlag() + " = 1");
        sbQuery.append(" WHERE id = " + envioFoto.getIdFlag() + " ");

        executaNoQuery(sbQuery.toString());

    }

}
