/*
 * Two callbacks: one passes success, a message and an extra boolean, the other passes success
 * alone.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

public interface OnCallbackChamadoMinhaEquipe {

    void onRetorno(boolean sucesso, String mensagem, boolean nada);

    void onRetorno(boolean sucesso);

}
