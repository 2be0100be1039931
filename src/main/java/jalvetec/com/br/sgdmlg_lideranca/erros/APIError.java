package jalvetec.com.br.sgdmlg_lideranca.erros;

import android.content.Context;

import jalvetec.com.br.sgdmlg_lideranca.R;

/**
 * Mensagens para as respostas HTTP de erro do servidor.
 */
public class APIError {

    /**
     * Retorna o texto para o usuário do código HTTP de erro.
     */
    public static String getError(int httpCode, Context context) {
        int mensagem;
        if (httpCode == 404)
            mensagem = R.string.api_erro_nao_encontrado;
        else if (httpCode >= 500)
            mensagem = R.string.api_erro_servidor;
        else
            mensagem = R.string.api_erro;
        return context.getResources().getString(mensagem).replace("_CODIGO", String.valueOf(httpCode));
    }
}
