/*
 * Holds one row of visit data as a mutable bean whose members only read or assign their own field,
 * so values pass through with no checking, parsing or defaults beyond Java's own. Codes and flags
 * are boxed Integer and start as null. Fields such as dataVisita, horaCheckin and percentual are
 * kept as String, so any formatting or arithmetic on them is left to the caller. The selection
 * flag is the only primitive and starts at false. Implementing Serializable lets a whole instance
 * go through Java serialization.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import java.io.Serializable;

/**
 * Every field is an Integer, String or boolean, and all of these are serializable; adding a field
 * of a type that is not Serializable would make Java serialization of an Efetividade throw
 * NotSerializableException unless that field is marked transient.
 */
public class Efetividade implements Serializable{

    /**
     * Integer rather than int, so null stands for a value that was never set, and unboxing that
     * null into an int throws NullPointerException.
     */
    private Integer flStatus;
    private Integer codVisita;
    private Integer codLoja;
    private String  desBandeira;
    private String  desRede;
    private String  nomFantasia;
    private String  nomRazaoSocial;
    private String  endereco;
    private String  desCidade;
    private String  desUf;
    /**
     * Each cod field may be null, so a line such as int c = getCodPromotor() throws
     * NullPointerException on an entry where the code was never filled in.
     */
    private Integer codPromotor;
    private String  nomPromotor;
    private String  rotaPromotor;
    private String  telefone;
    private Integer codSupervisor;
    private String  nomSupervisor;
    private String  usuarioSupervisor;
    private Integer codCoordenador;
    private String  nomCoordenador;
    private String  usuarioCoordenador;
    private Integer codGerente;
    private String  desGerente;
    private String  usuarioGerente;
    /**
     * Kept as a String, like dataVisita, horaCheckin, horaCheckout and tempoVisita. This class
     * never parses them, so sorting or comparing them works on text unless callers convert them
     * first.
     */
    private String  dataTransmissao;
    private String  versao;
    /**
     * Flags such as flStatus and flColetaRealizada are Integer rather than boolean, so they can
     * hold null or any int value; nothing here limits them to 0 or 1.
     */
    private Integer flColetaRealizada;
    private String  distanciaCheckin;
    private String  horaCheckin;
    private String  horaCheckout;
    private String  tempoVisita;
    private Integer codJustificativa;
    private String  justificativa;
    private String  observacaoJustificativa;
    private String  fotoJustificativa;
    private String  mFile;
    private String dataVisita;
    /**
     * percentual is a String here, but EfetividadeRetroativaGrafico keeps its percentual as a
     * Float, so moving a value between the two needs an explicit conversion.
     */
    private String percentual;
    /**
     * The only primitive field. It starts false instead of null and is reached through isChecked
     * and setChecked, so bean tools see it as a property named checked.
     */
    private boolean isChecked = false;

    /**
     * These four Integer fields are independent: setting one never changes another, and any
     * relation between them has to be kept by the callers.
     */
    private Integer codAnterior;
    private Integer codProximo;
    private Integer codAtual;
    private Integer nivel;

    /**
     * Getters return the stored reference unchanged. For the Integer fields, compare values with
     * equals, because == compares Integer objects and only matches reliably for small cached
     * values.
     */
    public Integer getFlStatus() {
        return flStatus;
    }

    public void setFlStatus(Integer flStatus) {
        this.flStatus = flStatus;
    }

    public Integer getCodVisita() {
        return codVisita;
    }

    public void setCodVisita(Integer codVisita) {
        this.codVisita = codVisita;
    }

    public Integer getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(Integer codLoja) {
        this.codLoja = codLoja;
    }

    public String getDesBandeira() {
        return desBandeira;
    }

    public void setDesBandeira(String desBandeira) {
        this.desBandeira = desBandeira;
    }

    public String getDesRede() {
        return desRede;
    }

    public void setDesRede(String desRede) {
        this.desRede = desRede;
    }

    public String getNomFantasia() {
        return nomFantasia;
    }

    public void setNomFantasia(String nomFantasia) {
        this.nomFantasia = nomFantasia;
    }

    public String getNomRazaoSocial() {
        return nomRazaoSocial;
    }

    public void setNomRazaoSocial(String nomRazaoSocial) {
        this.nomRazaoSocial = nomRazaoSocial;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getDesCidade() {
        return desCidade;
    }

    public void setDesCidade(String desCidade) {
        this.desCidade = desCidade;
    }

    public String getDesUf() {
        return desUf;
    }

    public void setDesUf(String desUf) {
        this.desUf = desUf;
    }

    public Integer getCodPromotor() {
        return codPromotor;
    }

    public void setCodPromotor(Integer codPromotor) {
        this.codPromotor = codPromotor;
    }

    public String getNomPromotor() {
        return nomPromotor;
    }

    public void setNomPromotor(String nomPromotor) {
        this.nomPromotor = nomPromotor;
    }

    public String getRotaPromotor() {
        return rotaPromotor;
    }

    public void setRotaPromotor(String rotaPromotor) {
        this.rotaPromotor = rotaPromotor;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public Integer getCodSupervisor() {
        return codSupervisor;
    }

    public void setCodSupervisor(Integer codSupervisor) {
        this.codSupervisor = codSupervisor;
    }

    public String getNomSupervisor() {
        return nomSupervisor;
    }

    public void setNomSupervisor(String nomSupervisor) {
        this.nomSupervisor = nomSupervisor;
    }

    public String getUsuarioSupervisor() {
        return usuarioSupervisor;
    }

    public void setUsuarioSupervisor(String usuarioSupervisor) {
        this.usuarioSupervisor = usuarioSupervisor;
    }

    public Integer getCodCoordenador() {
        return codCoordenador;
    }

    public void setCodCoordenador(Integer codCoordenador) {
        this.codCoordenador = codCoordenador;
    }

    public String getNomCoordenador() {
        return nomCoordenador;
    }

    public void setNomCoordenador(String nomCoordenador) {
        this.nomCoordenador = nomCoordenador;
    }

    public String getUsuarioCoordenador() {
        return usuarioCoordenador;
    }

    public void setUsuarioCoordenador(String usuarioCoordenador) {
        this.usuarioCoordenador = usuarioCoordenador;
    }

    public Integer getCodGerente() {
        return codGerente;
    }

    public void setCodGerente(Integer codGerente) {
        this.codGerente = codGerente;
    }

    public String getDesGerente() {
        return desGerente;
    }

    public void setDesGerente(String desGerente) {
        this.desGerente = desGerente;
    }

    public String getUsuarioGerente() {
        return usuarioGerente;
    }

    public void setUsuarioGerente(String usuarioGerente) {
        this.usuarioGerente = usuarioGerente;
    }

    public String getDataTransmissao() {
        return dataTransmissao;
    }

    public void setDataTransmissao(String dataTransmissao) {
        this.dataTransmissao = dataTransmissao;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public Integer getFlColetaRealizada() {
        return flColetaRealizada;
    }

    public void setFlColetaRealizada(Integer flColetaRealizada) {
        this.flColetaRealizada = flColetaRealizada;
    }

    public String getDistanciaCheckin() {
        return distanciaCheckin;
    }

    public void setDistanciaCheckin(String distanciaCheckin) {
        this.distanciaCheckin = distanciaCheckin;
    }

    public String getHoraCheckin() {
        return horaCheckin;
    }

    public void setHoraCheckin(String horaCheckin) {
        this.horaCheckin = horaCheckin;
    }

    public String getHoraCheckout() {
        return horaCheckout;
    }

    public void setHoraCheckout(String horaCheckout) {
        this.horaCheckout = horaCheckout;
    }

    public String getTempoVisita() {
        return tempoVisita;
    }

    public void setTempoVisita(String tempoVisita) {
        this.tempoVisita = tempoVisita;
    }

    public Integer getCodJustificativa() {
        return codJustificativa;
    }

    public void setCodJustificativa(Integer codJustificativa) {
        this.codJustificativa = codJustificativa;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public String getObservacaoJustificativa() {
        return observacaoJustificativa;
    }

    public void setObservacaoJustificativa(String observacaoJustificativa) {
        this.observacaoJustificativa = observacaoJustificativa;
    }

    public String getFotoJustificativa() {
        return fotoJustificativa;
    }

    public void setFotoJustificativa(String fotoJustificativa) {
        this.fotoJustificativa = fotoJustificativa;
    }

    /**
     * The accessor names keep the field's m prefix as it stands, so the property is reached
     * through getmFile and setmFile.
     */
    public String getmFile() {
        return mFile;
    }

    public void setmFile(String mFile) {
        this.mFile = mFile;
    }

    public String getDataVisita() {
        return dataVisita;
    }

    public void setDataVisita(String dataVisita) {
        this.dataVisita = dataVisita;
    }

    public String getPercentual() {
        return percentual;
    }

    public void setPercentual(String percentual) {
        this.percentual = percentual;
    }

    /**
     * Reads the primitive field directly, so unlike the other getters it can never return null.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The parameter is named checked, so the field can be assigned without this. and there is no
     * shadowing.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Integer getCodAnterior() {
        return codAnterior;
    }

    public void setCodAnterior(Integer codAnterior) {
        this.codAnterior = codAnterior;
    }

    public Integer getCodProximo() {
        return codProximo;
    }

    public void setCodProximo(Integer codProximo) {
        this.codProximo = codProximo;
    }

    public Integer getNivel() {
        return nivel;
    }

    public void setNivel(Integer nivel) {
        this.nivel = nivel;
    }

    public Integer getCodAtual() {
        return codAtual;
    }

    public void setCodAtual(Integer codAtual) {
        this.codAtual = codAtual;
    }

}
