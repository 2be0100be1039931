/*
 * Four onRetorno overloads, none deprecated: one with a Login, one with no arguments, one with
 * status and message strings, and one with a success flag. An implementor defines all four.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;

public interface OnCallBackProjeto {
    void onRetorno(String status, String mensagem, Login login);
    void onRetorno();
    void onRetorno(String status, String mensagem);
    void onRetorno(boolean sucesso, String mensagem);
}
