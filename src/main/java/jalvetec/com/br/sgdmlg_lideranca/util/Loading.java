/*
 * Keeps one shared static progress dialog: show replaces any open one, and the setters change it
 * only while it exists, doing nothing after hide or before show. Every public method wraps its
 * work in a Runnable handed to executa, so calls from background threads still reach the dialog on
 * the main thread.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Diálogo de carregamento único, com um texto e uma barra de progresso horizontal.
 * Pode ser chamado de qualquer thread: a alteração sempre roda na thread principal.
 */
public class Loading {

    /**
     * Null when no dialog is open; only read or written inside the Runnables run by executa.
     */
    private static ProgressDialog mDialog;

    public static void show(final Context context, final String texto) {
        executa(new Runnable() {
            @Override
            public void run() {
                // Closes and drops any earlier dialog so only one stays on screen.
                hideDialog();
                mDialog = new ProgressDialog(context);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setMessage(texto);
                // The back key cannot close it; only hide does.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        });
    }

    public static void hide() {
        executa(new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        });
    }

    public static void setText(final String texto) {
        executa(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) mDialog.setMessage(texto);
            }
        });
    }

    public static void setProgressValue(final int valor) {
        executa(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) mDialog.setProgress(valor);
            }
        });
    }

    public static void setProgressMax(final int valor) {
        executa(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) mDialog.setMax(valor);
            }
        });
    }

    private static void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        // Cleared even when the dialog was not showing, so later setters do nothing.
        mDialog = null;
    }

    /**
     * Roda na thread principal, direto quando já está nela.
     */
    private static void executa(Runnable acao) {
        if (Looper.myLooper() == Looper.getMainLooper()) acao.run();
        else new Handler(Looper.getMainLooper()).post(acao);
    }
}
