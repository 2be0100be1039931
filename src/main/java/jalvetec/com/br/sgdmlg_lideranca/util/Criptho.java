package jalvetec.com.br.sgdmlg_lideranca.util;

/**
 * Guarda a chave e o vetor de inicialização da criptografia do aplicativo.
 */
public class Criptho {

    private byte[] mChave;
    private byte[] mVetor;

    public Criptho(byte[] chave, byte[] vetor) {
        mChave = chave;
        mVetor = vetor;
    }
}
