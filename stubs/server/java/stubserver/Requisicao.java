/*
 * Servidor substituto do backend do aplicativo (os endpoints PHP do sistema, que não podem ser
 * obtidos). Este arquivo lê uma requisição HTTP: parâmetros da URL, formulário
 * application/x-www-form-urlencoded (como o Retrofit envia @Field/@FieldMap) e multipart/form-data
 * (arquivos enviados com MultipartBody).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Requisicao {

    final String metodo;
    final String caminho;
    /** Campos da URL e do formulário (o último valor de cada nome). */
    final Map<String, String> campos = new LinkedHashMap<>();
    /** Arquivos de um corpo multipart. */
    final List<ServidorSubstituto.Arquivo> arquivos = new ArrayList<>();

    private Requisicao(String metodo, String caminho) {
        this.metodo = metodo;
        this.caminho = caminho;
    }

    static Requisicao ler(HttpExchange ex) throws IOException {
        Requisicao r = new Requisicao(ex.getRequestMethod(), ex.getRequestURI().getPath());
        r.lerUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] corpo = lerTudo(ex.getRequestBody());
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.toLowerCase().startsWith("multipart/")) {
            r.lerMultipart(corpo, tipo);
        } else if (corpo.length > 0) {
            r.lerUrlEncoded(new String(corpo, StandardCharsets.UTF_8));
        }
        return r;
    }

    String campo(String nome) {
        return campos.get(nome);
    }

    /** Campo obrigatório: sem ele a requisição é recusada com um texto. */
    String exige(String nome) {
        String v = campos.get(nome);
        if (v == null || v.trim().isEmpty()) {
            throw new Recusa("Campo obrigatório não enviado: " + nome);
        }
        return v.trim();
    }

    int exigeInt(String nome) {
        String v = exige(nome);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Recusa("Campo " + nome + " inválido: " + v);
        }
    }

    private void lerUrlEncoded(String texto) {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String nome = i < 0 ? par : par.substring(0, i);
            String valor = i < 0 ? "" : par.substring(i + 1);
            campos.put(URLDecoder.decode(nome, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
    }

    private void lerMultipart(byte[] corpo, String tipo) {
        int b = tipo.indexOf("boundary=");
        if (b < 0) throw new Recusa("Multipart sem boundary");
        String boundary = tipo.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] separador = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indice(corpo, separador, 0);
        while (pos >= 0) {
            int inicio = pos + separador.length;
            if (inicio + 1 < corpo.length && corpo[inicio] == '-' && corpo[inicio + 1] == '-') break;
            inicio += 2; // CRLF depois do separador
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
            int proximo = indice(corpo, separador, inicio);
            if (fimCabecalho < 0 || proximo < 0) break;
            String cabecalho = new String(corpo, inicio, fimCabecalho - inicio, StandardCharsets.UTF_8);
            int inicioConteudo = fimCabecalho + 4;
            int fimConteudo = proximo - 2; // CRLF antes do separador
            byte[] conteudo = new byte[Math.max(0, fimConteudo - inicioConteudo)];
            System.arraycopy(corpo, inicioConteudo, conteudo, 0, conteudo.length);
            String nome = atributo(cabecalho, "name");
            String arquivo = atributo(cabecalho, "filename");
            if (arquivo != null) {
                arquivos.add(new ServidorSubstituto.Arquivo(caminho, null, arquivo, conteudo));
            } else if (nome != null) {
                campos.put(nome, new String(conteudo, StandardCharsets.UTF_8));
            }
            pos = proximo;
        }
    }

    private static String atributo(String cabecalho, String nome) {
        int i = cabecalho.indexOf(" " + nome + "=\"");
        if (i < 0) i = cabecalho.indexOf(";" + nome + "=\"");
        if (i < 0) return null;
        int inicio = i + nome.length() + 3;
        int fim = cabecalho.indexOf('"', inicio);
        return fim < 0 ? null : cabecalho.substring(inicio, fim);
    }

    private static int indice(byte[] dados, byte[] busca, int de) {
        externo:
        for (int i = Math.max(0, de); i <= dados.length - busca.length; i++) {
            for (int j = 0; j < busca.length; j++) {
                if (dados[i + j] != busca[j]) continue externo;
            }
            return i;
        }
        return -1;
    }

    private static byte[] lerTudo(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Recusa do servidor: o texto volta ao aplicativo na mensagem que o endpoint usa. */
    static class Recusa extends RuntimeException {
        Recusa(String texto) {
            super(texto);
        }
    }
}
