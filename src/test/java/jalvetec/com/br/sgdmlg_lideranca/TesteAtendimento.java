/*
 * Robolectric tests for the support-ticket screens: the ticket list, the conversation of one
 * ticket, replies with attachments, the new-ticket dialog, refreshing and the new-message notice.
 * Each test logs in through the inherited entra and sincroniza against the stub server held in
 * servidor, then drives the screens with clicks. It checks three things: the rows the
 * RecyclerViews lay out, what the stub server recorded (requests, uploaded files, sent tickets as
 * JSON) and the rows in TB_Atendimento_Chamado_Detalhe, read back through SqliteDataBaseHelper.
 * After every UI action the helpers idle the main looper so that posted work runs before the next
 * assertion, and work that finishes later is awaited with a condition passed to aguarda.
 * ReceiverComActivity only takes effect in the test that installs it through @Config, and its
 * static activity must be set before the conversation's setup, which abreConversa does.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamado;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.ActivityListaChamadoDetalhado;
import jalvetec.com.br.sgdmlg_lideranca.principal.atendimento.fragmento.FragmentoDialogAtendimentoChamado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Departamento;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import stubserver.ServidorSubstituto;

import static org.junit.Assert.*;

/** Chamados (Atendimento) — lista, conversa, resposta com anexo, novo chamado, atualização e aviso. */
public class TesteAtendimento extends TesteBase {

    /**
     * Prefix of every stub-server path the app calls. Request paths and Arquivo.caminho are
     * compared against P plus the script name, so this value must match the base path the app is
     * configured with.
     */
    private static final String P = "/mobileretrofit_lideranca/";

    /**
     * The account "supervisor" sees two tickets and "supervisor2" sees none. The empty case is
     * what makes txtNotFound visible, while with rows present it stays hidden.
     */
    @Test
    public void listaMostraMeusChamadosESemChamadosAvisa() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        List<String> linhas = linhas(lista.findViewById(R.id.rv));
        assertEquals(2, linhas.size());
        String pedido = linha(linhas, "COMERCIAL");
        // One row holds the department, the type, the unread count and the text of the last
        // message, because linhas joins the nome and mensagem fields of each row.
        assertTrue(pedido, pedido.contains("PEDIDO") && pedido.contains("Não lidas: 1")
                && pedido.contains("Pedido da loja Magazine Centro nao foi faturado."));
        assertTrue(linha(linhas, "PRODUTO").contains("AVARIA"));
        visivel(lista.findViewById(R.id.txtNotFound), false);
        RecyclerView rv = lista.findViewById(R.id.rv);
        assertEquals(lista.getResources().getColor(R.color.vermelho), cor(linhaView(rv, "COMERCIAL")));   // aberto
        assertEquals(lista.getResources().getColor(R.color.iniciado), cor(linhaView(rv, "PRODUTO")));     // em andamento

        ActivityListaChamado vazia = abreLista("supervisor2");
        assertTrue(linhas(vazia.findViewById(R.id.rv)).isEmpty());
        visivel(vazia.findViewById(R.id.txtNotFound), true);
    }

    @Test
    public void conversaMostraMensagensEMarcaLidas() throws Exception {
        // The message is queued for ticket 5002, while COMERCIAL is ticket 5001 (see the
        // codAtendimento check in respostaComFotoEnviaAnexoEMensagem). So opening COMERCIAL must
        // not mark it as read, and another ticket keeps an unread message.
        servidor.novaMensagem(5002, "Troca feita, favor conferir na loja.");
        ActivityListaChamadoDetalhado conversa = abreConversa(abreLista("supervisor"), "COMERCIAL");
        RecyclerView rv = conversa.findViewById(R.id.rv);
        List<String> linhas = linhas(rv);
        assertEquals(2, linhas.size());
        assertTrue(linhas.get(0).contains("Pedido da loja Magazine Centro"));
        assertTrue(linhas.get(1).contains("ATENDENTE SAC") && linhas.get(1).contains("Estamos verificando"));
        assertEquals(1, rv.getAdapter().getItemViewType(0));   // enviada por mim
        assertEquals(2, rv.getAdapter().getItemViewType(1));   // recebida
        assertEquals("COMERCIAL", conversa.getSupportActionBar().getTitle().toString());

        // The server must first record that detail 50012 was read. Only then is the local flLido
        // for that row checked to be 1.
        aguarda(() -> servidor.mensagensLidas().contains(50012L));
        assertEquals(1, flLido(50012L));

        // De volta à lista, só este chamado ficou sem mensagens não lidas.
        conversa.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        // aguardaTela catches the Intent the conversation starts when it goes back, and the list
        // is rebuilt from it. The counts are read only after its loading indicator is hidden.
        ActivityListaChamado lista = abre(ActivityListaChamado.class, aguardaTela(conversa, ActivityListaChamado.class));
        aguarda(() -> lista.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        List<String> chamados = linhas(lista.findViewById(R.id.rv));
        assertTrue(linha(chamados, "COMERCIAL").contains("Não lidas: 0"));
        assertTrue(linha(chamados, "PRODUTO").contains("Não lidas: 1"));
    }

    @Test
    public void respostaComFotoEnviaAnexoEMensagem() throws Exception {
        ActivityListaChamadoDetalhado conversa = abreConversa(abreLista("supervisor"), "COMERCIAL");
        // arquivo writes a 1600x1200 JPEG, which the upload later has to shrink.
        escolheArquivo(conversa, clipe(conversa), arquivo("foto_pedido.jpg"));
        ((EditText) conversa.findViewById(R.id.edtmensagem)).setText("Segue a foto da nota fiscal.");
        conversa.findViewById(R.id.imgsend).performClick();
        assertEquals(conversa.getString(R.string.enviar_mensagem), mensagemUltimoDialogo());
        // The positive button of the confirmation dialog is what starts the upload and the send.
        // Without it, nothing reaches the stub server.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        RecyclerView rv = conversa.findViewById(R.id.rv);
        // Two existing messages plus the one just sent gives 3 rows. Right after that, the text
        // box is empty and the clip shows the plain attach icon again.
        aguarda(() -> linhas(rv).size() == 3);
        assertTrue(linhas(rv).get(2).contains("Segue a foto da nota fiscal."));
        assertEquals("", ((EditText) conversa.findViewById(R.id.edtmensagem)).getText().toString());
        assertEquals(R.drawable.ic_attach_preto, icone(clipe(conversa)));

        ServidorSubstituto.Arquivo anexo = servidor.arquivos().get(0);
        assertEquals(P + "enviarArquivos.php", anexo.caminho);
        assertEquals("100", anexo.pasta);
        assertEquals("foto_pedido.jpg", anexo.nome);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size from the header, so outWidth and outHeight
        // can be checked without decoding the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(anexo.bytes, 0, anexo.bytes.length, o);
        // The 1600x1200 source must arrive no larger than 800x600, and with a width above 0, which
        // proves the bytes really are an image.
        assertTrue(o.outWidth + "x" + o.outHeight, o.outWidth <= 800 && o.outHeight <= 600 && o.outWidth > 0);

        JsonObject enviado = servidor.chamados().get(0);
        assertEquals(5001, enviado.get("codAtendimento").getAsLong());
        JsonObject msg = enviado.getAsJsonArray("mListaDetalhe").get(0).getAsJsonObject();
        assertEquals("foto_pedido.jpg", msg.get("anexo").getAsString());
        assertEquals("jpg", msg.get("tipoAnexo").getAsString());
        // The local table for ticket 5001 now holds the two downloaded messages plus the one sent.
        assertEquals(3, contaMensagens(5001L));
    }

    @Test
    public void anexoMostraIconeVisualizaERemove() throws Exception {
        ActivityListaChamadoDetalhado conversa = abreConversa(abreLista("supervisor"), "COMERCIAL");
        ImageView clipe = clipe(conversa);

        escolheArquivo(conversa, clipe, arquivo("planilha.xlsx"));
        assertEquals(R.drawable.ic_excel, icone(clipe));
        clipe.performClick();
        assertEquals(conversa.getString(R.string.msg_deseja_excluir), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.ic_attach_preto, icone(clipe));

        escolheArquivo(conversa, clipe, arquivo("relatorio.pdf"));
        assertEquals(R.drawable.ic_pdf, icone(clipe));
        clipe.performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        escolheArquivo(conversa, clipe, arquivo("foto.png"));
        assertTrue(clipe.getDrawable() instanceof BitmapDrawable);
        clipe.performClick();
        assertEquals(conversa.getString(R.string.oq_deseja), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_NEUTRAL);     // Visualizar
        AlertDialog galeria = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(galeria.isShowing());
        galeria.dismiss();
        clipe.performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);    // Excluir
        assertEquals(R.drawable.ic_attach_preto, icone(clipe));
    }

    @Test
    public void novoChamadoEnviaEApareceNaLista() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        FragmentoDialogAtendimentoChamado dialogo = abreNovoChamado(lista);
        escolheDepartamento(dialogo, 1, 2);
        assertEquals(3, ((Spinner) v(dialogo, R.id.spntipoatendimento)).getAdapter().getCount());   // SELECIONE + os tipos do COMERCIAL
        visivel(v(dialogo, R.id.lnredelojaproduto), false);
        ((EditText) v(dialogo, R.id.edtdescricao)).setText("Preco errado no tabloide da semana.");
        salva(dialogo);
        assertEquals(lista.getString(R.string.abrir_chamado), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        aguarda(() -> dialogo.getDialog() == null && linhas(lista.findViewById(R.id.rv)).size() == 3);
        assertTrue(linhas(lista.findViewById(R.id.rv)).stream().anyMatch(l -> l.contains("PRECO") && l.contains("Preco errado no tabloide")));
        JsonObject enviado = servidor.chamados().get(0);
        assertEquals(1, enviado.get("codDepartamento").getAsInt());
        assertEquals(2, enviado.get("codTipoAtendimento").getAsInt());
        // With no store chosen, the ticket is sent with codLoja 0.
        assertEquals(0, enviado.get("codLoja").getAsInt());
        // The code the server assigned to the new ticket is used to check that its first message
        // was saved locally.
        assertEquals(1, contaMensagens(enviado.get("codAtendimento").getAsLong()));
    }

    @Test
    public void atualizarBaixaOsChamadosDeNovo() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        servidor.novaMensagem(5001, "Faturamento liberado hoje.");
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        aguarda(() -> linhas(lista.findViewById(R.id.rv)).stream().anyMatch(l -> l.contains("COMERCIAL") && l.contains("Não lidas: 2")));
        assertEquals(3, contaMensagens(5001L));
    }

    @Test
    @Config(shadows = ReceiverComActivity.class)
    public void avisoDeMensagemNovaRecarregaAConversa() throws Exception {
        // Only this test installs the shadow, so only here does a broadcast reach the receiver
        // with the conversation as its context.
        ActivityListaChamado lista = abreLista("supervisor");
        servidor.novaMensagem(5001, "Faturamento liberado hoje.");
        ActivityListaChamadoDetalhado conversa = abreConversa(lista, "COMERCIAL");
        RecyclerView rv = conversa.findViewById(R.id.rv);
        // The conversation must end up with the message queued for ticket 5001 as its third row.
        aguarda(() -> linhas(rv).size() == 3);
        assertTrue(linhas(rv).get(2).contains("Faturamento liberado hoje."));
        assertTrue(servidor.requisicoes().contains(P + "dadosJsonAtendimentoNotificacao.php"));
    }

    // ---- regras ----

    @Test
    public void textoPrecisaDeDezCaracteres() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        FragmentoDialogAtendimentoChamado dialogo = abreNovoChamado(lista);
        escolheDepartamento(dialogo, 1, 1);
        EditText descricao = v(dialogo, R.id.edtdescricao);
        descricao.setText("123456789");
        salva(dialogo);
        assertNotNull(descricao.getError());
        assertTrue(dialogo.getDialog().isShowing());
        dialogo.dismiss();

        ActivityListaChamadoDetalhado conversa = abreConversa(lista, "COMERCIAL");
        EditText mensagem = conversa.findViewById(R.id.edtmensagem);
        mensagem.setText("   curta   ");
        conversa.findViewById(R.id.imgsend).performClick();
        assertNotNull(mensagem.getError());
        mensagem.setText("1234567890");
        conversa.findViewById(R.id.imgsend).performClick();
        assertEquals(conversa.getString(R.string.enviar_mensagem), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(servidor.requisicoes().contains(P + "enviarDadosAtendimento.php"));
    }

    @Test
    public void outraExtensaoERecusadaENaoEEnviada() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        FragmentoDialogAtendimentoChamado dialogo = abreNovoChamado(lista);
        ImageView clipeDialogo = v(dialogo, R.id.imgattach);
        escolheArquivo(lista, clipeDialogo, arquivo("notas.txt"));
        assertEquals(lista.getString(R.string.arquivo_formato), mensagemUltimoDialogo());
        assertEquals(R.drawable.ic_attach_preto, icone(clipeDialogo));
        assertEquals("", ((TextView) v(dialogo, R.id.txtnomearquivo)).getText().toString());
        dialogo.dismiss();

        ActivityListaChamadoDetalhado conversa = abreConversa(lista, "COMERCIAL");
        ImageView clipe = clipe(conversa);
        escolheArquivo(conversa, clipe, arquivo("notas.txt"));
        assertEquals(conversa.getString(R.string.arquivo_formato), mensagemUltimoDialogo());
        assertEquals(R.drawable.ic_attach_preto, icone(clipe));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // O clipe volta a abrir a escolha e a mensagem segue sem o arquivo recusado.
        escolheArquivo(conversa, clipe, arquivo("relatorio.pdf"));
        assertEquals(R.drawable.ic_pdf, icone(clipe));
        clipe.performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);    // Excluir
        ((EditText) conversa.findViewById(R.id.edtmensagem)).setText("Mensagem sem anexo nenhum.");
        conversa.findViewById(R.id.imgsend).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> servidor.chamados().size() == 1);
        assertTrue(servidor.arquivos().isEmpty());
        assertEquals("", servidor.chamados().get(0).getAsJsonArray("mListaDetalhe").get(0).getAsJsonObject().get("anexo").getAsString());
    }

    @Test
    public void departamentoQuatroPedeRedeLojaEProduto() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        FragmentoDialogAtendimentoChamado dialogo = abreNovoChamado(lista);
        escolheDepartamento(dialogo, 4, 6);
        visivel(v(dialogo, R.id.lnredelojaproduto), true);
        ((EditText) v(dialogo, R.id.edtdescricao)).setText("Loja sem lavadoras no estoque.");
        salva(dialogo);
        assertTrue(mensagemUltimoDialogo().contains("Rede"));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        Spinner rede = v(dialogo, R.id.spnrede);
        seleciona(rede, i -> ((RedeLoja) i).getCodRede() == 20);
        Spinner loja = v(dialogo, R.id.spnloja);
        assertEquals(3, loja.getAdapter().getCount());    // SELECIONE + as duas lojas da rede
        salva(dialogo);
        assertTrue(mensagemUltimoDialogo().contains("Loja"));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        seleciona(loja, i -> ((RedeLoja) i).getCodLoja() == 1004);
        ((EditText) v(dialogo, R.id.edtproduto)).setText("LAVADORA ALFA 12KG");
        salva(dialogo);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> servidor.chamados().size() == 1 && dialogo.getDialog() == null);
        JsonObject enviado = servidor.chamados().get(0);
        assertEquals(4, enviado.get("codDepartamento").getAsInt());
        assertEquals(1004, enviado.get("codLoja").getAsInt());
        assertEquals("LAVADORA ALFA 12KG", enviado.get("desProduto").getAsString());

        // Outro departamento esconde o bloco.
        FragmentoDialogAtendimentoChamado outro = abreNovoChamado(lista);
        // The dialog opens on department 4, type 5, which shows the block, and switching to
        // department 2 must hide it again.
        escolheDepartamento(outro, 4, 5);
        escolheDepartamento(outro, 2, 3);
        visivel(v(outro, R.id.lnredelojaproduto), false);
    }

    @Test
    public void recusaDoServidorMostraOTexto() throws Exception {
        ActivityListaChamado lista = abreLista("supervisor");
        ActivityListaChamadoDetalhado conversa = abreConversa(lista, "COMERCIAL");
        // The failure is queued with HTTP 200 and a text body. The app shows that body to the
        // user, adds no row, keeps the 2 local messages and leaves the typed text in place.
        servidor.falharProxima(P + "enviarDadosAtendimento.php", 200, "Chamado bloqueado para respostas");
        ((EditText) conversa.findViewById(R.id.edtmensagem)).setText("Alguma novidade sobre o pedido?");
        conversa.findViewById(R.id.imgsend).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Chamado bloqueado para respostas".equals(mensagemUltimoDialogo()));
        assertEquals(2, linhas(conversa.findViewById(R.id.rv)).size());
        assertEquals(2, contaMensagens(5001L));
        assertEquals("Alguma novidade sobre o pedido?", ((EditText) conversa.findViewById(R.id.edtmensagem)).getText().toString());

        // No novo chamado a recusa aparece e o diálogo fica aberto para outra tentativa.
        conversa.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        ActivityListaChamado volta = abre(ActivityListaChamado.class, aguardaTela(conversa, ActivityListaChamado.class));
        FragmentoDialogAtendimentoChamado dialogo = abreNovoChamado(volta);
        escolheDepartamento(dialogo, 2, 3);
        ((EditText) v(dialogo, R.id.edtdescricao)).setText("Ponto do dia 10 nao registrado.");
        // When the new-ticket send is refused, the dialog stays open and the list keeps its 2
        // tickets.
        servidor.falharProxima(P + "enviarDadosAtendimento.php", 200, "Departamento fechado para novos chamados");
        salva(dialogo);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Departamento fechado para novos chamados".equals(mensagemUltimoDialogo()));
        assertTrue(dialogo.getDialog().isShowing());
        assertEquals(2, linhas(volta.findViewById(R.id.rv)).size());
    }

    // ---- ajudantes ----

    /** Entra, sincroniza e abre a lista pelo item "atendimento" do menu lateral; espera a carga. */
    private ActivityListaChamado abreLista(String usuario) throws Exception {
        // The password is the one the stub server accepts for these accounts. sincroniza runs
        // before the menu is used, so the ticket data has been downloaded by the time the list
        // opens.
        ActivityPrincipal principal = entra(usuario, "123456");
        sincroniza(principal);
        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.atendimento));
        ActivityListaChamado lista = abre(ActivityListaChamado.class, aguardaTela(principal, ActivityListaChamado.class));
        aguarda(() -> lista.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return lista;
    }

    /** Toca a linha do chamado do departamento e abre a conversa carregada. */
    private ActivityListaChamadoDetalhado abreConversa(ActivityListaChamado lista, String departamento) throws Exception {
        // The row is found by the department text in it, and the click goes to its mrow child, the
        // view that opens the conversation.
        linhaView(lista.findViewById(R.id.rv), departamento).findViewById(R.id.mrow).performClick();
        // The activity is built here rather than through abre so that ReceiverComActivity.activity
        // can be set between get() and setup(). That way, any broadcast sent while the screen
        // starts already carries this activity.
        ActivityController<ActivityListaChamadoDetalhado> tela = Robolectric.buildActivity(ActivityListaChamadoDetalhado.class,
                aguardaTela(lista, ActivityListaChamadoDetalhado.class));
        ActivityListaChamadoDetalhado conversa = tela.get();
        ReceiverComActivity.activity = conversa;
        tela.setup();
        // Loading is over only when the indicator is hidden and the notification endpoint has been
        // called, so later assertions do not race the startup requests.
        aguarda(() -> conversa.findViewById(R.id.loading).getVisibility() != View.VISIBLE
                && servidor.requisicoes().contains(P + "dadosJsonAtendimentoNotificacao.php"));
        return conversa;
    }

    /** Textos das linhas mostradas pela lista (nome, mensagem). */
    private static List<String> linhas(RecyclerView rv) {
        // Idling first lets posted adapter updates run. Measuring and laying out at 1000x8000
        // makes the RecyclerView bind its children, so only rows that fit in 8000 pixels of height
        // are counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 8000);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            StringBuilder s = new StringBuilder();
            for (int id : new int[]{R.id.nome, R.id.mensagem}) {
                TextView t = v.findViewById(id);
                // Hidden or missing fields are skipped, and each kept field ends with a newline. A
                // row with neither field gives an empty string.
                if (t != null && t.getVisibility() == View.VISIBLE) s.append(t.getText()).append('\n');
            }
            r.add(s.toString());
        }
        return r;
    }

    /** A linha da lista de chamados cujo texto tem o trecho. */
    private static View linhaView(RecyclerView rv, String trecho) {
        List<String> linhas = linhas(rv);
        // The index of the first matching string is also the index of the child, because linhas
        // reads the children in the same order. If two rows have the same text, the first one is
        // returned.
        return rv.getChildAt(linhas.indexOf(linha(linhas, trecho)));
    }

    private static int cor(View linha) {
        // Expects the imgstatus background to be a ColorDrawable. Any other drawable ends the test
        // with a ClassCastException.
        return ((android.graphics.drawable.ColorDrawable) linha.findViewById(R.id.imgstatus).getBackground()).getColor();
    }

    private static String linha(List<String> linhas, String trecho) {
        for (String l : linhas) if (l.contains(trecho)) return l;
        // fail throws, so the return of null below is never reached. It is there only because the
        // method must return a value.
        fail("sem linha com " + trecho + ": " + linhas);
        return null;
    }

    /** Toca o clipe e devolve o arquivo pela escolha de arquivos do sistema. */
    private void escolheArquivo(Activity tela, View clipe, File arquivo) {
        clipe.performClick();
        Intent pedido = Shadows.shadowOf(tela).getNextStartedActivity();

        // The click may have started other activities first. They are skipped until the
        // file-chooser Intent appears, and null means the queue ran out without one.
        while (pedido != null && !Intent.ACTION_GET_CONTENT.equals(pedido.getAction()))
            pedido = Shadows.shadowOf(tela).getNextStartedActivity();
        assertNotNull("a escolha de arquivo não abriu", pedido);
        // Delivers RESULT_OK with the file's Uri to the screen's onActivityResult, and the idle
        // then runs whatever that handler posted.
        Shadows.shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Arquivo escolhido pelo usuário: imagem 1600x1200 para .jpg/.png, texto para o resto. */
    private static File arquivo(String nome) throws Exception {
        // A file with the same name is overwritten, so each call starts from fresh contents.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), nome);
        f.getParentFile().mkdirs();
        if (nome.endsWith(".jpg") || nome.endsWith(".png")) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A blank 1600x1200 bitmap is saved as PNG or as JPEG at quality 90, depending on
                // the extension. Larger than 800x600, it forces the app to scale it down.
                Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
                        .compress(nome.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            Files.write(f.toPath(), "conteudo do arquivo".getBytes());
        }
        return f;
    }

    private FragmentoDialogAtendimentoChamado abreNovoChamado(ActivityListaChamado lista) {
        lista.findViewById(R.id.fabAdicionar).performClick();
        // The idle makes the pending fragment transaction run. Without it, the tag lookup would
        // return null and the isShowing check would throw.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FragmentoDialogAtendimentoChamado f = (FragmentoDialogAtendimentoChamado)
                lista.getSupportFragmentManager().findFragmentByTag("ATENDIMENTO_CHAMADO_ADD");
        assertTrue(f.getDialog().isShowing());
        return f;
    }

    private void escolheDepartamento(FragmentoDialogAtendimentoChamado f, int codDepartamento, int codTipo) {
        // The department has to be chosen first, because its selection is what fills the type
        // spinner. Items in both spinners are read as Departamento.
        seleciona(v(f, R.id.spndepartamento), i -> ((Departamento) i).getCodDepartamento() == codDepartamento);
        seleciona(v(f, R.id.spntipoatendimento), i -> ((Departamento) i).getCodTipoAtendimento() == codTipo);
    }

    private static void seleciona(Spinner s, java.util.function.Predicate<Object> item) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.test(s.getAdapter().getItem(i))) {
                // The first matching position is chosen. The idle then lets the spinner's
                // selection listener run before the caller goes on.
                s.setSelection(i);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("item não encontrado no spinner");
    }

    private static void salva(FragmentoDialogAtendimentoChamado f) {
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T v(FragmentoDialogAtendimentoChamado f, int id) {
        // Searches the view tree of the fragment's dialog. T is inferred from the assignment, so
        // asking for the wrong view type fails with a ClassCastException at the call site.
        return f.getDialog().findViewById(id);
    }

    /** O clipe da barra de mensagem (as linhas da conversa também têm um imgattach). */
    private static ImageView clipe(ActivityListaChamadoDetalhado conversa) {
        return ((View) conversa.findViewById(R.id.edtmensagem).getParent()).findViewById(R.id.imgattach);
    }

    private static int icone(ImageView v) {
        // Gives the drawable resource id Robolectric recorded for the image. The .png case is
        // checked with instanceof instead, because a picture loaded from a file does not come from
        // a resource.
        return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int flLido(long codAtendimentoDetalhe) throws Exception {
        return inteiro("SELECT flLido FROM TB_Atendimento_Chamado_Detalhe WHERE codAtendimentoDetalhe = ?", codAtendimentoDetalhe);
    }

    private static int contaMensagens(long codAtendimento) throws Exception {
        return inteiro("SELECT COUNT(*) FROM TB_Atendimento_Chamado_Detalhe WHERE codAtendimento = ?", codAtendimento);
    }

    /**
     * Opens its own connection and closes the cursor and then the connection on every path. The
     * argument is bound as text and still matches the INTEGER columns, as the table definitions
     * rely on. COUNT(*) always returns one row, while a flLido query that finds no row makes
     * getInt throw.
     */
    private static int inteiro(String sql, long arg) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(RuntimeEnvironment.getApplication());
        try (Cursor c = db.rawQuery(sql, new String[]{String.valueOf(arg)})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * No aparelho, o receiver registrado por uma Activity recebe a própria Activity como context
     * (ContextImpl.getOuterContext), e BroadCastReceived conta com isso; o Robolectric entrega o
     * ContextImpl de quem enviou, o mesmo da aplicação. Aqui o aviso chega com a Activity que o teste abriu.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ReceiverComActivity extends ShadowContextImpl {
        /**
         * Robolectric creates the shadow instance itself, so the test hands the activity over
         * through this static field. Each abreConversa call overwrites it, and it stays set after
         * the test ends.
         */
        static Activity activity;

        @Implementation
        protected void sendBroadcast(Intent intent) {
            // The broadcast goes to the instrumentation shadow's sendBroadcastWithPermission
            // through reflection, with the parameter types spelled out. No user handle and no
            // receiver permission are passed, and the activity that abreConversa stored is passed
            // as the context the receivers are given.
            ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "sendBroadcastWithPermission",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent),
                    ReflectionHelpers.ClassParameter.from(android.os.UserHandle.class, null),
                    ReflectionHelpers.ClassParameter.from(String.class, null),
                    ReflectionHelpers.ClassParameter.from(Context.class, activity));
        }
    }
}
