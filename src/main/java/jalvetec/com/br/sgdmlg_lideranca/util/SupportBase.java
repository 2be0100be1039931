package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Base dos utilitários: guarda o contexto da aplicação e dá acesso aos dados do aplicativo.
 */
public abstract class SupportBase {

    // Contexto da aplicação, definido em SupportApplication.onCreate
    public static Context Context;

    /**
     * Retorna as informações do pacote do aplicativo (versionName, versionCode...)
     */
    public static PackageInfo getInfoApp(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Retorna o diretório de arquivos do aplicativo
     */
    public static File getAppDir(Context context) {
        return context.getFilesDir();
    }
}
