/*
 * One deprecated callback with two boxed Integer values, either of which can be null.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

public interface OnCallBackNivelEfetividade {
    @Deprecated
    void onRetornoNivel(Integer nivelAtual, Integer nivelMaximo);
}
