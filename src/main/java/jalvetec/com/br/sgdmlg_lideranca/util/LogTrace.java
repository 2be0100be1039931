package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.util.Log;

import jalvetec.com.br.sgdmlg_lideranca.R;

/**
 * Registro das exceções capturadas.
 */
public class LogTrace {

    /**
     * Registra a exceção no log e retorna a mensagem para o usuário.
     *
     * @param mostrarAlerta quando true, exibe a mensagem em um alerta (se houver contexto)
     */
    public static String logCatch(Context context, Class<?> origem, Throwable e, boolean mostrarAlerta) {
        String mensagem = e.getMessage() != null ? e.getMessage() : e.toString();
        Log.e(origem.getSimpleName(), mensagem, e);

        if (mostrarAlerta && context != null)
            Alerta.show(context, context.getResources().getString(R.string.erro), mensagem);

        return mensagem;
    }
}
