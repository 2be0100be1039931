package jalvetec.com.br.sgdmlg_lideranca.util.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base dos DAOs: executa comandos e consultas com parâmetros "?" na conexão recebida.
 */
public class DAOHelper {

    private SQLiteDatabase db;

    public DAOHelper(SQLiteDatabase db) throws Exception {
        this.db = db;
    }

    /**
     * Executa INSERT/UPDATE/DELETE. Os argumentos (Integer, Long, String ou null) são ligados
     * aos "?" na ordem.
     */
    protected void executaNoQuery(String sql, Object... args) {
        db.execSQL(sql, args);
    }

    /**
     * Executa um SELECT. Cada argumento é ligado como texto (String.valueOf).
     */
    protected Cursor executaQuery(String sql, Object... args) {
        String[] parametros = null;
        if (args.length > 0) {
            parametros = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                parametros[i] = String.valueOf(args[i]);
            }
        }
        return db.rawQuery(sql, parametros);
    }

    /**
     * Percorre o cursor do primeiro ao último registro chamando o adapter em cada um. Quem chama
     * fecha o cursor.
     */
    protected void doRead(Cursor c, Adapter adapter) throws Exception {
        if (c != null && c.moveToFirst()) {
            do {
                adapter.onRead(this, c);
            } while (c.moveToNext());
        }
    }

    public interface Adapter {
        void onRead(DAOHelper dao, Cursor c) throws Exception;
    }
}
