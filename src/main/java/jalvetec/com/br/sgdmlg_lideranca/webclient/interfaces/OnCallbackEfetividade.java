/*
 * A no-argument callback plus one that reports success, a message and a nullable Integer
 * codTipoExecucao.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

public interface OnCallbackEfetividade {

    void onRetorno();
    void onRetorno(boolean sucesso, String mensagem, Integer codTipoExecucao);

}
