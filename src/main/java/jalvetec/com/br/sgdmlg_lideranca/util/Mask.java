package jalvetec.com.br.sgdmlg_lideranca.util;

/**
 * Aplica uma máscara em que cada "#" recebe um dígito, ex.: "###.###.###-##".
 */
public class Mask {

    private String mascara;

    public Mask(String mascara) {
        this.mascara = mascara;
    }

    /**
     * Usa só os dígitos do texto. Os separadores da máscara entram apenas antes de um próximo
     * dígito, e os dígitos que sobram além da máscara são descartados.
     */
    public String format(String texto) {
        String digitos = texto.replaceAll("[^0-9]", "");
        StringBuilder formatado = new StringBuilder();
        int i = 0;
        for (char c : mascara.toCharArray()) {
            if (i >= digitos.length()) {
                break;
            }
            formatado.append(c == '#' ? digitos.charAt(i++) : c);
        }
        return formatado.toString();
    }
}
