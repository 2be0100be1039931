/*
 * A plain mutable holder of six fields, each with its own getter and setter. Unlike most models in
 * this package, it does not implement Serializable.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

public class EnvioFotos {

    private Integer id;
    private String pathFoto;
    private String nomeIndicador;
    private String tabela;
    /**
     * flag is a String and idFlag is an Integer. The two are stored separately, and nothing here
     * ties one to the other.
     */
    private String flag;
    private Integer idFlag;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPathFoto() {
        return pathFoto;
    }

    public void setPathFoto(String pathFoto) {
        this.pathFoto = pathFoto;
    }

    public String getNomeIndicador() {
        return nomeIndicador;
    }

    public void setNomeIndicador(String nomeIndicador) {
        this.nomeIndicador = nomeIndicador;
    }

    public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Integer getIdFlag() {
        return idFlag;
    }

    public void setIdFlag(Integer idFlag) {
        this.idFlag = idFlag;
    }
}
