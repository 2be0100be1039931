/*
 * Application subclass that installs MultiDex at startup and stores itself in SupportBase.Context.
 * Support's resource and dialog helpers read that static context.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

public class SupportApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        initialMultiDex();
        SupportBase.Context = this;
    }

    /**
     * Inicia o recurso de MultidDex
     */
    private void initialMultiDex() {
        try {
            // Throwable is caught so a MultiDex failure is logged instead of stopping startup.
            MultiDex.install(this);
        } catch (Throwable e) {
            String msg = "Erro ao instalar multiDex!!!";
            Log.e(SupportApplication.class.getSimpleName(), msg);
            LogTrace.logCatch(SupportApplication.this, getClass(), e, false);
        }
    }
}
