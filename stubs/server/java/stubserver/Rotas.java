/*
 * Servidor substituto do backend do aplicativo (os endpoints PHP do sistema, que não podem ser
 * obtidos). Este arquivo tem um tratador por endpoint: lê os campos que cada Task do aplicativo
 * envia (sincronizacao/tasks) e responde com as chaves de webclient/json/JsonDados.
 * Mensagens: "MENSAGEM" (lista, status "OK" = R.string.mensagem_servidor), "MENSAGEMJSON"
 * (objeto, status "OK") e "MENSAGEMJSONNOVO" (objeto, status "OK"/"ERRO" + descricao). Uma
 * recusa leva o texto no status (MENSAGEM, MENSAGEMJSON) ou na descricao (MENSAGEMJSONNOVO).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Dados.BR;
import static stubserver.Dados.ISO;
import static stubserver.Dados.i;
import static stubserver.Dados.l;
import static stubserver.Dados.objetos;
import static stubserver.Dados.s;

class Rotas {

    static final String P = "/mobileretrofit_lideranca/";

    enum Mensagem { LISTA, JSON, NOVO, PAGINA, ARQUIVO }

    interface Tratador {
        Resposta atender(Requisicao r) throws Exception;
    }

    static class Rota {
        final Mensagem mensagem;
        final Tratador tratador;

        Rota(Mensagem mensagem, Tratador tratador) {
            this.mensagem = mensagem;
            this.tratador = tratador;
        }

        Resposta atender(Requisicao r) throws Exception {
            try {
                return tratador.atender(r);
            } catch (Requisicao.Recusa e) {
                return recusa(e.getMessage());
            }
        }

        Resposta recusa(String texto) {
            switch (mensagem) {
                case PAGINA:
                    return Resposta.html(403, pagina("Acesso negado", "<p>" + texto + "</p>"));
                case ARQUIVO:
                    return Resposta.texto(404, texto);
                case NOVO: {
                    JsonObject o = new JsonObject();
                    o.add("MENSAGEMJSONNOVO", mensagem("ERRO", texto));
                    return Resposta.json(o);
                }
                default:
                    return Resposta.json(mensagem(mensagem, texto, texto));
            }
        }
    }

    static class Resposta {
        final int status;
        final String tipo;
        final byte[] corpo;
        String nomeArquivo;

        Resposta(int status, String tipo, byte[] corpo) {
            this.status = status;
            this.tipo = tipo;
            this.corpo = corpo;
        }

        static Resposta json(JsonObject o) {
            return new Resposta(200, "application/json; charset=utf-8", ServidorSubstituto.utf8(GSON.toJson(o)));
        }

        static Resposta texto(int status, String texto) {
            return new Resposta(status, "text/plain; charset=utf-8", ServidorSubstituto.utf8(texto == null ? "" : texto));
        }

        static Resposta html(int status, String html) {
            return new Resposta(status, "text/html; charset=utf-8", ServidorSubstituto.utf8(html));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final ServidorSubstituto sv;
    private final Dados d;
    private final Map<String, Rota> rotas = new HashMap<>();

    Rotas(ServidorSubstituto sv) {
        this.sv = sv;
        this.d = sv.dados;
        rotas.put(P + "dadosJsonSupervisaoLogin.php", new Rota(Mensagem.LISTA, this::login));
        rotas.put(P + "dadosJsonRoteiro.php", new Rota(Mensagem.LISTA, this::roteiro));
        rotas.put(P + "dadosJsonCheckin.php", new Rota(Mensagem.JSON, this::checkin));
        rotas.put(P + "dadosJsonControleKm.php", new Rota(Mensagem.JSON, r -> guardaLista(r, sv.controleKm, "qtdKmInicial", "Controle de KM")));
        rotas.put(P + "dadosJsonTracker.php", new Rota(Mensagem.JSON, r -> guardaLista(r, sv.trackers, "dtaTracker", "Tracker")));
        rotas.put(P + "dadosJsonBlackFriday.php", new Rota(Mensagem.LISTA, this::blackFriday));
        rotas.put(P + "dadosJsonIncluirLoja.php", new Rota(Mensagem.NOVO, this::incluirLoja));
        rotas.put(P + "dadosJsonJustificativa.php", new Rota(Mensagem.NOVO, this::justificativa));
        rotas.put(P + "enviarDados.php", new Rota(Mensagem.JSON, this::enviarDados));
        rotas.put(P + "enviarDadosFormulario.php", new Rota(Mensagem.NOVO, this::enviarDadosFormulario));
        rotas.put(P + "enviarDadosAtendimento.php", new Rota(Mensagem.JSON, this::enviarDadosAtendimento));
        rotas.put(P + "enviarDadosBlackFriday.php", new Rota(Mensagem.JSON, this::enviarDadosBlackFriday));
        rotas.put(P + "enviarArquivos.php", new Rota(Mensagem.JSON, r -> guardaArquivos(r, "codPessoa")));
        rotas.put(P + "dadosJsonAtendimento.php", new Rota(Mensagem.LISTA, this::atendimento));
        rotas.put(P + "dadosJsonAtendimentoLido.php", new Rota(Mensagem.JSON, this::atendimentoLido));
        rotas.put(P + "dadosJsonAtendimentoMinhaEquipe.php", new Rota(Mensagem.NOVO, this::atendimentoMinhaEquipe));
        rotas.put(P + "dadosJsonAtendimentoNotificacao.php", new Rota(Mensagem.JSON, this::atendimentoNotificacao));
        rotas.put(P + "dadosJsonEfetividade.php", new Rota(Mensagem.LISTA, this::efetividade));
        rotas.put(P + "dadosJsonEfetividadeRetroativa.php", new Rota(Mensagem.NOVO, this::efetividadeRetroativa));
        rotas.put(P + "dadosJsonBuscarLojas.php", new Rota(Mensagem.LISTA, this::buscarLojas));
        rotas.put(P + "dadosJsonBuscarLojasVinculos.php", new Rota(Mensagem.LISTA, this::buscarLojasVinculos));
        rotas.put(P + "dadosJsonBuscarLojasMinhaEquipe.php", new Rota(Mensagem.NOVO, this::buscarLojasMinhaEquipe));
        rotas.put(P + "novaversao/download_file.php", new Rota(Mensagem.ARQUIVO, this::download));
        rotas.put("/images/fotoPHPPasta.php", new Rota(Mensagem.JSON, r -> foto(r, "codLoja")));
        rotas.put("/images/fotoBlackFriday.php", new Rota(Mensagem.JSON, r -> foto(r, "pastaPesquisa")));
        rotas.put("/minhaslojas/index.php", new Rota(Mensagem.PAGINA, this::minhasLojas));
        rotas.put("/cli/index.php", new Rota(Mensagem.PAGINA, this::cli));
    }

    Rota rota(String caminho) {
        return rotas.get(caminho);
    }

    // ---- auxiliares ----

    static JsonObject mensagem(String status, String descricao) {
        JsonObject m = new JsonObject();
        m.addProperty("status", status);
        m.addProperty("descricao", descricao);
        return m;
    }

    /** Objeto de resposta com a mensagem do tipo dado. */
    static JsonObject mensagem(Mensagem tipo, String status, String descricao) {
        JsonObject o = new JsonObject();
        if (tipo == Mensagem.LISTA) {
            o.add("MENSAGEM", lista(mensagem(status, descricao)));
        } else {
            o.add(tipo == Mensagem.JSON ? "MENSAGEMJSON" : "MENSAGEMJSONNOVO", mensagem(status, descricao));
        }
        return o;
    }

    static JsonObject ok(Mensagem tipo, String descricao) {
        return mensagem(tipo, "OK", descricao);
    }

    static JsonArray lista(JsonObject... itens) {
        JsonArray a = new JsonArray();
        for (JsonObject o : itens) a.add(o);
        return a;
    }

    /**
     * JSON enviado no campo chave, ou no campo dadosJson; aceita também o dadosJson
     * "{CHAVE=[...]}" (HashMap.toString) que TaskAtendimentoLido e TaskNotificationAtendimento
     * enviam.
     */
    static JsonElement json(Requisicao r, String chave) {
        String v = chave == null ? null : r.campo(chave);
        if (v == null) {
            v = r.campo("dadosJson");
            String prefixo = "{" + chave + "=";
            if (v != null && chave != null && v.startsWith(prefixo) && v.endsWith("}")) {
                v = v.substring(prefixo.length(), v.length() - 1);
            }
        }
        if (v == null || v.trim().isEmpty()) throw new Requisicao.Recusa("Dados não enviados");
        try {
            JsonElement e = GSON.fromJson(v, JsonElement.class);
            if (e == null || !(e.isJsonArray() || e.isJsonObject())) throw new JsonParseException("não é JSON");
            return e;
        } catch (JsonParseException e) {
            throw new Requisicao.Recusa("Dados inválidos: não foi possível ler o JSON enviado");
        }
    }

    static JsonArray jsonLista(Requisicao r, String chave) {
        JsonElement e = json(r, chave);
        if (!e.isJsonArray()) throw new Requisicao.Recusa("Dados inválidos: era esperada uma lista");
        return e.getAsJsonArray();
    }

    static JsonObject jsonObjeto(Requisicao r, String chave) {
        JsonElement e = json(r, chave);
        if (!e.isJsonObject()) throw new Requisicao.Recusa("Dados inválidos: era esperado um objeto");
        return e.getAsJsonObject();
    }

    private JsonObject usuarioLogado(Requisicao r) {
        JsonObject u = d.usuario(r.exige("login"), r.exige("senha"));
        if (u == null) throw new Requisicao.Recusa("Usuário ou senha inválidos!");
        return u;
    }

    private JsonObject usuario(Requisicao r) {
        JsonObject u = d.usuario(r.exige("login"));
        if (u == null) throw new Requisicao.Recusa("Usuário não encontrado: " + r.campo("login"));
        return u;
    }

    private JsonArray versao() {
        return lista(d.versaoApp.deepCopy());
    }

    private JsonArray daLoja(String nome, Set<Integer> lojas) {
        return Dados.filtra(d.lista(nome), o -> lojas.contains(i(o, "codLoja")));
    }

    private boolean pesquisaDeHoje(JsonObject p) {
        return s(p, "data", "").startsWith(Dados.hoje(ISO));
    }

    // ---- login e roteiro ----

    private Resposta login(Requisicao r) {
        JsonObject u = usuarioLogado(r);
        JsonObject o = ok(Mensagem.LISTA, "Login efetuado com sucesso");
        o.add("VERSAOAPP", versao());
        JsonObject login = new JsonObject();
        for (String k : new String[]{"codPessoa", "codRota", "codBU", "codSubBU", "codPerfil", "nivel"}) login.addProperty(k, i(u, k));
        for (String k : new String[]{"nomPessoa", "desRota", "desBU", "desSubBU", "desPerfil"}) login.addProperty(k, s(u, k));
        login.addProperty("dataVisita", Dados.hoje(BR));
        login.addProperty("usuarioMobile", s(u, "login"));
        login.addProperty("senhaMobile", s(u, "senha"));
        o.add("LOGIN", lista(login));
        return Resposta.json(o);
    }

    private Resposta roteiro(Requisicao r) {
        JsonObject u = usuarioLogado(r);
        int cod = i(u, "codPessoa");
        String codBU = r.campo("codBU") != null ? r.campo("codBU") : String.valueOf(i(u, "codBU"));
        Set<Integer> lojas = d.lojasDe(cod);
        List<JsonObject> equipe = d.promotoresDaEquipe(cod);
        Set<Integer> codEquipe = new LinkedHashSet<>();
        for (JsonObject p : equipe) codEquipe.add(i(p, "codPessoa"));

        JsonObject o = ok(Mensagem.LISTA, "Roteiro carregado com sucesso");
        o.add("VERSAOAPP", versao());
        JsonObject superior = d.pessoa(i(u, "codSuperior"));
        JsonArray roteiro = new JsonArray();
        for (JsonObject item : d.roteiroDe(cod)) {
            JsonObject x = d.linhaRoteiro(d.loja(i(item, "codLoja")));
            x.addProperty("codSuperior", i(u, "codSuperior"));
            x.addProperty("nomSuperior", s(superior, "nomPessoa", ""));
            x.addProperty("codPessoa", cod);
            x.addProperty("nomPessoa", s(u, "nomPessoa"));
            x.addProperty("ordemVisita", i(item, "ordemVisita"));
            x.addProperty("horaInicio", s(item, "horaInicio", ""));
            x.addProperty("horaFim", s(item, "horaFim", ""));
            for (String k : item.keySet()) if (k.startsWith("fl")) x.addProperty(k, i(item, k));
            for (JsonObject p : sv.pesquisas) {
                if (i(p, "codPessoa") == cod && i(p, "codLoja") == i(item, "codLoja") && pesquisaDeHoje(p)) {
                    x.addProperty("flColeta", 2);
                    x.addProperty("dtaTransmissao", s(p, "data"));
                }
            }
            roteiro.add(x);
        }
        o.add("ROTEIRO", roteiro);
        o.add("CONFIGURACAO", d.lista("configuracao").deepCopy());
        o.add("BLACKLIST", d.lista("blacklist").deepCopy());
        o.add("CODEDATA", d.lista("codeData").deepCopy());
        o.add("JUSTIFICATIVA", d.lista("justificativas").deepCopy());
        o.add("DEPARTAMENTO", d.lista("departamentos").deepCopy());
        o.add("TIPO_EXECUCAO", d.lista("tipoExecucao").deepCopy());
        o.add("EFETIVIDADE", d.efetividadeDe(cod));

        JsonArray promotores = new JsonArray();
        JsonArray retro = new JsonArray();
        for (JsonObject p : equipe) {
            JsonObject x = new JsonObject();
            x.addProperty("codPessoa", i(p, "codPessoa"));
            x.addProperty("nomPessoa", s(p, "nomPessoa"));
            x.addProperty("codRota", i(p, "codRota"));
            x.addProperty("desRota", s(p, "desRota"));
            int flColeta = 0;
            for (JsonObject pq : sv.pesquisas) if (i(pq, "codPessoaAvaliada") == i(p, "codPessoa") && pesquisaDeHoje(pq)) flColeta = 2;
            x.addProperty("flColeta", flColeta);
            promotores.add(x);
            retro.addAll(d.efetividadeRetroativa(i(p, "codPessoa")));
        }
        o.add("PROMOTORES", promotores);
        o.add("EFETIVIDADE_RETROATIVO", retro);

        JsonArray formularios = d.formularios(lojas, true);
        o.add("FORMULARIO", formularios);
        o.add("FORMULARIOPERGUNTAS", d.perguntas(formularios));
        o.add("FORMULARIOSKU", d.formulariosSku(lojas));

        JsonArray km = new JsonArray();
        for (JsonObject k : objetos(d.lista("kmOrigemDestino"))) {
            JsonObject x = k.deepCopy();
            x.addProperty("dataAtualizada", Dados.hoje(BR));
            km.add(x);
        }
        for (int codLoja : lojas) {
            JsonObject loja = d.loja(codLoja);
            JsonObject x = new JsonObject();
            x.addProperty("codOrigemDestino", codLoja);
            x.addProperty("desOrigemDestino", s(loja, "nomeLoja"));
            x.addProperty("latitude", s(loja, "latitude"));
            x.addProperty("longitude", s(loja, "longitude"));
            x.addProperty("codTipoOrigemDestino", 1);
            x.addProperty("dataAtualizada", Dados.hoje(BR));
            km.add(x);
        }
        o.add("CONTROLE_KM_ORIGEM_DESTINO", km);

        adicionaChamados(o, cod);
        JsonArray redeLoja = new JsonArray();
        JsonArray regioes = new JsonArray();
        Set<String> vistas = new LinkedHashSet<>();
        for (JsonObject loja : objetos(d.lista("lojas"))) {
            if (i(loja, "tipo") != 1) continue;
            JsonObject x = new JsonObject();
            x.addProperty("codRede", i(loja, "codRede"));
            x.addProperty("desRede", s(loja, "desRede"));
            x.addProperty("codLoja", i(loja, "codLoja"));
            x.addProperty("nomeLoja", s(loja, "nomeLoja"));
            x.addProperty("endereco", s(loja, "endLoja") + ", " + s(loja, "numLoja"));
            x.addProperty("cidade", s(loja, "cidade"));
            redeLoja.add(x);
            if (vistas.add(i(loja, "codRede") + "/" + i(loja, "codUf") + "/" + i(loja, "codCidade"))) {
                JsonObject g = new JsonObject();
                g.addProperty("codBandeira", i(loja, "codRede"));
                g.addProperty("desBandeira", s(loja, "desRede"));
                g.addProperty("codUf", i(loja, "codUf"));
                g.addProperty("desUf", s(loja, "desUf"));
                g.addProperty("codCidade", i(loja, "codCidade"));
                g.addProperty("desCidade", s(loja, "cidade"));
                regioes.add(g);
            }
        }
        o.add("REDELOJA", redeLoja);
        o.add("LOJAS_MINHA_EQUIPE_REGIAO", regioes);

        JsonArray meusChamados = new JsonArray();
        for (JsonObject c : objetos(d.chamados)) {
            if (!codEquipe.contains(i(c, "codPessoa"))) continue;
            JsonObject dep = d.departamento(i(c, "codDepartamento"), i(c, "codTipoAtendimento"));
            List<JsonObject> msgs = objetos(c.getAsJsonArray("mensagens"));
            JsonObject x = new JsonObject();
            x.addProperty("codPessoa", i(c, "codPessoa"));
            x.addProperty("codAtendimentoChamado", l(c, "codAtendimento"));
            x.addProperty("dtaAtendimento", Dados.diasAtras(c, BR));
            x.addProperty("desDepartamento", s(dep, "desDepartamento", ""));
            x.addProperty("desTipoAtendimento", s(dep, "desTipoDepartamento", ""));
            x.addProperty("nomeLoja", s(d.loja(i(c, "codLoja")), "nomeLoja", ""));
            x.addProperty("desProduto", s(c, "desProduto", ""));
            x.addProperty("staAtendimentoChamado", i(c, "flStatus"));
            x.addProperty("statusChamado", Dados.statusChamado(i(c, "flStatus")));
            x.addProperty("descricao", msgs.isEmpty() ? "" : s(msgs.get(0), "descricao"));
            meusChamados.add(x);
        }
        o.add("MEUS_CHAMADOS", meusChamados);
        o.add("FORMULARIO_AVALIACAO", Dados.filtra(d.avaliacoes, a -> codEquipe.contains(i(a, "codPessoa"))));
        adicionaBlackFriday(o, lojas);
        o.add("PRODUTO", Dados.filtra(d.lista("produtos"), p -> String.valueOf(i(p, "codBu")).equals(codBU)));
        o.add("VINCULO_FLOOR_SHARE", daLoja("vinculoFloorShare", lojas));
        o.add("VINCULOPRODUTO", daLoja("vinculoProduto", lojas));
        o.add("POSITIVACAO_POP", daLoja("positivacaoPop", lojas));
        o.add("INFOMERCHAN", daLoja("infomerchan", lojas));
        o.add("INFOMERCHAN_SKU", daLoja("infomerchanSku", lojas));
        return Resposta.json(o);
    }

    private Resposta buscarLojas(Requisicao r) {
        int codRede = r.exigeInt("codRede");
        int codCidade = r.exigeInt("codCidade");
        int codTipo = r.exigeInt("codTipo");
        JsonArray roteiro = new JsonArray();
        for (JsonObject loja : objetos(d.lista("lojas"))) {
            if (i(loja, "tipo") != codTipo || i(loja, "codCidade") != codCidade || (codTipo == 1 && i(loja, "codRede") != codRede)) continue;
            JsonObject x = d.linhaRoteiro(loja);
            x.addProperty("horaInicio", "");
            x.addProperty("horaFim", "");
            x.addProperty("flQuestionario", d.formularios(Set.of(i(loja, "codLoja")), false).size() > 0 ? 1 : 0);
            roteiro.add(x);
        }
        JsonObject o = ok(Mensagem.LISTA, roteiro.size() + " loja(s) encontrada(s)");
        o.add("ROTEIRO", roteiro);
        return Resposta.json(o);
    }

    private Resposta buscarLojasVinculos(Requisicao r) {
        usuario(r);
        Set<Integer> lojas = new LinkedHashSet<>();
        for (String c : r.exige("codLojas").split(",")) {
            if (c.trim().isEmpty()) continue;
            try {
                int codLoja = Integer.parseInt(c.trim());
                if (d.loja(codLoja) == null) throw new Requisicao.Recusa("Loja não encontrada: " + codLoja);
                lojas.add(codLoja);
            } catch (NumberFormatException e) {
                throw new Requisicao.Recusa("Código de loja inválido: " + c);
            }
        }
        JsonObject o = ok(Mensagem.LISTA, "Vínculos carregados");
        JsonArray formularios = d.formularios(lojas, false);
        o.add("FORMULARIO", formularios);
        o.add("FORMULARIOPERGUNTAS", d.perguntas(formularios));
        o.add("FORMULARIOSKU", d.formulariosSku(lojas));
        return Resposta.json(o);
    }

    // ---- envios da visita ----

    private Resposta checkin(Requisicao r) {
        JsonArray itens = jsonLista(r, null);
        for (JsonObject c : objetos(itens)) {
            for (String k : new String[]{"codLoja", "codPessoa", "data", "tipo"}) {
                if (!c.has(k) || c.get(k).isJsonNull()) throw new Requisicao.Recusa("Check-in/out inválido: falta " + k);
            }
            if (i(c, "tipo") != 1 && i(c, "tipo") != 2) throw new Requisicao.Recusa("Check-in/out inválido: tipo " + s(c, "tipo"));
        }
        for (JsonObject c : objetos(itens)) {
            boolean repetido = false;
            for (JsonObject x : sv.checkins) {
                repetido |= i(x, "codPessoa") == i(c, "codPessoa") && i(x, "codLoja") == i(c, "codLoja") && i(x, "tipo") == i(c, "tipo") && s(x, "data").equals(s(c, "data"));
            }
            if (!repetido) sv.checkins.add(c);
        }
        return Resposta.json(ok(Mensagem.JSON, itens.size() + " registro(s) de check-in/out recebido(s)"));
    }

    private JsonObject pesquisa(Requisicao r) {
        JsonObject carga = jsonObjeto(r, null);
        if (!carga.has("PESQUISA") || !carga.get("PESQUISA").isJsonObject()) throw new Requisicao.Recusa("Pesquisa inválida: falta PESQUISA");
        JsonObject p = carga.getAsJsonObject("PESQUISA");
        if (i(p, "codPessoa") == 0) throw new Requisicao.Recusa("Pesquisa inválida: falta codPessoa");
        return p;
    }

    private Resposta enviarDados(Requisicao r) {
        JsonObject p = pesquisa(r);
        if (i(p, "codPessoaAvaliada") > 0 && p.has("FORMULARIO")) {
            for (JsonObject cab : objetos(p.getAsJsonArray("FORMULARIO"))) d.avaliar(i(p, "codPessoaAvaliada"), cab);
        }
        sv.pesquisas.add(p);
        return Resposta.json(ok(Mensagem.JSON, "Pesquisa recebida"));
    }

    private Resposta guardaLista(Requisicao r, List<JsonObject> destino, String campoObrigatorio, String nome) {
        JsonArray itens = jsonLista(r, null);
        for (JsonObject o : objetos(itens)) {
            if (!o.has(campoObrigatorio)) throw new Requisicao.Recusa(nome + " inválido: falta " + campoObrigatorio);
            if (o.has("qtdKmFinal") && i(o, "qtdKmInicial") > i(o, "qtdKmFinal")) {
                throw new Requisicao.Recusa(nome + " inválido: km inicial maior que o final");
            }
        }
        destino.addAll(objetos(itens));
        return Resposta.json(ok(Mensagem.JSON, itens.size() + " registro(s) de " + nome + " recebido(s)"));
    }

    private Resposta foto(Requisicao r, String campoPasta) {
        String pasta = r.exige(campoPasta);
        if (!r.arquivos.isEmpty()) return guardaArquivos(r, campoPasta);
        String nome = r.exige("nomeFoto");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.exige("img"));
        } catch (IllegalArgumentException e) {
            throw new Requisicao.Recusa("Foto " + nome + " inválida");
        }
        if (bytes.length == 0) throw new Requisicao.Recusa("Foto " + nome + " vazia");
        sv.arquivos.add(new ServidorSubstituto.Arquivo(r.caminho, pasta, nome, bytes));
        return Resposta.json(ok(Mensagem.JSON, "Foto " + nome + " recebida"));
    }

    private Resposta guardaArquivos(Requisicao r, String campoPasta) {
        String pasta = r.exige(campoPasta);
        if (r.arquivos.isEmpty()) throw new Requisicao.Recusa("Nenhum arquivo recebido");
        for (ServidorSubstituto.Arquivo a : r.arquivos) {
            if (a.bytes.length == 0) throw new Requisicao.Recusa("Arquivo " + a.nome + " vazio");
            a.pasta = pasta;
        }
        sv.arquivos.addAll(r.arquivos);
        return Resposta.json(ok(Mensagem.JSON, r.arquivos.size() + " arquivo(s) recebido(s)"));
    }

    private boolean arquivoRecebido(String caminhoLocal) {
        String nome = caminhoLocal.substring(caminhoLocal.lastIndexOf('/') + 1);
        for (ServidorSubstituto.Arquivo a : sv.arquivos) if (a.nome.equals(nome)) return true;
        return false;
    }

    // ---- Minha Equipe ----

    private Resposta efetividade(Requisicao r) {
        JsonObject u = usuario(r);
        JsonObject o = ok(Mensagem.LISTA, "Efetividade atualizada");
        o.add("EFETIVIDADE", d.efetividadeDe(i(u, "codPessoa")));
        return Resposta.json(o);
    }

    private Resposta efetividadeRetroativa(Requisicao r) {
        int cod = r.exigeInt("codPessoa");
        if (d.primeiro("promotores", "codPessoa", cod) == null) throw new Requisicao.Recusa("Promotor não encontrado: " + cod);
        JsonObject o = ok(Mensagem.NOVO, "Efetividade retroativa carregada");
        o.add("EFETIVIDADE_RETROATIVO", d.efetividadeRetroativa(cod));
        return Resposta.json(o);
    }

    private JsonObject visita(int codVisita) {
        for (JsonObject v : objetos(d.visitas)) if (i(v, "codVisita") == codVisita) return v;
        return null;
    }

    private Resposta justificativa(Requisicao r) {
        List<JsonObject> itens = objetos(jsonLista(r, null));
        if (itens.isEmpty()) throw new Requisicao.Recusa("Nenhuma visita enviada");
        for (JsonObject e : itens) {
            JsonObject v = visita(i(e, "codVisita"));
            if (v == null || i(v, "codPromotor") != i(e, "codPromotor") || i(v, "codLoja") != i(e, "codLoja")) {
                throw new Requisicao.Recusa("Visita não encontrada: " + i(e, "codVisita"));
            }
            if (i(v, "flStatus") == 2) throw new Requisicao.Recusa("A visita " + i(e, "codVisita") + " já foi concluída ou justificada");
            JsonObject j = d.primeiro("justificativas", "codJustificativa", i(e, "codJustificativa"));
            if (j == null || i(j, "flJustificaColeta") != 1) throw new Requisicao.Recusa("Justificativa inválida: " + i(e, "codJustificativa"));
            if (i(j, "flFoto") == 1 && (s(e, "fotoJustificativa") == null || !arquivoRecebido(s(e, "fotoJustificativa")))) {
                throw new Requisicao.Recusa("A justificativa " + s(j, "desJustificativa") + " exige foto");
            }
        }
        for (JsonObject e : itens) {
            JsonObject v = visita(i(e, "codVisita"));
            v.addProperty("codJustificativa", i(e, "codJustificativa"));
            v.addProperty("observacaoJustificativa", s(e, "observacaoJustificativa", ""));
            v.addProperty("flStatus", 2);
            sv.justificativas.add(e);
        }
        return Resposta.json(ok(Mensagem.NOVO, itens.size() + " visita(s) justificada(s)"));
    }

    private Resposta buscarLojasMinhaEquipe(Requisicao r) {
        int codPromotor = r.exigeInt("codPessoa");
        int codBandeira = r.exigeInt("codBandeira");
        int codUf = r.exigeInt("codUf");
        int codCidade = r.exigeInt("codCidade");
        if (d.primeiro("promotores", "codPessoa", codPromotor) == null) throw new Requisicao.Recusa("Promotor não encontrado: " + codPromotor);
        JsonArray lojas = new JsonArray();
        for (JsonObject loja : objetos(d.lista("lojas"))) {
            if (i(loja, "tipo") != 1 || i(loja, "codRede") != codBandeira || i(loja, "codUf") != codUf || i(loja, "codCidade") != codCidade) continue;
            boolean incluida = false;
            for (JsonObject v : objetos(d.visitas)) incluida |= i(v, "codPromotor") == codPromotor && i(v, "codLoja") == i(loja, "codLoja");
            JsonObject x = new JsonObject();
            x.addProperty("codBandeira", codBandeira);
            x.addProperty("desBandeira", s(loja, "desRede"));
            x.addProperty("codUf", codUf);
            x.addProperty("desUf", s(loja, "desUf"));
            x.addProperty("codCidade", codCidade);
            x.addProperty("desCidade", s(loja, "cidade"));
            x.addProperty("codLoja", i(loja, "codLoja"));
            x.addProperty("nomeLoja", s(loja, "nomeLoja"));
            x.addProperty("horaInicio", "");
            x.addProperty("horaFim", "");
            x.addProperty("flStatus", incluida ? 2 : 0);
            x.addProperty("codPessoa", codPromotor);
            lojas.add(x);
        }
        if (lojas.size() == 0) throw new Requisicao.Recusa("Nenhuma loja encontrada para a região escolhida");
        JsonObject o = ok(Mensagem.NOVO, lojas.size() + " loja(s) encontrada(s)");
        o.add("LOJAS_MINHA_EQUIPE", lojas);
        return Resposta.json(o);
    }

    private String hora(int codigo) {
        for (JsonObject c : objetos(d.lista("codeData"))) {
            if ("HORAS_ROTEIRO".equals(s(c, "tipo")) && i(c, "codigo") == codigo) return s(c, "descricao");
        }
        throw new Requisicao.Recusa("Horário inválido: " + codigo);
    }

    private Resposta incluirLoja(Requisicao r) {
        JsonObject e = jsonObjeto(r, null);
        int codPromotor = i(e, "codPessoa");
        int codLoja = i(e, "codLoja");
        JsonObject loja = d.loja(codLoja);
        if (d.primeiro("promotores", "codPessoa", codPromotor) == null) throw new Requisicao.Recusa("Promotor não encontrado: " + codPromotor);
        if (i(e, "codSuperior") != 0 && !d.acima(i(e, "codSuperior"), codPromotor)) throw new Requisicao.Recusa("O promotor não pertence à sua equipe");
        if (loja == null) throw new Requisicao.Recusa("Loja não encontrada: " + codLoja);
        String inicio = hora(i(e, "codHoraInicio"));
        String fim = hora(i(e, "codHoraFim"));
        if (i(e, "codHoraFim") <= i(e, "codHoraInicio")) throw new Requisicao.Recusa("A hora final deve ser maior que a inicial");
        int maior = 0;
        for (JsonObject v : objetos(d.visitas)) {
            if (i(v, "codPromotor") == codPromotor && i(v, "codLoja") == codLoja) {
                throw new Requisicao.Recusa("A loja " + s(loja, "nomeLoja") + " já está no roteiro do promotor");
            }
            maior = Math.max(maior, i(v, "codVisita"));
        }
        JsonObject v = new JsonObject();
        v.addProperty("codVisita", maior + 1);
        v.addProperty("codPromotor", codPromotor);
        v.addProperty("codLoja", codLoja);
        v.addProperty("flStatus", 0);
        v.addProperty("horaInicio", inicio);
        v.addProperty("horaFim", fim);
        d.visitas.add(v);
        sv.lojasIncluidas.add(e);
        JsonObject o = ok(Mensagem.NOVO, "Loja " + s(loja, "nomeLoja") + " incluída no roteiro do promotor");
        o.add("EFETIVIDADE", lista(d.linhaEfetividade(v)));
        return Resposta.json(o);
    }

    private Resposta enviarDadosFormulario(Requisicao r) {
        JsonObject u = usuario(r);
        JsonObject p = pesquisa(r);
        int avaliado = i(p, "codPessoaAvaliada");
        if (d.primeiro("promotores", "codPessoa", avaliado) == null || !d.acima(i(u, "codPessoa"), avaliado)) {
            throw new Requisicao.Recusa("O promotor " + avaliado + " não pertence à sua equipe");
        }
        if (!p.has("FORMULARIO") || p.getAsJsonArray("FORMULARIO").size() == 0) throw new Requisicao.Recusa("Nenhum formulário enviado");
        for (JsonObject cab : objetos(p.getAsJsonArray("FORMULARIO"))) {
            if (d.formulario(i(cab, "codFormulario")) == null) throw new Requisicao.Recusa("Formulário não encontrado: " + i(cab, "codFormulario"));
        }
        for (JsonObject cab : objetos(p.getAsJsonArray("FORMULARIO"))) d.avaliar(avaliado, cab);
        sv.avaliacoes.add(p);
        JsonObject o = ok(Mensagem.NOVO, "Avaliação recebida");
        o.add("FORMULARIO_AVALIACAO", Dados.filtra(d.avaliacoes, a -> i(a, "codPessoa") == avaliado));
        return Resposta.json(o);
    }

    // ---- chamados ----

    private void adicionaChamados(JsonObject o, int codPessoa) {
        JsonArray chamados = new JsonArray();
        JsonArray detalhes = new JsonArray();
        for (JsonObject c : objetos(d.chamados)) {
            if (i(c, "codPessoa") != codPessoa) continue;
            chamados.add(d.linhaChamado(c));
            for (JsonObject m : objetos(c.getAsJsonArray("mensagens"))) detalhes.add(d.linhaMensagem(c, m));
        }
        o.add("ATENDIMENTO", chamados);
        o.add("ATENDIMENTO_DETALHE", detalhes);
    }

    private Resposta atendimento(Requisicao r) {
        JsonObject u = usuario(r);
        JsonObject o = ok(Mensagem.LISTA, "Chamados carregados");
        adicionaChamados(o, i(u, "codPessoa"));
        return Resposta.json(o);
    }

    private Resposta atendimentoMinhaEquipe(Requisicao r) {
        long cod;
        try {
            cod = Long.parseLong(r.exige("codAtendimento"));
        } catch (NumberFormatException e) {
            throw new Requisicao.Recusa("Chamado inválido: " + r.campo("codAtendimento"));
        }
        JsonObject c = d.chamado(cod);
        if (c == null) throw new Requisicao.Recusa("Chamado não encontrado: " + cod);
        JsonArray detalhes = new JsonArray();
        for (JsonObject m : objetos(c.getAsJsonArray("mensagens"))) {
            JsonObject x = d.linhaMensagem(c, m);
            x.addProperty("dataAtualizacao", Dados.hoje(BR));
            detalhes.add(x);
        }
        JsonObject o = ok(Mensagem.NOVO, "Mensagens do chamado carregadas");
        o.add("ATENDIMENTO_DETALHE_ME", detalhes);
        return Resposta.json(o);
    }

    private Resposta atendimentoLido(Requisicao r) {
        List<JsonObject> lidos = objetos(jsonLista(r, "LIDO_ATENDIMENTO"));
        for (JsonObject x : lidos) {
            long cod = l(x, "codAtendimentoDetalhe");
            for (JsonObject c : objetos(d.chamados)) {
                for (JsonObject m : objetos(c.getAsJsonArray("mensagens"))) if (l(m, "codAtendimentoDetalhe") == cod) m.addProperty("flLido", 1);
            }
            sv.mensagensLidas.add(cod);
        }
        return Resposta.json(ok(Mensagem.JSON, lidos.size() + " mensagem(ns) marcada(s) como lida(s)"));
    }

    /** OK quando há mensagem mais nova que a informada, ou chamado do mesmo dono que o aplicativo não tem. */
    private Resposta atendimentoNotificacao(Requisicao r) {
        List<JsonObject> informados = objetos(jsonLista(r, "NOTIFICATION_ATENDIMENTO"));
        Map<Long, String> ultima = new LinkedHashMap<>();
        Set<Integer> donos = new LinkedHashSet<>();
        for (JsonObject x : informados) {
            ultima.put(l(x, "codAtendimento"), s(x, "data", ""));
            JsonObject c = d.chamado(l(x, "codAtendimento"));
            if (c != null) donos.add(i(c, "codPessoa"));
        }
        int novas = 0;
        for (JsonObject c : objetos(d.chamados)) {
            if (!donos.contains(i(c, "codPessoa"))) continue;
            String data = ultima.get(l(c, "codAtendimento"));
            for (JsonObject m : objetos(c.getAsJsonArray("mensagens"))) {
                if (data == null || Dados.dataMensagem(m).compareTo(data) > 0) novas++;
            }
        }
        return Resposta.json(novas > 0 ? ok(Mensagem.JSON, novas + " mensagem(ns) nova(s)")
                : mensagem(Mensagem.JSON, "SEM NOVIDADES", "Nenhuma mensagem nova"));
    }

    private Resposta enviarDadosAtendimento(Requisicao r) {
        JsonObject ch = jsonObjeto(r, "ATENDIMENTO_CHAMADO");
        long cod = l(ch, "codAtendimento");
        if (cod == 0) throw new Requisicao.Recusa("Chamado inválido: falta codAtendimento");
        List<JsonObject> detalhes = objetos(ch.getAsJsonArray("mListaDetalhe"));
        if (detalhes.isEmpty()) throw new Requisicao.Recusa("Chamado sem mensagem");
        for (JsonObject m : detalhes) {
            if (s(m, "descricao", "").trim().isEmpty()) throw new Requisicao.Recusa("Mensagem vazia");
            String anexo = s(m, "anexo", "");
            if (!anexo.isEmpty() && !arquivoRecebido(anexo)) throw new Requisicao.Recusa("Anexo " + anexo + " não recebido");
        }
        JsonObject c = d.chamado(cod);
        if (c == null) {
            JsonObject dep = d.departamento(i(ch, "codDepartamento"), i(ch, "codTipoAtendimento"));
            if (dep == null) throw new Requisicao.Recusa("Departamento ou tipo de atendimento inválido");
            if (i(ch, "codDepartamento") == 4 && (d.loja(i(ch, "codLoja")) == null || s(ch, "desProduto", "").isEmpty())) {
                throw new Requisicao.Recusa("Chamados de " + s(dep, "desDepartamento") + " exigem rede, loja e produto");
            }
            c = new JsonObject();
            for (String k : new String[]{"codAtendimento", "codPessoa", "data", "codDepartamento", "codTipoAtendimento", "codLoja", "desProduto"}) {
                if (ch.has(k)) c.add(k, ch.get(k).deepCopy());
            }
            c.addProperty("flStatus", 0);
            c.add("mensagens", new JsonArray());
            d.chamados.add(c);
        } else if (i(c, "flStatus") == 2) {
            throw new Requisicao.Recusa("O chamado " + cod + " está concluído");
        }
        for (JsonObject m : detalhes) {
            JsonObject x = m.deepCopy();
            x.addProperty("flLido", 1);
            c.getAsJsonArray("mensagens").add(x);
        }
        sv.chamados.add(ch);
        JsonObject o = ok(Mensagem.JSON, "Chamado " + cod + " registrado");
        o.add("ATENDIMENTO", lista(d.linhaChamado(c)));
        return Resposta.json(o);
    }

    // ---- Black Friday ----

    private void adicionaBlackFriday(JsonObject o, Set<Integer> lojas) {
        JsonArray vendas = new JsonArray();
        JsonArray skus = new JsonArray();
        for (JsonObject v : objetos(d.blackFriday)) {
            if (!lojas.contains(i(v, "codLoja"))) continue;
            JsonObject loja = d.loja(i(v, "codLoja"));
            JsonObject x = new JsonObject();
            x.addProperty("codPesquisaServidor", i(v, "codPesquisaServidor"));
            x.addProperty("codPesquisaServidorInfoVendas", i(v, "codPesquisaServidorInfoVendas"));
            x.addProperty("dataPesquisaServidor", Dados.diasAtras(v, ISO));
            x.addProperty("desRede", s(loja, "desRede"));
            x.addProperty("codLoja", i(v, "codLoja"));
            x.addProperty("nomLoja", s(loja, "nomeLoja"));
            for (String k : new String[]{"nomeVendedor", "cpfVendedor", "numeroNota"}) x.addProperty(k, s(v, k));
            x.addProperty("dtaNota", Dados.diasAtras(v, BR));
            x.addProperty("foto", "");
            x.addProperty("flEnviado", i(v, "flEnviado"));
            vendas.add(x);
            for (JsonObject k : objetos(v.getAsJsonArray("skus"))) {
                JsonObject y = new JsonObject();
                y.addProperty("codPesquisaServidorInfoVendas", i(v, "codPesquisaServidorInfoVendas"));
                y.addProperty("codSku", i(k, "codSku"));
                y.addProperty("desSku", s(d.primeiro("produtos", "codSku", i(k, "codSku")), "desSku"));
                y.addProperty("qtd", i(k, "qtd"));
                y.addProperty("vlrVenda", s(k, "vlrVenda"));
                skus.add(y);
            }
        }
        o.add("BLACKFRIDAY", vendas);
        o.add("BLACKFRIDAY_SKU", skus);
    }

    private Resposta blackFriday(Requisicao r) {
        JsonObject u = usuario(r);
        JsonObject o = ok(Mensagem.LISTA, "Vendas Black Friday carregadas");
        adicionaBlackFriday(o, d.lojasDe(i(u, "codPessoa")));
        return Resposta.json(o);
    }

    private Resposta enviarDadosBlackFriday(Requisicao r) {
        JsonObject bf = jsonObjeto(r, null);
        r.exige("codPessoa");
        JsonObject venda = null;
        for (JsonObject v : objetos(d.blackFriday)) {
            if (i(v, "codPesquisaServidorInfoVendas") == i(bf, "codPesquisaServidorInfoVendas")) venda = v;
        }
        if (venda == null) throw new Requisicao.Recusa("Venda não encontrada: " + i(bf, "codPesquisaServidorInfoVendas"));
        if (i(venda, "flEnviado") == 1) throw new Requisicao.Recusa("As fotos desta venda já foram enviadas");
        boolean vendedor = false, promotor = false;
        for (JsonObject f : objetos(bf.getAsJsonArray("mListaFotos"))) {
            if (s(f, "foto") == null || !arquivoRecebido(s(f, "foto"))) throw new Requisicao.Recusa("Foto não recebida: " + s(f, "foto"));
            vendedor |= i(f, "tipo") == 1;
            promotor |= i(f, "tipo") == 2;
        }
        if (!vendedor || !promotor) throw new Requisicao.Recusa("As fotos do vendedor e do promotor são obrigatórias");
        venda.addProperty("flEnviado", 1);
        sv.vendasBlackFriday.add(bf);
        return Resposta.json(ok(Mensagem.JSON, "Venda " + s(bf, "numeroNota") + " recebida"));
    }

    // ---- download e páginas ----

    private Resposta download(Requisicao r) {
        int codBU = r.exigeInt("codBU");
        JsonObject u = null;
        for (JsonObject x : objetos(d.lista("usuarios"))) if (i(x, "codBU") == codBU) u = x;
        if (u == null) throw new Requisicao.Recusa("BU não encontrada: " + codBU);
        byte[] cabecalho = ServidorSubstituto.utf8("SGDMLG LIDERANCA - pacote da BU " + codBU + " (" + s(u, "desBU")
                + "), versao " + s(d.versaoApp, "versaoApp") + "\n");
        byte[] bytes = new byte[256 * 1024];
        System.arraycopy(cabecalho, 0, bytes, 0, cabecalho.length);
        for (int k = cabecalho.length; k < bytes.length; k++) bytes[k] = (byte) (k * 31 + codBU);
        Resposta resp = new Resposta(200, "application/vnd.android.package-archive", bytes);
        resp.nomeArquivo = "sgdmlg_lideranca_bu" + codBU + ".apk";
        return resp;
    }

    static String pagina(String titulo, String corpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
                + titulo + "</h1>" + corpo + "</body></html>";
    }

    private Resposta minhasLojas(Requisicao r) {
        JsonObject u = usuarioLogado(r);
        StringBuilder sb = new StringBuilder("<p>" + s(u, "nomPessoa") + " - " + Dados.hoje(BR) + "</p><ul>");
        for (int codLoja : d.lojasDe(i(u, "codPessoa"))) {
            JsonObject loja = d.loja(codLoja);
            sb.append("<li>").append(s(loja, "nomeLoja")).append(" - ").append(s(loja, "endLoja")).append(", ")
                    .append(s(loja, "numLoja")).append(" - ").append(s(loja, "cidade")).append("</li>");
        }
        return Resposta.html(200, pagina("Minhas Lojas", sb.append("</ul>").toString()));
    }

    private Resposta cli(Requisicao r) {
        String token = r.exige("token").replace(' ', '+');
        String texto;
        try {
            texto = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Requisicao.Recusa("Token inválido");
        }
        int barra = texto.lastIndexOf('/');
        JsonObject u = barra < 0 ? null : d.usuario(texto.substring(0, barra));
        if (u == null || !texto.substring(barra + 1).equals(s(d.raiz, "senhaCli"))) throw new Requisicao.Recusa("Token inválido");
        return Resposta.html(200, pagina("Portal CLI", "<p>Bem-vindo, " + s(u, "nomPessoa") + " (" + s(u, "desBU") + ").</p>"));
    }
}
