/*
 * Servidor substituto do backend do aplicativo (os endpoints PHP do sistema, que não podem ser
 * obtidos). Este arquivo lê stubs/server/dados.json e monta as linhas que o aplicativo espera
 * (chaves = @SerializedName dos modelos de regras/model; datas de hoje nos formatos do SQLite
 * do aplicativo). Visitas da equipe, chamados, avaliações e vendas Black Friday são copiados
 * para a memória e mudam com o que o aplicativo envia.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

class Dados {

    static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter ISO_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject raiz;
    final JsonObject versaoApp;
    final JsonArray visitas;
    final JsonArray chamados;
    final JsonArray avaliacoes;
    final JsonArray blackFriday;

    Dados(Path arquivo) throws IOException {
        raiz = new Gson().fromJson(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8), JsonObject.class);
        versaoApp = raiz.getAsJsonObject("versaoApp").deepCopy();
        visitas = lista("visitasEquipe").deepCopy();
        chamados = lista("chamados").deepCopy();
        avaliacoes = lista("avaliacoes").deepCopy();
        blackFriday = lista("blackFriday").deepCopy();
    }

    // ---- acesso ----

    JsonArray lista(String nome) {
        return raiz.getAsJsonArray(nome);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String s(JsonObject o, String k, String padrao) {
        String v = s(o, k);
        return v == null || v.isEmpty() ? padrao : v;
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static List<JsonObject> objetos(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        if (a != null) for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    static JsonArray filtra(JsonArray a, Predicate<JsonObject> p) {
        JsonArray r = new JsonArray();
        for (JsonObject o : objetos(a)) if (p.test(o)) r.add(o.deepCopy());
        return r;
    }

    JsonObject primeiro(String lista, String chave, long valor) {
        for (JsonObject o : objetos(lista(lista))) if (l(o, chave) == valor) return o;
        return null;
    }

    static String hoje(DateTimeFormatter f) {
        return LocalDate.now().format(f);
    }

    static String diasAtras(JsonObject o, DateTimeFormatter f) {
        return LocalDate.now().minusDays(i(o, "diasAtras")).format(f);
    }

    // ---- pessoas ----

    JsonObject usuario(String login) {
        for (JsonObject u : objetos(lista("usuarios"))) if (u.get("login").getAsString().equalsIgnoreCase(login == null ? "" : login.trim())) return u;
        return null;
    }

    JsonObject usuario(String login, String senha) {
        JsonObject u = usuario(login);
        return u != null && s(u, "senha").equals(senha) ? u : null;
    }

    JsonObject pessoa(int codPessoa) {
        JsonObject u = primeiro("usuarios", "codPessoa", codPessoa);
        return u != null ? u : primeiro("promotores", "codPessoa", codPessoa);
    }

    /** O líder está acima do promotor (supervisor, coordenador ou gerente). */
    boolean acima(int codLider, int codPromotor) {
        JsonObject p = pessoa(codPromotor);
        for (int n = 0; p != null && n < 5; n++) {
            int sup = i(p, "codSuperior");
            if (sup == codLider) return true;
            p = pessoa(sup);
        }
        return false;
    }

    List<JsonObject> promotoresDaEquipe(int codLider) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : objetos(lista("promotores"))) if (acima(codLider, i(p, "codPessoa"))) r.add(p);
        return r;
    }

    // ---- lojas e roteiro ----

    JsonObject loja(int codLoja) {
        return primeiro("lojas", "codLoja", codLoja);
    }

    List<JsonObject> roteiroDe(int codPessoa) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : objetos(lista("roteiro"))) if (i(o, "codPessoa") == codPessoa) r.add(o);
        return r;
    }

    Set<Integer> lojasDe(int codPessoa) {
        Set<Integer> r = new LinkedHashSet<>();
        for (JsonObject o : roteiroDe(codPessoa)) r.add(i(o, "codLoja"));
        return r;
    }

    /** Linha Roteiro de uma loja: dados da loja, data de hoje, sem coleta. */
    JsonObject linhaRoteiro(JsonObject loja) {
        JsonObject r = new JsonObject();
        r.addProperty("dataVisita", hoje(BR));
        r.addProperty("codRede", i(loja, "codRede"));
        r.addProperty("desRede", s(loja, "desRede"));
        r.addProperty("codLoja", i(loja, "codLoja"));
        r.addProperty("nomeLoja", s(loja, "nomeLoja"));
        r.addProperty("endLoja", s(loja, "endLoja"));
        r.addProperty("numLoja", s(loja, "numLoja"));
        r.addProperty("cidade", s(loja, "cidade"));
        r.addProperty("latitude", s(loja, "latitude"));
        r.addProperty("longitude", s(loja, "longitude"));
        r.addProperty("codJustificativa", 0);
        r.addProperty("desJustificativa", "");
        r.addProperty("flColeta", 0);
        r.addProperty("isSelected", 0);
        for (String fl : new String[]{"flProduto", "flPresenca", "flFloorShare", "flPositivacaoPop", "flQuestionario",
                "flFotoExecucao", "flInfoVendas", "flInfoMerchan", "flMobiliario"}) {
            r.addProperty(fl, 0);
        }
        return r;
    }

    // ---- efetividade da equipe ----

    /** Linha Efetividade (chaves = campos do modelo, textos ausentes = "N/A") de uma visita. */
    JsonObject linhaEfetividade(JsonObject v) {
        JsonObject loja = loja(i(v, "codLoja"));
        JsonObject prom = pessoa(i(v, "codPromotor"));
        JsonObject sup = pessoa(i(prom, "codSuperior"));
        JsonObject coord = pessoa(i(sup, "codSuperior"));
        JsonObject ger = pessoa(i(coord, "codSuperior"));
        JsonObject r = new JsonObject();
        r.addProperty("codVisita", i(v, "codVisita"));
        r.addProperty("codLoja", i(v, "codLoja"));
        r.addProperty("desBandeira", s(loja, "desRede", "N/A"));
        r.addProperty("desRede", s(loja, "desRede", "N/A"));
        r.addProperty("nomFantasia", s(loja, "nomeLoja", "N/A"));
        r.addProperty("nomRazaoSocial", s(loja, "nomRazaoSocial", "N/A"));
        r.addProperty("endereco", loja == null ? "N/A" : s(loja, "endLoja") + ", " + s(loja, "numLoja"));
        r.addProperty("desCidade", s(loja, "cidade", "N/A"));
        r.addProperty("desUf", s(loja, "desUf", "N/A"));
        r.addProperty("codPromotor", i(prom, "codPessoa"));
        r.addProperty("nomPromotor", s(prom, "nomPessoa", "N/A"));
        r.addProperty("rotaPromotor", s(prom, "desRota", "N/A"));
        r.addProperty("telefone", s(prom, "telefone", "N/A"));
        r.addProperty("codSupervisor", i(sup, "codPessoa"));
        r.addProperty("nomSupervisor", s(sup, "nomPessoa", "N/A"));
        r.addProperty("usuarioSupervisor", s(sup, "login", "N/A"));
        r.addProperty("codCoordenador", i(coord, "codPessoa"));
        r.addProperty("nomCoordenador", s(coord, "nomPessoa", "N/A"));
        r.addProperty("usuarioCoordenador", s(coord, "login", "N/A"));
        r.addProperty("codGerente", i(ger, "codPessoa"));
        r.addProperty("desGerente", s(ger, "nomPessoa", "N/A"));
        r.addProperty("usuarioGerente", s(ger, "login", "N/A"));
        String transmissao = s(v, "horaTransmissao");
        r.addProperty("dataTransmissao", transmissao == null ? "N/A" : hoje(BR) + " " + transmissao);
        r.addProperty("versao", s(v, "versao", "N/A"));
        r.addProperty("flColetaRealizada", transmissao == null ? 0 : 1);
        r.addProperty("distanciaCheckin", s(v, "distanciaCheckin", "N/A"));
        r.addProperty("horaCheckin", s(v, "horaCheckin", "N/A"));
        r.addProperty("horaCheckout", s(v, "horaCheckout", "N/A"));
        r.addProperty("tempoVisita", s(v, "tempoVisita", "N/A"));
        int codJustificativa = i(v, "codJustificativa");
        JsonObject just = primeiro("justificativas", "codJustificativa", codJustificativa);
        r.addProperty("codJustificativa", codJustificativa);
        r.addProperty("justificativa", codJustificativa == 0 ? "N/A" : s(just, "desJustificativa", "N/A"));
        r.addProperty("observacaoJustificativa", s(v, "observacaoJustificativa", "N/A"));
        r.addProperty("dataVisita", hoje(BR));
        r.addProperty("flStatus", i(v, "flStatus"));
        return r;
    }

    JsonArray efetividadeDe(int codLider) {
        JsonArray r = new JsonArray();
        for (JsonObject v : objetos(visitas)) if (acima(codLider, i(v, "codPromotor"))) r.add(linhaEfetividade(v));
        return r;
    }

    JsonArray efetividadeRetroativa(int codPromotor) {
        JsonArray r = new JsonArray();
        for (JsonObject o : objetos(lista("efetividadeRetroativa"))) {
            if (i(o, "codPessoa") != codPromotor) continue;
            JsonObject x = new JsonObject();
            x.addProperty("codLoja", i(o, "codLoja"));
            x.addProperty("codPessoa", codPromotor);
            x.addProperty("nomPessoa", s(pessoa(codPromotor), "nomPessoa"));
            x.addProperty("data", diasAtras(o, ISO));
            x.addProperty("planejado", i(o, "planejado"));
            x.addProperty("realizado", i(o, "realizado"));
            x.addProperty("justificativa", i(o, "justificativa"));
            x.addProperty("flJustificativaElegivel", i(o, "flJustificativaElegivel"));
            x.addProperty("tipoJustificativa", s(o, "tipoJustificativa", ""));
            r.add(x);
        }
        return r;
    }

    // ---- formulários ----

    JsonObject formulario(int codFormulario) {
        return primeiro("formularios", "codFormulario", codFormulario);
    }

    /** Formulários das lojas dadas (tipos 1 e 4, um por loja) e, se gerais, os de codLoja 0 (2, 3, 5). */
    JsonArray formularios(Set<Integer> lojas, boolean gerais) {
        JsonArray r = new JsonArray();
        for (JsonObject f : objetos(lista("formularios"))) {
            if (f.has("lojas")) {
                for (JsonElement l : f.getAsJsonArray("lojas")) if (lojas.contains(l.getAsInt())) r.add(linhaFormulario(f, l.getAsInt()));
            } else if (gerais) {
                r.add(linhaFormulario(f, 0));
            }
        }
        return r;
    }

    private static JsonObject linhaFormulario(JsonObject f, int codLoja) {
        JsonObject r = new JsonObject();
        r.addProperty("codLoja", codLoja);
        for (String k : new String[]{"codFormulario", "codTipoFormulario", "flMultiplasRespostas", "flValidaNota"}) r.addProperty(k, i(f, k));
        for (String k : new String[]{"desFormulario", "desSku", "desTipoFormulario"}) r.addProperty(k, s(f, k, ""));
        return r;
    }

    /** Uma linha FormularioPerguntas por alternativa (perguntas sem alternativa: uma linha com codAlternativa 0). */
    JsonArray perguntas(JsonArray formularios) {
        JsonArray r = new JsonArray();
        Set<Integer> feitos = new LinkedHashSet<>();
        for (JsonObject linha : objetos(formularios)) {
            int cod = i(linha, "codFormulario");
            if (!feitos.add(cod)) continue;
            int mobile = cod * 1000;
            for (JsonObject p : objetos(formulario(cod).getAsJsonArray("perguntas"))) {
                List<JsonObject> alternativas = objetos(p.getAsJsonArray("alternativas"));
                if (alternativas.isEmpty()) alternativas.add(new JsonObject());
                for (JsonObject a : alternativas) {
                    JsonObject x = new JsonObject();
                    x.addProperty("codMobileFormulario", ++mobile);
                    x.addProperty("codFormulario", cod);
                    x.addProperty("codPergunta", i(p, "codPergunta"));
                    x.addProperty("desPergunta", s(p, "desPergunta"));
                    x.addProperty("codAlternativa", i(a, "codAlternativa"));
                    x.addProperty("desAlternativa", s(a, "desAlternativa", ""));
                    x.addProperty("sequencia", a.has("sequencia") ? i(a, "sequencia") : i(p, "sequencia"));
                    x.addProperty("ordem", i(p, "ordem"));
                    x.addProperty("tipoPergunta", s(p, "tipoPergunta"));
                    x.addProperty("tipoSubPergunta", s(p, "tipoSubPergunta"));
                    x.addProperty("vlrMinimo", s(p, "vlrMinimo", ""));
                    x.addProperty("vlrMaximo", s(p, "vlrMaximo", ""));
                    x.addProperty("flPrimeira", i(p, "flPrimeira"));
                    x.addProperty("flCorreta", i(a, "flCorreta"));
                    r.add(x);
                }
            }
        }
        return r;
    }

    JsonArray formulariosSku(Set<Integer> lojas) {
        JsonArray r = new JsonArray();
        for (JsonObject o : objetos(lista("formulariosSku"))) {
            if (!lojas.contains(i(o, "codLoja"))) continue;
            JsonObject prod = primeiro("produtos", "codSku", i(o, "codSku"));
            JsonObject x = o.deepCopy();
            x.addProperty("desSku", s(prod, "desSku"));
            x.addProperty("desSkuMobile", s(prod, "desSkuMobile"));
            x.addProperty("desCategoria", s(prod, "desCategoria"));
            r.add(x);
        }
        return r;
    }

    /**
     * Nota de um formulário respondido (cabeçalho com RESPOSTAS): cada resposta de pergunta SELECT
     * vale 1 no peso e 1 na nota se a alternativa tem flCorreta; resultado = nota/peso em %.
     */
    JsonObject avaliar(int codPessoa, JsonObject cabecalho) {
        int codFormulario = i(cabecalho, "codFormulario");
        JsonObject f = formulario(codFormulario);
        if (f == null) return null;
        int nota = 0, peso = 0;
        for (JsonObject resp : objetos(cabecalho.getAsJsonArray("RESPOSTAS"))) {
            for (JsonObject p : objetos(f.getAsJsonArray("perguntas"))) {
                if (i(p, "codPergunta") != i(resp, "codPergunta") || !"SELECT".equals(s(p, "tipoPergunta"))) continue;
                peso++;
                for (JsonObject a : objetos(p.getAsJsonArray("alternativas"))) {
                    if (i(a, "codAlternativa") == i(resp, "codAlternativa")) nota += i(a, "flCorreta");
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("codFormulario", codFormulario);
        r.addProperty("codPessoa", codPessoa);
        r.addProperty("nota", nota);
        r.addProperty("peso", peso);
        r.addProperty("resultado", String.valueOf(peso == 0 ? 0 : Math.round(100.0 * nota / peso)));
        for (int k = 0; k < avaliacoes.size(); k++) {
            JsonObject a = avaliacoes.get(k).getAsJsonObject();
            if (i(a, "codPessoa") == codPessoa && i(a, "codFormulario") == codFormulario) {
                avaliacoes.set(k, r);
                return r;
            }
        }
        avaliacoes.add(r);
        return r;
    }

    // ---- chamados ----

    JsonObject chamado(long codAtendimento) {
        for (JsonObject c : objetos(chamados)) if (l(c, "codAtendimento") == codAtendimento) return c;
        return null;
    }

    static String statusChamado(int status) {
        return status == 0 ? "ABERTO" : status == 1 ? "EM ANDAMENTO" : "CONCLUIDO";
    }

    JsonObject departamento(int codDepartamento, int codTipoAtendimento) {
        for (JsonObject d : objetos(lista("departamentos"))) {
            if (i(d, "codDepartamento") == codDepartamento && (codTipoAtendimento < 0 || i(d, "codTipoAtendimento") == codTipoAtendimento)) return d;
        }
        return null;
    }

    /** Mensagem do chamado com data yyyy-MM-dd HH:mm:ss (as do arquivo de dados vêm em diasAtras + hora). */
    static String dataMensagem(JsonObject m) {
        if (m.has("data")) return s(m, "data");
        return diasAtras(m, ISO) + " " + s(m, "hora", "08:00") + ":00";
    }

    JsonObject linhaChamado(JsonObject c) {
        JsonObject r = new JsonObject();
        r.addProperty("codAtendimento", l(c, "codAtendimento"));
        r.addProperty("codPessoa", i(c, "codPessoa"));
        r.addProperty("data", dataMensagem(c));
        r.addProperty("codDepartamento", i(c, "codDepartamento"));
        r.addProperty("codTipoAtendimento", i(c, "codTipoAtendimento"));
        r.addProperty("codLoja", i(c, "codLoja"));
        r.addProperty("desProduto", s(c, "desProduto", ""));
        r.addProperty("flStatus", i(c, "flStatus"));
        List<JsonObject> msgs = objetos(c.getAsJsonArray("mensagens"));
        r.addProperty("primeiroComentario", msgs.isEmpty() ? "" : s(msgs.get(0), "descricao"));
        return r;
    }

    JsonObject linhaMensagem(JsonObject c, JsonObject m) {
        JsonObject r = new JsonObject();
        r.addProperty("codAtendimentoDetalhe", l(m, "codAtendimentoDetalhe"));
        r.addProperty("codAtendimento", l(c, "codAtendimento"));
        r.addProperty("data", dataMensagem(m));
        r.addProperty("descricao", s(m, "descricao"));
        r.addProperty("anexo", s(m, "anexo", ""));
        r.addProperty("tipoAnexo", s(m, "tipoAnexo", ""));
        r.addProperty("dataAnexo", s(m, "dataAnexo", ""));
        r.addProperty("codPessoa", i(m, "codPessoa"));
        r.addProperty("nomPessoa", s(m, "nomPessoa"));
        r.addProperty("flLido", i(m, "flLido"));
        return r;
    }

    void novaMensagem(long codAtendimento, String texto) {
        JsonObject c = chamado(codAtendimento);
        if (c == null) throw new IllegalArgumentException("Chamado não encontrado: " + codAtendimento);
        JsonObject atendente = raiz.getAsJsonObject("atendente");
        JsonObject m = new JsonObject();
        LocalDateTime agora = LocalDateTime.now();
        m.addProperty("codAtendimentoDetalhe", Long.parseLong(agora.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))) * 10 + 1);
        m.addProperty("data", agora.format(ISO_HORA));
        m.addProperty("descricao", texto);
        m.addProperty("codPessoa", i(atendente, "codPessoa"));
        m.addProperty("nomPessoa", s(atendente, "nomPessoa"));
        m.addProperty("flLido", 0);
        c.getAsJsonArray("mensagens").add(m);
    }
}
