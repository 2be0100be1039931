package jalvetec.com.br.sgdmlg_lideranca.maps;

public class DrawMapa {

    /**
     * Modo de deslocamento da rota, no texto que o serviço de direções espera.
     */
    public enum ModoDirecao {
        DRIVING("driving");

        private final String value;

        ModoDirecao(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
