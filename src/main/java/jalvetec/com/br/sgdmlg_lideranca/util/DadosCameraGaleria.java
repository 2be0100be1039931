package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.net.Uri;

/**
 * Caminho da imagem escolhida na galeria.
 */
public class DadosCameraGaleria {

    /**
     * Retorna o caminho do arquivo da imagem (ver Util.retornaPathImage) ou null quando não foi possível obtê-lo.
     */
    public static String retornaPathImage(Uri uri, Context context) {
        try {
            return Util.retornaPathImage(uri, context);
        } catch (Exception e) {
            LogTrace.logCatch(context, DadosCameraGaleria.class, e, false);
            return null;
        }
    }
}
