package jalvetec.com.br.sgdmlg_lideranca.util;

/**
 * Tipos de pergunta dos formulários (tipoPergunta) e seus subtipos (tipoSubPergunta), com os
 * nomes que vêm do servidor em maiúsculas.
 */
public enum EnumTipo {
    TEXT, SELECT, PHOTO;

    public enum EnumTipoText {
        NORMAL, CPF, CNPJ, DATA, PHONE, PRECO, NUMERIC
    }

    public enum EnumTipoPhoto {
        FOTOCAMERA, FOTOGALLERY
    }

    // RADIO: uma única alternativa marcada; CHECKBOX: várias.
    public enum EnumTipoSelect {
        RADIO, CHECKBOX
    }
}
