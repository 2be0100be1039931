/*
 * Declares the same four deprecated onRetorno signatures as OnCallBack, so a class implementing
 * both can satisfy them with one set of methods.
 */
package jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;

public interface OnCallback2 {
    @Deprecated
    void onRetorno(String status, String mensagem, Login login);
    @Deprecated
    void onRetorno();
    @Deprecated
    void onRetorno(String status, String mensagem, ArrayList<Formulario> formularios);
    @Deprecated
    void onRetorno(boolean sucesso, String mensagem);
}
