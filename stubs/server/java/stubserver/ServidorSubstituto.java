/*
 * Servidor substituto do backend do aplicativo (os endpoints PHP do sistema, que não podem ser
 * obtidos). Responde nos mesmos caminhos (R.string.url = http://127.0.0.1:18765/ e cada url_*),
 * a partir de stubs/server/dados.json e do que o aplicativo envia, que fica guardado em memória.
 *
 * Uso: ServidorSubstituto s = ServidorSubstituto.iniciar(18765); ... s.parar();
 * Linha de comando: java -cp <classes>:<gson.jar> stubserver.ServidorSubstituto [porta] [dados.json]
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorSubstituto {

    /** Porta de R.string.url. */
    public static final int PORTA = 18765;

    /** Arquivo recebido (foto em base64 já decodificada ou parte de um multipart). */
    public static class Arquivo {
        /** Caminho do endpoint que recebeu o arquivo. */
        public final String caminho;
        /** Pasta informada pelo aplicativo (codLoja, codPessoa ou pastaPesquisa). */
        public String pasta;
        public final String nome;
        public final byte[] bytes;

        Arquivo(String caminho, String pasta, String nome, byte[] bytes) {
            this.caminho = caminho;
            this.pasta = pasta;
            this.nome = nome;
            this.bytes = bytes;
        }
    }

    private final HttpServer servidor;
    private final ExecutorService executor;
    final Dados dados;
    private final Rotas rotas;

    // O que o aplicativo enviou (acesso sincronizado neste objeto).
    final List<String> requisicoes = new ArrayList<>();
    final List<JsonObject> checkins = new ArrayList<>();
    final List<JsonObject> pesquisas = new ArrayList<>();
    final List<JsonObject> avaliacoes = new ArrayList<>();
    final List<JsonObject> controleKm = new ArrayList<>();
    final List<JsonObject> trackers = new ArrayList<>();
    final List<JsonObject> justificativas = new ArrayList<>();
    final List<JsonObject> lojasIncluidas = new ArrayList<>();
    final List<JsonObject> chamados = new ArrayList<>();
    final List<JsonObject> vendasBlackFriday = new ArrayList<>();
    final List<Long> mensagensLidas = new ArrayList<>();
    final List<Arquivo> arquivos = new ArrayList<>();

    // Falha pedida por um teste para a próxima requisição.
    private boolean falhaArmada;
    private String falhaCaminho;
    private int falhaCodigo;
    private String falhaTexto;

    private ServidorSubstituto(int porta, Path arquivoDados) throws IOException {
        dados = new Dados(arquivoDados);
        rotas = new Rotas(this);
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", this::atender);
        executor = Executors.newFixedThreadPool(4);
        servidor.setExecutor(executor);
    }

    /** Inicia na porta dada com stubs/server/dados.json (ou a propriedade stubserver.dados). */
    public static ServidorSubstituto iniciar(int porta) throws IOException {
        return iniciar(porta, arquivoDadosPadrao());
    }

    public static ServidorSubstituto iniciar(int porta, Path arquivoDados) throws IOException {
        ServidorSubstituto s = new ServidorSubstituto(porta, arquivoDados);
        s.servidor.start();
        return s;
    }

    public void parar() {
        servidor.stop(0);
        executor.shutdownNow();
    }

    /** Base do Retrofit para este servidor, como R.string.url. */
    public String url() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    // ---- Controle pelos testes ----

    /**
     * A próxima requisição (de qualquer caminho, ou só do caminho dado, ex.
     * "/mobileretrofit_lideranca/enviarDados.php") falha: codigoHttp 200 responde a recusa com o
     * texto na mensagem que o endpoint usa; outro código responde esse erro HTTP.
     */
    public synchronized void falharProxima(String caminho, int codigoHttp, String texto) {
        falhaArmada = true;
        falhaCaminho = caminho;
        falhaCodigo = codigoHttp;
        falhaTexto = texto;
    }

    public void falharProxima(int codigoHttp, String texto) {
        falharProxima(null, codigoHttp, texto);
    }

    /** Muda a versão servida em VERSAOAPP. */
    public synchronized void versaoApp(String versao) {
        dados.versaoApp.addProperty("versaoApp", versao);
    }

    /** O formulário passa a aceitar várias respostas (flMultiplasRespostas 1) nas próximas cargas. */
    public synchronized void respostasMultiplas(int codFormulario) {
        dados.formulario(codFormulario).addProperty("flMultiplasRespostas", 1);
    }

    /** Um atendente responde no chamado (mensagem nova, não lida, com a data de agora). */
    public synchronized void novaMensagem(long codAtendimento, String texto) {
        dados.novaMensagem(codAtendimento, texto);
    }

    // ---- O que o aplicativo enviou ----

    /** Caminhos pedidos, na ordem. */
    public synchronized List<String> requisicoes() { return new ArrayList<>(requisicoes); }
    /** Registros CheckInOut recebidos em url_json_checkin. */
    public synchronized List<JsonObject> checkins() { return new ArrayList<>(checkins); }
    /** Objetos PESQUISA recebidos em url_enviar_dados (visitas, Domínio PDV, formulários do promotor). */
    public synchronized List<JsonObject> pesquisas() { return new ArrayList<>(pesquisas); }
    /** Objetos PESQUISA recebidos em url_enviar_dados_formulario (avaliações da Minha Equipe). */
    public synchronized List<JsonObject> avaliacoes() { return new ArrayList<>(avaliacoes); }
    /** Registros ColetaControleKm recebidos em url_json_controle_km. */
    public synchronized List<JsonObject> controleKm() { return new ArrayList<>(controleKm); }
    /** Registros Tracker recebidos em url_json_tracker. */
    public synchronized List<JsonObject> trackers() { return new ArrayList<>(trackers); }
    /** Registros Efetividade justificados recebidos em url_json_justificativa. */
    public synchronized List<JsonObject> justificativas() { return new ArrayList<>(justificativas); }
    /** LojasMinhaEquipe recebidas em url_json_incluir_loja e aceitas. */
    public synchronized List<JsonObject> lojasIncluidas() { return new ArrayList<>(lojasIncluidas); }
    /** AtendimentoChamado (chamado novo ou resposta) recebidos em url_enviar_dados_atendimento. */
    public synchronized List<JsonObject> chamados() { return new ArrayList<>(chamados); }
    /** BlackFriday recebidas em url_enviar_dados_black_friday e aceitas. */
    public synchronized List<JsonObject> vendasBlackFriday() { return new ArrayList<>(vendasBlackFriday); }
    /** codAtendimentoDetalhe marcados como lidos em url_atendimento_lido. */
    public synchronized List<Long> mensagensLidas() { return new ArrayList<>(mensagensLidas); }
    /** Fotos e anexos recebidos (fotoPHPPasta.php, fotoBlackFriday.php, url_enviar_arquivos). */
    public synchronized List<Arquivo> arquivos() { return new ArrayList<>(arquivos); }

    // ---- HTTP ----

    private void atender(HttpExchange ex) throws IOException {
        Rotas.Resposta resposta;
        try {
            Requisicao req = Requisicao.ler(ex);
            synchronized (this) {
                requisicoes.add(req.caminho);
                Rotas.Rota rota = rotas.rota(req.caminho);
                if (rota == null) {
                    resposta = Rotas.Resposta.texto(404, "Endereço não encontrado: " + req.caminho);
                } else if (falhaArmada && (falhaCaminho == null || falhaCaminho.equals(req.caminho))) {
                    falhaArmada = false;
                    resposta = falhaCodigo == 200 ? rota.recusa(falhaTexto) : Rotas.Resposta.texto(falhaCodigo, falhaTexto);
                } else {
                    resposta = rota.atender(req);
                }
            }
        } catch (Exception e) {
            resposta = Rotas.Resposta.texto(500, "Erro no servidor substituto: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resposta.tipo);
            if (resposta.nomeArquivo != null) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + resposta.nomeArquivo + "\"");
            }
            ex.sendResponseHeaders(resposta.status, resposta.corpo.length == 0 ? -1 : resposta.corpo.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resposta.corpo);
            }
        } finally {
            ex.close();
        }
    }

    private static Path arquivoDadosPadrao() {
        String propriedade = System.getProperty("stubserver.dados");
        if (propriedade != null) return Paths.get(propriedade);
        Path p = Paths.get("stubs/server/dados.json");
        return Files.exists(p) ? p : Paths.get("dados.json");
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA;
        ServidorSubstituto s = iniciar(porta, args.length > 1 ? Paths.get(args[1]) : arquivoDadosPadrao());
        System.out.println("Servidor substituto em " + s.url() + " (Ctrl+C para parar)");
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
