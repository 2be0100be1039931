/*
 * Drives the app's sales screen, the promoter forms, the web portal and two background tasks
 * through Robolectric, checking screens, the app's SQLite tables and what the stub server from
 * TesteBase records. Most tests start from principalSincronizada, which logs in as the supervisor
 * and syncs, so the stub's data is already in the database. They then open screens from the side
 * menu or from the next started intent. After a screen opens they wait for its loading view to
 * hide, and read rows through linha, which forces layout. Database reads and writes go through
 * conta and executa, which open and close the app's helper database for each query.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import jalvetec.com.br.sgdmlg_lideranca.dao.TrackerDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.ActivityListaBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.principal.formulario.ActivityColetaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.principal.formulario.ActivityListaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.principal.webviewcli.ActivityWebViewCLI;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogoListaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Tracker;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarDados_Retrofit_ResponseBody;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskTracker;
import jalvetec.com.br.sgdmlg_lideranca.util.MontarPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import stubserver.ServidorSubstituto;

import static org.junit.Assert.*;

/** Black Friday, formulários do promotor, portal CLI e as tarefas públicas sem chamador. */
public class TesteBlackFridayFormularios extends TesteBase {

    /**
     * Stub server paths for the download and the upload of sales. The tests look for them in
     * servidor.requisicoes() and pass them to falharProxima so that the next call to that path is
     * refused.
     */
    private static final String BLACK_FRIDAY = "/mobileretrofit_lideranca/dadosJsonBlackFriday.php";
    private static final String ENVIO_BLACK_FRIDAY = "/mobileretrofit_lideranca/enviarDadosBlackFriday.php";

    // ---- Black Friday ----

    @Test
    public void vendasBlackFridayPorLojaComStatusEContador() throws Exception {
        ActivityPrincipal principal = principalSincronizada();
        NavigationView nav = principal.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_blackfriday).isVisible());
        // contador reads the text of the menu item's action view. It drops from 2 to 1 once a sale
        // is sent in the photo test, so it counts unsent sales.
        assertEquals("2", contador(principal, R.id.nav_blackfriday));

        ActivityListaBlackFriday bf = abreBlackFriday(principal);
        Spinner lojas = bf.findViewById(R.id.spn_loja);
        // Three entries: a "SELECIONE" placeholder first, then one per store with sales. The
        // placeholder starts selected, so the not-found text is shown.
        assertEquals(3, lojas.getAdapter().getCount());
        assertEquals("SELECIONE", ((BlackFriday) lojas.getAdapter().getItem(0)).getNomLoja());
        assertEquals("SELECIONE", ((TextView) lojas.getSelectedView()).getText().toString());
        visivel(bf.findViewById(R.id.txtNotFound), true);

        RecyclerView rv = escolheLoja(bf, "MAGAZINE CENTRO", 2);
        String texto = texto(linha(rv, 0), R.id.nome);
        assertTrue(texto, texto.contains("Vendedor: PAULO VENDEDOR") && texto.contains("N° Nota: 000123"));
        // Status is shown as the background colour of the image, compared with the colour
        // resource. A sale not yet sent uses R.color.iniciado.
        assertEquals(cor(bf, R.color.iniciado), fundo(linha(rv, 0).findViewById(R.id.imgstatus)));
        // The photo strip stays hidden until photos are stored for that sale.
        visivel(linha(rv, 0).findViewById(R.id.ln_recycle), false);

        // Venda já enviada: status concluído e a linha não abre a coleta das fotos.
        rv = escolheLoja(bf, "MAGAZINE BATEL", 1);
        // After the second store is chosen, rv is the same RecyclerView with new content.
        assertEquals(cor(bf, R.color.concluido), fundo(linha(rv, 0).findViewById(R.id.imgstatus)));
        // Without a click listener the row cannot open the photo dialog.
        assertFalse(linha(rv, 0).findViewById(R.id.mrow).hasOnClickListeners());
    }

    @Test
    public void atualizarBlackFridaySubstituiAsVendasEErroMostraOTexto() throws Exception {
        ActivityPrincipal principal = principalSincronizada();
        // Deleting one store's sales leaves the placeholder and one store, so the count of 2
        // proves the refresh below restores the data from the server.
        executa(principal, "DELETE FROM TB_BlackFriday WHERE codLoja = 1002");
        ActivityListaBlackFriday bf = abreBlackFriday(principal);
        Spinner lojas = bf.findViewById(R.id.spn_loja);
        assertEquals(2, lojas.getAdapter().getCount());

        // Calls the menu handler directly with a fake item. The refresh first asks for
        // confirmation, and nothing is requested until that is accepted.
        bf.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(bf.getString(R.string.atualizar_blackfriday), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // The download runs on a background thread, so the test waits until the spinner holds all
        // three entries again.
        aguarda(() -> lojas.getAdapter().getCount() == 3);
        assertTrue(servidor.requisicoes().contains(BLACK_FRIDAY));
        assertEquals(3, conta(bf, "SELECT COUNT(*) FROM TB_BlackFriday"));
        // Four SKU rows in total come from the stub's sale data.
        assertEquals(4, conta(bf, "SELECT COUNT(*) FROM TB_BlackFriday_Sku"));

        // A refusal here is an HTTP 200 whose body carries the text. The later count of 3 shows
        // that a refused refresh keeps the local rows.
        servidor.falharProxima(BLACK_FRIDAY, 200, "Black Friday encerrada");
        bf.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Black Friday encerrada".equals(mensagemUltimoDialogo()));
        assertEquals(3, conta(bf, "SELECT COUNT(*) FROM TB_BlackFriday"));
    }

    @Test
    public void skusDaVendaComQuantidadeEValor() throws Exception {
        ActivityListaBlackFriday bf = abreBlackFriday(principalSincronizada());
        RecyclerView rv = escolheLoja(bf, "MAGAZINE CENTRO", 2);
        linha(rv, 0).findViewById(R.id.img_produto).performClick();
        // fragmento waits until the dialog fragment with this tag exists and its dialog is
        // showing.
        DialogFragment dialogo = fragmento(bf, "FragmentoDialogBlackFridayListaSku");
        AlertDialog d = (AlertDialog) dialogo.getDialog();
        assertEquals("Numero Nota: 000123", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        RecyclerView skus = dialogo.getView().findViewById(R.id.rv);
        // The SKU list fills in asynchronously after the dialog opens.
        aguarda(() -> skus.getAdapter().getItemCount() == 2);
        // The formatted value can contain a non-breaking space. Turning it into a plain space lets
        // the contains checks match.
        String sku = texto(linha(skus, 0), R.id.nome).replace('\u00a0', ' ');
        assertTrue(sku, sku.contains("Sku: GELADEIRA") && sku.contains("Qtd: 2") && sku.contains("Valor: R$ 2.199,90"));
    }

    @Test
    public void fotosDoVendedorEDoPromotorObrigatoriasEEnvioDaVenda() throws Exception {
        ActivityListaBlackFriday bf = abreBlackFriday(principalSincronizada());
        RecyclerView rv = escolheLoja(bf, "MAGAZINE CENTRO", 2);
        // A click on the whole row, not on the product image, opens the photo collection dialog.
        linha(rv, 0).findViewById(R.id.mrow).performClick();
        DialogFragment dialogo = fragmento(bf, "FragmentoDialogColetaFotoBlackFriday");
        AlertDialog coleta = (AlertDialog) dialogo.getDialog();
        assertTrue(texto(dialogo.getView(), R.id.dados).contains("PAULO VENDEDOR"));

        // The save checks the vendor photo before the promoter photo, so with no photos the vendor
        // message comes first.
        coleta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(bf.getString(R.string.foto_obrigatoria_vendedor), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        fotografa(bf, dialogo.getView().findViewById(R.id.img_foto_vendedor));
        coleta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(bf.getString(R.string.foto_obrigatoria_promotor), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // Nothing is stored while validation fails.
        assertEquals(0, conta(bf, "SELECT COUNT(*) FROM TB_Coleta_BlackFriday_Fotos"));
        // fotografa answers the camera request by writing a JPEG where the app asked.
        fotografa(bf, dialogo.getView().findViewById(R.id.img_foto_promotor));

        // Recusa do servidor: o texto dela aparece e a venda continua pendente.
        servidor.falharProxima(ENVIO_BLACK_FRIDAY, 200, "Nota fiscal em análise");
        // With both photos present, the save asks for confirmation before sending.
        coleta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(bf.getString(R.string.deseja_enviar_dados_blackfriday), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Nota fiscal em análise".equals(mensagemUltimoDialogo()));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // Both photo rows are stored before the send and kept after the refusal. flEnviado stays
        // 0, so the sale can be retried.
        assertEquals(2, conta(bf, "SELECT COUNT(*) FROM TB_Coleta_BlackFriday_Fotos WHERE codPesquisaServidorInfoVendas = 70011"));
        assertEquals(0, conta(bf, "SELECT flEnviado FROM TB_BlackFriday WHERE codPesquisaServidorInfoVendas = 70011"));
        assertTrue(coleta.isShowing());

        // Second attempt with no failure queued: it succeeds and closes the dialog.
        coleta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> !coleta.isShowing());
        // Only the accepted attempt is recorded as a sale, while photos were uploaded on both
        // tries.
        assertEquals(1, servidor.vendasBlackFriday().size());
        assertEquals("000123", servidor.vendasBlackFriday().get(0).get("numeroNota").getAsString());
        // As duas fotos sobem a cada tentativa.
        assertEquals(4, servidor.arquivos().size());
        // Each upload must go to the sales photo path and carry a non-empty file.
        for (ServidorSubstituto.Arquivo a : servidor.arquivos()) {
            assertEquals("/images/fotoBlackFriday.php", a.caminho);
            assertTrue(a.bytes.length > 0);
        }
        assertEquals(1, conta(bf, "SELECT flEnviado FROM TB_BlackFriday WHERE codPesquisaServidorInfoVendas = 70011"));
        // montada is polled instead of linha because each call lays the list out again, which
        // rebinds the row and shows its new status colour.
        aguarda(() -> fundo(montada(rv, 0).findViewById(R.id.imgstatus)) == cor(bf, R.color.concluido));
        assertFalse(linha(rv, 0).findViewById(R.id.mrow).hasOnClickListeners());

        // A faixa de fotos aparece ao recarregar a loja, e o contador da tela principal cai para 1.
        escolheLoja(bf, "MAGAZINE BATEL", 1);
        // Switching to another store and back reloads the sales, so the stored photos now appear
        // in the strip.
        escolheLoja(bf, "MAGAZINE CENTRO", 2);
        visivel(linha(rv, 0).findViewById(R.id.ln_recycle), true);
        assertEquals(2, ((RecyclerView) linha(rv, 0).findViewById(R.id.rv_sub)).getAdapter().getItemCount());
        // Home starts the main screen; building a new one from that intent recomputes the menu
        // counters.
        bf.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ActivityPrincipal principal = abre(ActivityPrincipal.class, aguardaTela(bf, ActivityPrincipal.class));
        assertEquals("1", contador(principal, R.id.nav_blackfriday));
    }

    // ---- Formulários do promotor ----

    @Test
    public void formulariosDoPromotorColetaERespostasMultiplas() throws Exception {
        ActivityPrincipal principal = principalSincronizada();
        // Two forms are pending for the promoter after the sync.
        assertEquals("2", contador(principal, R.id.nav_formulario));
        ActivityListaFormularioP lista = abreFormularios(principal);
        RecyclerView rv = lista.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Primeira abertura do dia: a tela guarda a pesquisa do promotor gravada (loja 0), com o id dela.
        Pesquisa pesquisa = new Pesquisa().initFormulario(lista);
        // initFormulario is the call that stores the promoter's survey for the day.
        assertNotNull(pesquisa.getId());
        // conta returns the first column of the first row, here the row's id rather than a count.
        assertEquals(pesquisa.getId().intValue(), conta(lista, "SELECT id FROM TB_Pesquisa WHERE codLoja = 0"));
        // A form with no answers shows R.color.lg; later tests see yellow while in progress and
        // green once complete.
        assertEquals(cor(lista, R.color.lg), fundo(formulario(rv, "ATIVIDADES DO DIA").findViewById(R.id.imgstatus)));
        // The row for repeated answers stays hidden until at least one answer set is saved.
        visivel(formulario(rv, "REGISTRO DE OCORRENCIAS").findViewById(R.id.mrowmultiplos), false);

        formulario(rv, "REGISTRO DE OCORRENCIAS").findViewById(R.id.mrow).performClick();
        ActivityColetaFormularioP coleta = abre(ActivityColetaFormularioP.class, aguardaTela(lista, ActivityColetaFormularioP.class));
        assertEquals("DESCREVA A OCORRENCIA", pergunta(coleta));
        // MontarPerguntas.getEditText gives the text field of the question on screen. Saving moves
        // on to the next question.
        MontarPerguntas.getEditText().setText("Gondola vazia");
        coleta.findViewById(R.id.fabSalvar).performClick();
        // The next question is built asynchronously, so the test waits for its text before typing.
        aguarda(() -> pergunta(coleta).startsWith("QUANTIDADE"));
        MontarPerguntas.getEditText().setText("3");
        // Saving the last question closes the collection and starts the form list. abreFormularios
        // takes that intent because the origin is not the main screen.
        coleta.findViewById(R.id.fabSalvar).performClick();

        ActivityListaFormularioP lista2 = abreFormularios(coleta);
        RecyclerView rv2 = lista2.findViewById(R.id.rv);
        View ocorrencias = formulario(rv2, "REGISTRO DE OCORRENCIAS");
        visivel(ocorrencias.findViewById(R.id.mrowmultiplos), true);
        // The counter shows one saved answer set for this form.
        assertEquals("1", texto(ocorrencias, R.id.txtcontador));

        // As respostas gravadas reabrem pelo diálogo de respostas múltiplas do promotor.
        ocorrencias.findViewById(R.id.mrowm).performClick();
        // This fragment tag is shared, and the adapter type check below shows that the promoter's
        // list is in use.
        DialogFragment respostas = fragmento(lista2, "FragmentoDialogListaFormularioS");
        RecyclerView rvr = respostas.getView().findViewById(R.id.rv);
        aguarda(() -> rvr.getAdapter().getItemCount() == 1);
        assertTrue(rvr.getAdapter() instanceof RecycleDialogoListaFormularioP);
        assertEquals("1º Resposta", texto(linha(rvr, 0), R.id.nome_2));
        // Color.GREEN marks a completed answer set.
        assertEquals(Color.GREEN, fundo(linha(rvr, 0).findViewById(R.id.imgstatus)));
        linha(rvr, 0).findViewById(R.id.mrow).performClick();
        ActivityColetaFormularioP reaberta = abre(ActivityColetaFormularioP.class, aguardaTela(lista2, ActivityColetaFormularioP.class));
        assertEquals("DESCREVA A OCORRENCIA", pergunta(reaberta));
        // Reopening fills the field with the saved answer.
        assertEquals("Gondola vazia", MontarPerguntas.getEditText().getText().toString());

        // Sair dos formulários volta à tela principal.
        lista2.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Only checks that the main screen was started; the test does not open it.
        aguardaTela(lista2, ActivityPrincipal.class);
    }

    @Test
    public void formularioPendenteImpedeOEnvioEDepoisEnviaFotosEFormularios() throws Exception {
        ActivityListaFormularioP lista = abreFormularios(principalSincronizada());
        RecyclerView rv = lista.findViewById(R.id.rv);
        formulario(rv, "ATIVIDADES DO DIA").findViewById(R.id.mrow).performClick();
        ActivityColetaFormularioP coleta = abre(ActivityColetaFormularioP.class, aguardaTela(lista, ActivityColetaFormularioP.class));
        assertEquals("QUAIS ATIVIDADES REALIZOU HOJE?", pergunta(coleta));
        // acha takes the first RecyclerView in the form, which holds the answer options. Position
        // 2 is the third option.
        RecyclerView alternativas = acha(coleta.findViewById(R.id.containerFormulario), RecyclerView.class);
        linha(alternativas, 2).performClick();
        coleta.findViewById(R.id.fabSalvar).performClick();
        aguarda(() -> pergunta(coleta).equals("FOTO DA ATIVIDADE"));
        // Sai no meio: o formulário fica em preenchimento (amarelo) e bloqueia o envio.
        coleta.findViewById(R.id.fabVoltar).performClick();
        // Back on the second question returns to the first, and back again leaves the collection.
        aguarda(() -> pergunta(coleta).startsWith("QUAIS"));
        coleta.findViewById(R.id.fabVoltar).performClick();
        ActivityListaFormularioP lista2 = abreFormularios(coleta);
        RecyclerView rv2 = lista2.findViewById(R.id.rv);
        // Color.YELLOW marks a form left partway through.
        assertEquals(Color.YELLOW, fundo(formulario(rv2, "ATIVIDADES DO DIA").findViewById(R.id.imgstatus)));
        // Sending is refused while any form is in progress.
        lista2.onOptionsItemSelected(new RoboMenuItem(R.id.enviar));
        assertEquals(lista2.getString(R.string.preenchimento_formulario_pendente), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // Reopening keeps the chosen option, so saving goes straight to the photo question.
        formulario(rv2, "ATIVIDADES DO DIA").findViewById(R.id.mrow).performClick();
        ActivityColetaFormularioP coleta2 = abre(ActivityColetaFormularioP.class, aguardaTela(lista2, ActivityColetaFormularioP.class));
        assertEquals("QUAIS ATIVIDADES REALIZOU HOJE?", pergunta(coleta2));
        coleta2.findViewById(R.id.fabSalvar).performClick();
        aguarda(() -> pergunta(coleta2).equals("FOTO DA ATIVIDADE"));
        // The photo is written to the cache directory and handed back as a file Uri, as a gallery
        // pick would.
        File foto = gravaJpeg(new File(coleta2.getCacheDir(), "atividade.jpg"));
        acha(coleta2.findViewById(R.id.containerFormulario), android.widget.ImageView.class).performClick();
        // The image tap starts an ACTION_PICK for a result, and receiveResult delivers the chosen
        // file as if the gallery had returned it.
        Intent galeria = Shadows.shadowOf(coleta2).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        Shadows.shadowOf(coleta2).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        // Saving the photo question completes the form, which turns green.
        coleta2.findViewById(R.id.fabSalvar).performClick();

        ActivityListaFormularioP lista3 = abreFormularios(coleta2);
        RecyclerView rv3 = lista3.findViewById(R.id.rv);
        assertEquals(Color.GREEN, fundo(formulario(rv3, "ATIVIDADES DO DIA").findViewById(R.id.imgstatus)));
        lista3.onOptionsItemSelected(new RoboMenuItem(R.id.enviar));
        assertEquals(lista3.getString(R.string.envio_formulario), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // The send runs in the background; the test waits for the success message before reading
        // what the stub recorded.
        aguarda(() -> lista3.getString(R.string.formulario_enviado).equals(mensagemUltimoDialogo()));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // The stub records the path, folder and file name of each upload.
        ServidorSubstituto.Arquivo enviada = servidor.arquivos().get(0);
        assertEquals("/images/fotoPHPPasta.php", enviada.caminho);
        assertEquals("f_100", enviada.pasta);
        assertEquals("atividade.jpg", enviada.nome);
        assertEquals(1, servidor.pesquisas().size());
        JsonObject p = servidor.pesquisas().get(0);
        // codLoja 0 marks the promoter's own survey, the same row found by the list screen in the
        // previous test.
        assertEquals(0, p.get("codLoja").getAsInt());
        JsonObject enviado = p.getAsJsonArray("FORMULARIO").get(0).getAsJsonObject();
        assertEquals(1, p.getAsJsonArray("FORMULARIO").size());
        assertEquals(201, enviado.get("codFormulario").getAsInt());
        // Two answers: the chosen option and the photo.
        assertEquals(2, enviado.getAsJsonArray("RESPOSTAS").size());
        assertEquals(1, conta(lista3, "SELECT COUNT(*) FROM TB_Formulario_Coleta_Cabecalho WHERE flEnviado = 1"));
        // No photo answer is left with flFotoEnviado 0 after a successful send.
        assertEquals(0, conta(lista3, "SELECT COUNT(*) FROM TB_Formulario_Coleta_Respostas WHERE flFotoEnviado = 0 AND desResposta LIKE '%.jpg'"));
        // A second send finds nothing left and says so.
        lista3.onOptionsItemSelected(new RoboMenuItem(R.id.enviar));
        assertEquals(lista3.getString(R.string.preenchimento_enviado_pendente), mensagemUltimoDialogo());
    }

    // ---- Portal CLI ----

    @Test
    public void portalCliAbreComOTokenDoUsuarioEVoltaAPrincipal() throws Exception {
        ActivityWebViewCLI cli = doMenu(principalSincronizada(), R.id.nav_cli, ActivityWebViewCLI.class);
        WebView web = cli.findViewById(R.id.wvCLI);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The expected URL is R.string.url_cli followed by the Base64 of user and password. With
        // Base64.DEFAULT the encoded text ends in a newline.
        String token = android.util.Base64.encodeToString("supervisor/cli".getBytes("UTF-8"), android.util.Base64.DEFAULT);
        assertEquals(cli.getString(R.string.url_cli) + token, url);
        // O navegador tira as quebras de linha do endereço; a página do portal reconhece o usuário.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("\n", "")).openConnection();
        // The stub serves the portal page for the decoded token.
        assertEquals(200, c.getResponseCode());
        // The "\\A" delimiter makes Scanner return the whole body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("Bem-vindo, Carlos Souza"));
        }
        // Com a sessão de outro dia, o portal usa o login guardado no banco.
        Login sessao = new Login().init(cli);
        sessao.setDataVisita("01/01/2000");
        new Login().initReturn(cli, sessao);
        // An empty intent carries no user, so the screen must build the same URL from the stored
        // login.
        ActivityWebViewCLI outroDia = abre(ActivityWebViewCLI.class, new Intent());
        assertEquals(url, Shadows.shadowOf((WebView) outroDia.findViewById(R.id.wvCLI)).getLastLoadedUrl());
        // R.id.voltar returns to the main screen.
        cli.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        aguardaTela(cli, ActivityPrincipal.class);
    }

    // ---- Tarefas públicas sem chamador ----

    @Test
    public void tarefasDoTrackerEDoEnvioMultipartFuncionamQuandoChamadas() throws Exception {
        ActivityPrincipal principal = principalSincronizada();
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(principal);
        TrackerDAOHelper trackers = new TrackerDAOHelper(db);
        // Three rows, one already sent; select() returning two shows it keeps only pending rows.
        trackers.insert(tracker("2024-11-29 10:00:00", 0));
        trackers.insert(tracker("2024-11-29 10:05:00", 0));
        trackers.insert(tracker("2024-11-29 09:55:00", 1));
        ArrayList<Tracker> pendentes = trackers.select();
        // The database is closed before the task runs, because the task works on its own thread.
        SqliteDataBaseHelper.closeDB(db);
        assertEquals(2, pendentes.size());
        new TaskTracker(principal, pendentes).execute();
        // The task marks each row as sent after upload, so the wait ends when no pending rows
        // remain.
        aguarda(() -> conta(principal, "SELECT COUNT(*) FROM TB_Tracker WHERE flTrackerEnviado = 0") == 0);
        assertEquals(2, servidor.trackers().size());
        // The stub received the rows in insertion order.
        assertEquals("2024-11-29 10:00:00", servidor.trackers().get(0).get("dtaTracker").getAsString());

        // Fotos de uma visita (justificativa e resposta de formulário) num só envio multipart.
        File justificativa = gravaJpeg(new File(principal.getCacheDir(), "justificativa.jpg"));
        File resposta = gravaJpeg(new File(principal.getCacheDir(), "resposta.jpg"));
        // Concatenating the File inserts its path, which is where the upload reads the photo from.
        executa(principal, "INSERT INTO TB_Pesquisa (codLoja, codPessoa, data, foto, flFotoEnviada, flEnviado) VALUES (1001, 100, '2024-11-29 10:00:00.000', '" + justificativa + "', 0, 0)");
        Pesquisa visita = new Pesquisa();
        // The id of the inserted visit, found by its store.
        visita.setId(conta(principal, "SELECT id FROM TB_Pesquisa WHERE codLoja = 1001"));
        visita.setCodLoja(1001);
        // A header for form 101 with status 2, linked to the visit just inserted.
        executa(principal, "INSERT INTO TB_Formulario_Coleta_Cabecalho (codPesquisa, codFormulario, status, flEnviado) VALUES (" + visita.getId() + ", 101, 2, 0)");
        // The sub-select ties the photo answer to the header inserted on the previous line.
        executa(principal, "INSERT INTO TB_Formulario_Coleta_Respostas (idCabecalho, codPergunta, desResposta, flFotoEnviado) VALUES ((SELECT MAX(id) FROM TB_Formulario_Coleta_Cabecalho), 1013, '" + resposta + "', 0)");
        AsyncTask<String, Void, Boolean> envio = new TaskEnviarDados_Retrofit_ResponseBody(principal, visita).execute();
        // The task's status is polled because it gives no other signal on success.
        aguarda(() -> envio.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(2, servidor.arquivos().size());
        // No dialog on success; mensagemUltimoDialogo ignores the loading dialog.
        assertNull(mensagemUltimoDialogo());
        for (ServidorSubstituto.Arquivo a : servidor.arquivos()) {
            assertEquals("/images/fotoPHPPasta.php", a.caminho);
            // Both photos go to a folder named after the store code.
            assertEquals("1001", a.pasta);
            assertTrue(a.bytes.length > 0);
        }

        // Uma recusa do servidor mostra o seu texto.
        servidor.falharProxima("/images/fotoPHPPasta.php", 200, "Fotos recusadas: loja bloqueada");
        new TaskEnviarDados_Retrofit_ResponseBody(principal, visita).execute();
        aguarda(() -> mensagemUltimoDialogo() != null);
        assertEquals("Fotos recusadas: loja bloqueada", mensagemUltimoDialogo());
        // Closing the dialog lets the next check wait for a new message.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // Uma foto que sumiu do aparelho impede o envio e diz qual é.
        resposta.delete();
        new TaskEnviarDados_Retrofit_ResponseBody(principal, visita).execute();
        aguarda(() -> mensagemUltimoDialogo() != null);
        // The message names the missing photo by replacing _FOTO in the string resource with
        // "Formulario".
        assertEquals(principal.getString(R.string.erro_envio_foto).replace("_FOTO", "Formulario"), mensagemUltimoDialogo());
        // Still two files: nothing was uploaded on the last two attempts.
        assertEquals(2, servidor.arquivos().size());
    }

    // ---- auxiliares ----

    private ActivityPrincipal principalSincronizada() throws Exception {
        // The stub accepts this user and password.
        ActivityPrincipal principal = entra("supervisor", "123456");
        sincroniza(principal);
        return principal;
    }

    /** Abre um item do menu lateral da tela principal e devolve a tela aberta. */
    private <T extends Activity> T doMenu(ActivityPrincipal principal, int item, Class<T> tela) throws Exception {
        NavigationView nav = principal.findViewById(R.id.nav_view);
        // Calls the menu handler directly, as a tap on the side menu would.
        principal.onNavigationItemSelected(nav.getMenu().findItem(item));
        return abre(tela, aguardaTela(principal, tela));
    }

    private ActivityListaBlackFriday abreBlackFriday(ActivityPrincipal principal) throws Exception {
        // The list loads its sales in the background, behind the loading view.
        ActivityListaBlackFriday bf = doMenu(principal, R.id.nav_blackfriday, ActivityListaBlackFriday.class);
        aguarda(() -> bf.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return bf;
    }

    private RecyclerView escolheLoja(ActivityListaBlackFriday bf, String loja, int vendas) throws Exception {
        Spinner lojas = bf.findViewById(R.id.spn_loja);
        // setSelection(i, false), como o toque na lista: a sombra do Robolectric para setSelection(i) avisaria a tela duas vezes.
        for (int i = 0; i < lojas.getAdapter().getCount(); i++)
            if (((BlackFriday) lojas.getAdapter().getItem(i)).getNomLoja().equals(loja)) lojas.setSelection(i, false);
        RecyclerView rv = bf.findViewById(R.id.rv);
        // Choosing a store starts a background reload. Checking the selected name as well keeps
        // the wait from ending on the previous store's list when the counts match. If no store has
        // that name, no selection is made and the wait fails after 20 seconds.
        aguarda(() -> bf.findViewById(R.id.loading).getVisibility() != View.VISIBLE && rv.getAdapter().getItemCount() == vendas
                && ((BlackFriday) lojas.getSelectedItem()).getNomLoja().equals(loja));
        return rv;
    }

    /** A linha da posição, já montada na lista. */
    private View linha(RecyclerView rv, int posicao) throws Exception {
        // Returns only a row that is bound; if it never appears, aguarda fails the test.
        aguarda(() -> montada(rv, posicao) != null);
        return montada(rv, posicao);
    }

    private static View montada(RecyclerView rv, int posicao) {
        // Nothing lays the list out for the test, so it is measured and laid out at a fixed 1080
        // by 1920. Only rows that fit that height get a view holder; others stay null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(posicao);
        return h == null ? null : h.itemView;
    }

    private DialogFragment fragmento(Activity tela, String tag) throws Exception {
        // The cast means this helper only works on screens built on the support FragmentActivity.
        android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) tela).getSupportFragmentManager();
        // Waits for three things in order: the fragment added, its dialog created and the dialog
        // showing.
        aguarda(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null
                && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().isShowing());
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private ActivityListaFormularioP abreFormularios(Activity origem) throws Exception {
        // From the main screen the list opens through the side menu. From any other screen it is
        // the next started activity.
        ActivityListaFormularioP lista = origem instanceof ActivityPrincipal
                ? doMenu((ActivityPrincipal) origem, R.id.nav_formulario, ActivityListaFormularioP.class)
                : abre(ActivityListaFormularioP.class, aguardaTela(origem, ActivityListaFormularioP.class));
        aguarda(() -> lista.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return lista;
    }

    /** A linha do formulário com a descrição dada. */
    private View formulario(RecyclerView rv, String descricao) throws Exception {
        // Returns the first row whose name equals the text exactly. Each row is bound through
        // linha before it is read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (texto(linha(rv, i), R.id.nome).equals(descricao)) return linha(rv, i);
        throw new AssertionError("formulário não listado: " + descricao);
    }

    /** Espera a pergunta montada na coleta e devolve o texto dela. */
    private String pergunta(ActivityColetaFormularioP coleta) {
        // The wait is wrapped in an unchecked exception so that this method can be called inside
        // aguarda conditions, which cannot throw checked exceptions.
        try {
            aguarda(() -> coleta.findViewById(R.id.loading).getVisibility() != View.VISIBLE
                    && ((ViewGroup) coleta.findViewById(R.id.containerFormulario)).getChildCount() > 0);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The first TextView found depth-first in the form is taken as the question text.
        return acha(coleta.findViewById(R.id.containerFormulario), TextView.class).getText().toString();
    }

    /** Primeira view do tipo dado dentro de raiz (busca em profundidade). */
    private static <T extends View> T acha(View raiz, Class<T> tipo) {
        // Checks the root before its children, so a matching root is returned even if it also
        // contains matches.
        if (tipo.isInstance(raiz)) return tipo.cast(raiz);
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                T v = acha(((ViewGroup) raiz).getChildAt(i), tipo);
                if (v != null) return v;
            }
        // null when nothing matches; callers then fail when they use the result.
        return null;
    }

    private static Tracker tracker(String data, int enviado) {
        // Fixed person 100 and fixed position and battery; only the time and the sent flag vary
        // between rows.
        Tracker t = new Tracker();
        t.setCodPessoa(100);
        t.setDtaTracker(data);
        t.setLatitude("-25.4284");
        t.setLongitude("-49.2733");
        t.setBateria("80");
        t.setFlTrackerEnviado(enviado);
        return t;
    }

    /** Toca na imagem que abre a câmera e devolve uma foto gravada no arquivo pedido. */
    private void fotografa(Activity tela, View imagem) throws Exception {
        // The tap can start other requests before the camera one, so requests are skipped until a
        // capture intent is found.
        imagem.performClick();
        Intent camera = Shadows.shadowOf(tela).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
            camera = Shadows.shadowOf(tela).getNextStartedActivityForResult().intent;
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written under the app's external pictures directory with the name taken from
        // EXTRA_OUTPUT, where the app will look for it.
        gravaJpeg(new File(tela.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saida.getLastPathSegment()));
        // The result carries no data, because the photo is already in the file the app supplied.
        Shadows.shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static File gravaJpeg(File arquivo) throws Exception {
        // Creates the parent directory so the write succeeds in a fresh test directory.
        arquivo.getParentFile().mkdirs();
        // A small solid-colour bitmap is enough for a non-empty, decodable JPEG.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return arquivo;
    }

    private static String contador(ActivityPrincipal principal, int item) {
        NavigationView nav = principal.findViewById(R.id.nav_view);
        // The counter is the TextView set as the menu item's action view.
        return ((TextView) nav.getMenu().findItem(item).getActionView()).getText().toString();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int fundo(View v) {
        // Works only when the background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int cor(Activity tela, int cor) {
        // Resolves the colour resource for comparison with fundo.
        return tela.getResources().getColor(cor);
    }

    private static void executa(Activity tela, String sql) throws Exception {
        // Opens and closes the app's database for each statement, so nothing stays open between
        // steps.
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(tela);
        db.execSQL(sql);
        SqliteDataBaseHelper.closeDB(db);
    }

    private static int conta(Activity tela, String sql) {
        try {
            SQLiteDatabase db = SqliteDataBaseHelper.openDB(tela);
            Cursor c = db.rawQuery(sql, null);
            // The first column of the first row, or -1 when the query returns no rows; it serves
            // for counts, ids and flags.
            int n = c.moveToFirst() ? c.getInt(0) : -1;
            c.close();
            SqliteDataBaseHelper.closeDB(db);
            return n;
        } catch (Exception e) {
            // Checked exceptions are wrapped so that conta can be used inside aguarda conditions.
            throw new RuntimeException(e);
        }
    }
}
