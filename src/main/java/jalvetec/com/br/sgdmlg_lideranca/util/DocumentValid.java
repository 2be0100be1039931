package jalvetec.com.br.sgdmlg_lideranca.util;

import java.text.SimpleDateFormat;

/**
 * Validação de CPF, CNPJ e data digitados nos formulários.
 */
public class DocumentValid {

    private static final int[] PESO_CPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    private static final int[] PESO_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Remove a máscara, deixando só os dígitos.
     */
    public static String unmask(String texto) {
        return texto.replaceAll("[^0-9]", "");
    }

    /**
     * Dígito verificador: soma dos dígitos pelos pesos (alinhados pela direita), módulo 11.
     */
    private static int calculaDigito(String numero, int[] peso) {
        int soma = 0;
        for (int i = numero.length() - 1, p = peso.length - 1; i >= 0; i--, p--) {
            soma += (numero.charAt(i) - '0') * peso[p];
        }
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    /**
     * CPF: 11 dígitos, não todos iguais, com os dois dígitos verificadores corretos.
     */
    public static boolean isValidSsn(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        int digito1 = calculaDigito(cpf.substring(0, 9), PESO_CPF);
        int digito2 = calculaDigito(cpf.substring(0, 9) + digito1, PESO_CPF);
        return cpf.equals(cpf.substring(0, 9) + digito1 + digito2);
    }

    /**
     * CNPJ: 14 dígitos, não todos iguais, com os dois dígitos verificadores corretos.
     */
    public static boolean isValidTin(String cnpj) {
        if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}")) {
            return false;
        }
        int digito1 = calculaDigito(cnpj.substring(0, 12), PESO_CNPJ);
        int digito2 = calculaDigito(cnpj.substring(0, 12) + digito1, PESO_CNPJ);
        return cnpj.equals(cnpj.substring(0, 12) + digito1 + digito2);
    }

    /**
     * Data no formato dd/MM/yyyy, recusando dias e meses inexistentes (ex.: 31/02/2020).
     */
    public static boolean validaData(String data) {
        try {
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            formato.setLenient(false);
            formato.parse(data);
            return data.matches("\\d{2}/\\d{2}/\\d{4}");
        } catch (Exception e) {
            return false;
        }
    }
}
