/*
 * Drives the supervisor's team screens end to end under Robolectric against the fake server held
 * in servidor. The scenarios cover including a store in a promoter's route, filling and sending
 * the two evaluation forms, filtering a promoter's tickets, the overall effectiveness chart with
 * its justification flow, and the store web page with its error page. Each scenario starts from a
 * login, usually followed by a data load. It then moves from screen to screen by taking the Intent
 * that aguardaTela returns and starting that Activity with abre, so the test always holds the
 * screen currently in front. Private helpers find views by visible text through a depth-first walk
 * (procura), tap the nearest clickable ancestor, and pick spinner items by label, idling the main
 * looper after each action so posted work runs before the next check. Results are checked on
 * screen, in the JSON the fake server captured, and by counting rows in the local SQLite database.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jalvetec.com.br.sgdmlg_lideranca.efetividade.ActivityEfetividadeGrafico;
import jalvetec.com.br.sgdmlg_lideranca.efetividade.ActivityListaEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeIncluirLojas;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMenu;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMeusChamadoDetalhado;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.ActivityMinhaEquipeColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.ActivityMinhaEquipeListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaslojas.ActivityMinhasLojas;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

import static org.junit.Assert.*;

/** Incluir loja, avaliações do promotor, chamados, efetividade geral e Minhas Lojas. */
// Tela alta, para as listas mostrarem todas as linhas sem rolar.
@Config(qualifiers = "w360dp-h1280dp")
public class TesteEfetividade extends TesteBase {

    // ---- 9. Incluir loja no roteiro do promotor ----

    @Test
    public void incluiLojaNoRoteiroDoPromotor() throws Exception {
        // menuDoPromotor runs the full login, data load and team-list tap, so the test starts from
        // this promoter's menu.
        ActivityMinhaEquipeMenu menu = menuDoPromotor("Joao Promotor");
        ActivityMinhaEquipeIncluirLojas tela = abreDoMenu(menu, R.id.fabincluirloja, ActivityMinhaEquipeIncluirLojas.class);

        // The three filters are picked in this order, and seleciona waits for each label to appear
        // in its adapter, so a spinner that is filled only after the previous choice still gets
        // its value.
        seleciona(tela.findViewById(R.id.spnbandeira), "MAGAZINE");
        seleciona(tela.findViewById(R.id.spnuf), "PR");
        seleciona(tela.findViewById(R.id.spncidade), "CURITIBA");
        tela.findViewById(R.id.fabpesquisar).performClick();
        View lista = tela.findViewById(R.id.rv);
        // The search result is awaited before rows are read; CENTRO is already in the route and
        // carries the "já adicionada" marker, while PORTAO does not.
        aguarda(() -> procura(lista, "MAGAZINE PORTAO") != null);
        assertTrue(texto(lista, "MAGAZINE CENTRO").contains("já adicionada"));
        assertFalse(texto(lista, "MAGAZINE PORTAO").contains("já adicionada"));

        clica(lista, "MAGAZINE PORTAO");
        // Tapping the row opens a DialogFragment; fragmento waits until it is showing, and its
        // view holds the store name and the start and end hour spinners.
        DialogFragment dialogo = fragmento(tela);
        View v = dialogo.getView();
        assertTrue(((TextView) v.findViewById(R.id.nome)).getText().toString().contains("MAGAZINE PORTAO"));
        seleciona(v.findViewById(R.id.spnhoraini), "08:00");
        seleciona(v.findViewById(R.id.spnhorafim), "10:00");
        // The positive button is kept so it can be pressed twice: once against the refusal and
        // once for the successful include.
        Button incluir = ((AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

        // A recusa do servidor aparece com o texto dele e o diálogo continua aberto.
        servidor.falharProxima("/mobileretrofit_lideranca/dadosJsonIncluirLoja.php", 200, "Roteiro do promotor fechado para hoje");
        // falharProxima was armed just above for the include endpoint; after include and the
        // confirmation, the app must show that exact text, keep the store dialog open, and leave
        // nothing recorded on the server.
        incluir.performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Roteiro do promotor fechado para hoje".equals(mensagemUltimoDialogo()));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogo.getDialog().isShowing());
        assertTrue(servidor.lojasIncluidas().isEmpty());

        // The second attempt goes through, so the row gains the marker and the dialog is no longer
        // showing; getDialog can be null once the fragment is dismissed, hence the null guard.
        incluir.performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> texto(lista, "MAGAZINE PORTAO").contains("já adicionada"));
        assertFalse(dialogo.getDialog() != null && dialogo.getDialog().isShowing());

        // The first captured include payload must carry these codLoja, codPessoa and codSuperior
        // values, and the local TB_Efetividade must hold exactly one row for that promoter and
        // store.
        JsonObject enviada = servidor.lojasIncluidas().get(0);
        assertEquals(1006, enviada.get("codLoja").getAsInt());
        assertEquals(9001, enviada.get("codPessoa").getAsInt());
        assertEquals(100, enviada.get("codSuperior").getAsInt());
        assertEquals(1, conta(tela, "SELECT COUNT(1) FROM TB_Efetividade WHERE codPromotor = 9001 AND codLoja = 1006"));
    }

    // ---- 10. Formulários Domínio PDV (3) e Comportamental (5) ----

    @Test
    public void preencheDominioPdvEComportamentalComRespostasMultiplas() throws Exception {
        servidor.respostasMultiplas(53);
        ActivityMinhaEquipeMenu menu = menuDoPromotor("Joao Promotor");

        // Domínio PDV: uma resposta, pergunta a pergunta; concluído fica verde.
        ActivityMinhaEquipeListaFormulario lista = abreDoMenu(menu, R.id.fabdominiopdv, ActivityMinhaEquipeListaFormulario.class);
        // Opened from the Domínio PDV button, the list shows only that form; Comportamental must
        // be absent.
        aguarda(() -> procura(lista.findViewById(R.id.rv), "DOMINIO PDV") != null);
        assertNull(procura(lista.findViewById(R.id.rv), "COMPORTAMENTAL"));
        // responde answers the two questions in turn and returns the list screen that reopens
        // after the last save.
        ActivityMinhaEquipeListaFormulario dominio = responde(lista, "DOMINIO PDV", "SIM", "NAO");
        aguarda(() -> procura(dominio.findViewById(R.id.rv), "DOMINIO PDV") != null);
        // A completed form shows a green status background, and exactly two answer rows must exist
        // under a header with codFormulario 6, codPessoa 9001 and status 2.
        assertEquals(Color.GREEN, ((ColorDrawable) linha(dominio.findViewById(R.id.rv), "DOMINIO PDV", R.id.imgstatus).getBackground()).getColor());
        assertEquals(2, conta(dominio, "SELECT COUNT(1) FROM TB_Formulario_Coleta_Respostas r INNER JOIN TB_Formulario_Coleta_Cabecalho c ON c.id = r.idCabecalho"
                + " WHERE c.codFormulario = 6 AND c.codPessoa = 9001 AND c.status = 2"));

        // Comportamental com várias respostas: cada toque abre uma resposta nova.
        dominio.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Home on the list returns to the menu, and this new menu instance replaces the old one
        // before the next button is used.
        menu = abre(ActivityMinhaEquipeMenu.class, aguardaTela(dominio, ActivityMinhaEquipeMenu.class));
        ActivityMinhaEquipeListaFormulario comportamental = responde(abreDoMenu(menu, R.id.fabcomportalmental, ActivityMinhaEquipeListaFormulario.class),
                "COMPORTAMENTAL", "BOA", "ADEQUADO", "Primeira visita");
        // Answering Comportamental a second time creates a second answer, so the row counter must
        // read "2".
        comportamental = responde(comportamental, "COMPORTAMENTAL", "RUIM", "INADEQUADO", "Segunda visita");
        View rv = comportamental.findViewById(R.id.rv);
        aguarda(() -> procura(rv, "COMPORTAMENTAL") != null);
        assertEquals("2", ((TextView) linha(rv, "COMPORTAMENTAL", R.id.txtcontador)).getText().toString());

        // O contador abre a lista das respostas; a primeira reabre com o que foi respondido.
        linha(rv, "COMPORTAMENTAL", R.id.mrowm).performClick();
        // The dialog lists the answers as "1º Resposta", "2º Resposta", and so on; the second one
        // is awaited so the list is known to be fully loaded before the first is tapped.
        View respostas = fragmento(comportamental).getView();
        aguarda(() -> procura(respostas, "2º Resposta") != null);
        clica(respostas, "1º Resposta");
        ActivityMinhaEquipeColetaFormulario reaberta = abre(ActivityMinhaEquipeColetaFormulario.class, aguardaTela(comportamental, ActivityMinhaEquipeColetaFormulario.class));
        View pergunta = reaberta.findViewById(R.id.containerFormulario);
        aguarda(() -> procura(pergunta, "BOA") != null);
        // In the reopened form, the option chosen before (BOA) shows the green check and the
        // unchosen RUIM shows the grey one, compared through the resource id each drawable was
        // created from.
        assertEquals(R.drawable.ic_checked_verde, Shadows.shadowOf(((ImageView) linha(pergunta, "BOA", R.id.imgStatus)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_checked_cinza, Shadows.shadowOf(((ImageView) linha(pergunta, "RUIM", R.id.imgStatus)).getDrawable()).getCreatedFromResId());
    }

    // ---- 11. Enviar as avaliações ----

    @Test
    public void enviaAsAvaliacoesEOsQuadrosMostramOResultado() throws Exception {
        ActivityMinhaEquipeMenu menu = menuDoPromotor("Joao Promotor");
        // Domínio PDV is answered SIM then NAO, and Comportamental with two options and a
        // free-text comment, so both forms are complete before sending.
        menu = preencheAvaliacao(menu, R.id.fabdominiopdv, "DOMINIO PDV", "SIM", "NAO");
        menu = preencheAvaliacao(menu, R.id.fabcomportalmental, "COMPORTAMENTAL", "BOA", "ADEQUADO", "Chega sempre no horario");

        // Sending from the menu asks for confirmation; the test then waits for the saved-data
        // message.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.enviar));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // m is a separate final copy because menu was reassigned above, and the lambda can only
        // capture an effectively final variable.
        ActivityMinhaEquipeMenu m = menu;
        aguarda(() -> m.getString(R.string.minha_equipe_dados_salvos).equals(mensagemUltimoDialogo()));

        // The first captured payload names the evaluated person and carries both forms in its
        // FORMULARIO array.
        JsonObject enviada = servidor.avaliacoes().get(0);
        assertEquals(9001, enviada.get("codPessoaAvaliada").getAsInt());
        assertEquals(2, enviada.getAsJsonArray("FORMULARIO").size());
        // Domínio PDV: 1 de 2 certas; Comportamental: 2 de 2.
        assertTrue(((TextView) menu.findViewById(R.id.avaliacapdv)).getText().toString().contains("50%"));
        assertTrue(((TextView) menu.findViewById(R.id.avaliacaocomportamental)).getText().toString().contains("100%"));
        // After a successful send, both form buttons are disabled in the menu.
        assertFalse(menu.findViewById(R.id.fabdominiopdv).isEnabled());
        assertFalse(menu.findViewById(R.id.fabcomportalmental).isEnabled());
    }

    /** Regra: só envia com os dois formulários completos. */
    @Test
    public void naoEnviaSemOsDoisFormulariosCompletos() throws Exception {
        ActivityMinhaEquipeMenu menu = menuDoPromotor("Joao Promotor");
        // Only Domínio PDV is filled, so sending must be refused.
        menu = preencheAvaliacao(menu, R.id.fabdominiopdv, "DOMINIO PDV", "SIM", "SIM");

        menu.onOptionsItemSelected(new RoboMenuItem(R.id.enviar));
        // Idling runs the send validation before the dialog text is read; the refusal must not
        // reach the send endpoint at all.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(menu.getString(R.string.minha_equipe_valida_formulario), mensagemUltimoDialogo());
        assertTrue(servidor.avaliacoes().isEmpty());
        assertFalse(servidor.requisicoes().contains("/mobileretrofit_lideranca/enviarDadosFormulario.php"));
    }

    // ---- 12. Chamados do promotor ----

    @Test
    public void chamadosDoPromotorPorPeriodoEStatusEConversa() throws Exception {
        ActivityMinhaEquipeMenu menu = menuDoPromotor("Joao Promotor");
        ActivityMinhaEquipeMeusChamados tela = abreDoMenu(menu, R.id.fabmeuschamados, ActivityMinhaEquipeMeusChamados.class);
        View lista = tela.findViewById(R.id.rv);

        // Sem datas não pesquisa.
        tela.findViewById(R.id.fabpesquisar).performClick();
        // With empty dates, search only sets an error on the start-date field.
        assertNotNull(((EditText) tela.findViewById(R.id.edtdtainicio)).getError());

        // A range from 15 days ago to today must bring both tickets.
        escolheData(tela.findViewById(R.id.edtdtainicio), 15);
        escolheData(tela.findViewById(R.id.edtdtafim), 0);
        tela.findViewById(R.id.fabpesquisar).performClick();
        aguarda(() -> procura(lista, "tabloide") != null && procura(lista, "Ponto do dia") != null);

        // Só os concluídos; depois só os dos últimos 5 dias.
        seleciona(tela.findViewById(R.id.spndtainicio), "CONCLUIDO");
        tela.findViewById(R.id.fabpesquisar).performClick();
        aguarda(() -> procura(lista, "tabloide") == null && procura(lista, "Ponto do dia") != null);
        // The status filter is reset to SELECIONE before narrowing the start date, so only the
        // date range decides that "Ponto do dia" drops out and "tabloide" remains.
        seleciona(tela.findViewById(R.id.spndtainicio), "SELECIONE");
        escolheData(tela.findViewById(R.id.edtdtainicio), 5);
        tela.findViewById(R.id.fabpesquisar).performClick();
        aguarda(() -> procura(lista, "tabloide") != null && procura(lista, "Ponto do dia") == null);

        clica(lista, "tabloide");
        // Tapping the ticket opens the conversation screen; both messages must load, and the
        // ticket-detail endpoint must have been requested.
        Intent intent = aguardaTela(tela, ActivityMinhaEquipeMeusChamadoDetalhado.class);
        ActivityMinhaEquipeMeusChamadoDetalhado conversa = abre(ActivityMinhaEquipeMeusChamadoDetalhado.class, intent);
        View mensagens = conversa.findViewById(R.id.rv);
        aguarda(() -> procura(mensagens, "Tabloide corrigido") != null);
        assertNotNull(procura(mensagens, "Preco do freezer divergente"));
        assertTrue(servidor.requisicoes().contains("/mobileretrofit_lideranca/dadosJsonAtendimentoMinhaEquipe.php"));

        // Atualizar busca de novo no servidor.
        servidor.novaMensagem(5101, "Conferido pelo supervisor");
        // Refresh asks for confirmation; afterwards, the message just added to the fake server
        // must appear in the list.
        conversa.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> procura(mensagens, "Conferido pelo supervisor") != null);

        // Voltar mantém o filtro.
        conversa.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The reopened list shows "tabloide" without a new date pick, which means the filter was
        // kept.
        ActivityMinhaEquipeMeusChamados volta = abre(ActivityMinhaEquipeMeusChamados.class, aguardaTela(conversa, ActivityMinhaEquipeMeusChamados.class));
        aguarda(() -> procura(volta.findViewById(R.id.rv), "tabloide") != null);
    }

    // ---- 13. Efetividade geral ----

    @Test
    public void efetividadeGeralGraficoListaEJustificativa() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        sincroniza(principal);
        // The chart screen is reached from the navigation drawer after login and data load.
        principal.onNavigationItemSelected(new RoboMenuItem(R.id.efetividade_geral));
        ActivityEfetividadeGrafico grafico = abre(ActivityEfetividadeGrafico.class, aguardaTela(principal, ActivityEfetividadeGrafico.class));
        PieDataSet fatias = pizza(grafico);
        // Hoje: 2 pendentes, 1 iniciada, 1 transmitida e 1 justificada de 5 visitas.
        assertEquals("Pendente", fatias.getEntryForIndex(0).getLabel());
        // Worked numbers: 2 pending of 5 visits is 2/5 = 40%, and each single visit is 1/5 = 20%,
        // checked with a 0.01 tolerance.
        assertEquals(40f, fatias.getEntryForIndex(0).getValue(), 0.01f);
        assertEquals(20f, fatias.getEntryForIndex(1).getValue(), 0.01f);
        assertEquals(20f, fatias.getEntryForIndex(2).getValue(), 0.01f);
        assertEquals(20f, fatias.getEntryForIndex(3).getValue(), 0.01f);

        // The next button opens the list grouped by promoter, and tapping a promoter replaces the
        // rows in the same RecyclerView with that promoter's stores.
        grafico.findViewById(R.id.fabProximo).performClick();
        ActivityListaEfetividade lista = abre(ActivityListaEfetividade.class, aguardaTela(grafico, ActivityListaEfetividade.class));
        View rv = lista.findViewById(R.id.rv);
        aguarda(() -> procura(rv, "Joao Promotor") != null && procura(rv, "Maria Promotora") != null);
        clica(rv, "Joao Promotor");
        aguarda(() -> procura(rv, "MAGAZINE BATEL") != null);

        // Concluída não marca; a iniciada marca e abre a justificativa.
        clica(rv, "MAGAZINE CENTRO");
        // With only a completed visit tapped, fabAdd shows the empty-selection message, because
        // completed visits do not get marked; that dialog is closed before the next tap.
        lista.findViewById(R.id.fabAdd).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lista.getString(R.string.minha_equipe_just_lista_vazia), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // BATEL, the started visit, gets marked, and fabAdd opens the justification dialog, where
        // a reason and a comment are filled in and confirmed.
        clica(rv, "MAGAZINE BATEL");
        lista.findViewById(R.id.fabAdd).performClick();
        DialogFragment dialogo = fragmento(lista);
        seleciona(dialogo.getView().findViewById(R.id.spnMotivo), "TRANSITO");
        ((EditText) dialogo.getView().findViewById(R.id.coleta_txtComentario)).setText("Acidente na BR, loja fora de alcance");
        ((AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // The row must show the chosen reason once the justification is stored.
        aguarda(() -> procura(rv, "MAGAZINE BATEL") != null && texto(rv, "MAGAZINE BATEL").contains("TRANSITO"));

        JsonObject enviada = servidor.justificativas().get(0);
        // The picked reason goes out as codJustificativa 2 for visit 60002, and the local row must
        // show flStatus 2 with that justification.
        assertEquals(60002, enviada.get("codVisita").getAsInt());
        assertEquals(2, enviada.get("codJustificativa").getAsInt());
        assertEquals(1, conta(lista, "SELECT COUNT(1) FROM TB_Efetividade WHERE codVisita = 60002 AND flStatus = 2 AND codJustificativa = 2"));

        // Voltar sobe aos promotores e depois ao gráfico, que já conta a justificada.
        lista.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The first home goes back from stores to promoters inside the same screen; the second
        // leaves it for the chart.
        aguarda(() -> procura(rv, "Maria Promotora") != null);
        lista.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ActivityEfetividadeGrafico depois = abre(ActivityEfetividadeGrafico.class, aguardaTela(lista, ActivityEfetividadeGrafico.class));
        PieDataSet agora = pizza(depois);
        // BATEL moved from started to justified, so slice 1 drops from 20 to 0 and slice 3 rises
        // from 20 to 40 (2 of 5).
        assertEquals(0f, agora.getEntryForIndex(1).getValue(), 0.01f);
        assertEquals(40f, agora.getEntryForIndex(3).getValue(), 0.01f);
    }

    // ---- 14. Minhas Lojas ----

    @Test
    public void minhasLojasAbreAPaginaDoUsuarioEMostraOErro() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        principal.onNavigationItemSelected(new RoboMenuItem(R.id.minhaslojas));
        ActivityMinhasLojas tela = abre(ActivityMinhasLojas.class, aguardaTela(principal, ActivityMinhasLojas.class));
        WebView web = tela.findViewById(R.id.web);
        // The expected address is the resource base followed by the login and senha query pairs,
        // ending with '&'; the refresh button stays hidden while the page loads.
        String endereco = tela.getString(R.string.url_minhas_lojas) + "login=supervisor&senha=123456&";
        aguarda(() -> endereco.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        visivel(tela.findViewById(R.id.fabrefresh), false);

        // Sem internet: a página de erro do aplicativo e o botão de recarregar.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, pedido(endereco), erro("net::ERR_INTERNET_DISCONNECTED"));
        String pagina = Shadows.shadowOf(web).getLastLoadedUrl();
        // The client must load the bundled error page with the description in its query string,
        // that asset must exist, and the refresh button must appear.
        assertTrue(pagina.startsWith("file:///android_asset/web/android_webview_error.html?errorDescription="));
        assertNotNull(tela.getAssets().open("web/android_webview_error.html"));
        visivel(tela.findViewById(R.id.fabrefresh), true);

        // Refresh reloads the original address and hides the button again.
        tela.findViewById(R.id.fabrefresh).performClick();
        assertEquals(endereco, Shadows.shadowOf(web).getLastLoadedUrl());
        visivel(tela.findViewById(R.id.fabrefresh), false);
    }

    // ---- auxiliares ----

    /** Login do supervisor, carga do dia, Minha Equipe e toque no promotor. */
    private ActivityMinhaEquipeMenu menuDoPromotor(String nome) throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        sincroniza(principal);
        principal.onNavigationItemSelected(new RoboMenuItem(R.id.minhaequipe));
        ActivityMinhaEquipe equipe = abre(ActivityMinhaEquipe.class, aguardaTela(principal, ActivityMinhaEquipe.class));
        // The team-list row showing this name is tapped, and the promoter menu's Intent is then
        // used to start that screen.
        clica(equipe.findViewById(R.id.rv), nome);
        return abre(ActivityMinhaEquipeMenu.class, aguardaTela(equipe, ActivityMinhaEquipeMenu.class));
    }

    /** Abre o botão flutuante do menu e toca no mini botão. */
    private <T extends Activity> T abreDoMenu(ActivityMinhaEquipeMenu menu, int botao, Class<T> tela) throws Exception {
        // The mini buttons are reached by opening the floating menu first; the target must be
        // enabled, so a form that was already sent makes this fail.
        menu.findViewById(R.id.fabopenclose).performClick();
        assertTrue(menu.findViewById(botao).isEnabled());
        menu.findViewById(botao).performClick();
        return abre(tela, aguardaTela(menu, tela));
    }

    /** Preenche o formulário pelo menu e volta ao menu. */
    private ActivityMinhaEquipeMenu preencheAvaliacao(ActivityMinhaEquipeMenu menu, int botao, String formulario, String... respostas) throws Exception {
        ActivityMinhaEquipeListaFormulario lista = responde(abreDoMenu(menu, botao, ActivityMinhaEquipeListaFormulario.class), formulario, respostas);
        // Home on the list goes back to the menu; callers must use the returned menu, not the one
        // they passed in.
        lista.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        return abre(ActivityMinhaEquipeMenu.class, aguardaTela(lista, ActivityMinhaEquipeMenu.class));
    }

    /** Toca no formulário da lista e responde pergunta a pergunta; devolve a lista reaberta no fim. */
    private ActivityMinhaEquipeListaFormulario responde(ActivityMinhaEquipeListaFormulario lista, String formulario, String... respostas) throws Exception {
        clica(lista.findViewById(R.id.rv), formulario);
        ActivityMinhaEquipeColetaFormulario coleta = abre(ActivityMinhaEquipeColetaFormulario.class, aguardaTela(lista, ActivityMinhaEquipeColetaFormulario.class));
        ViewGroup container = coleta.findViewById(R.id.containerFormulario);
        // anterior holds the question view answered last, so each wait passes only after a
        // different question has replaced it and save is enabled again.
        View anterior = null;
        for (String resposta : respostas) {
            final View antes = anterior;
            aguarda(() -> container.getChildCount() > 0 && container.getChildAt(0) != antes && coleta.findViewById(R.id.fabSalvar).isEnabled());
            anterior = container.getChildAt(0);
            // A question that contains an EditText is answered by typing; any other question is
            // answered by tapping the option with that label.
            EditText campo = editText(container);
            if (campo != null) campo.setText(resposta);
            else clica(container, resposta);
            coleta.findViewById(R.id.fabSalvar).performClick();
            // Idling after save lets the next question be posted before the next wait.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // After the last save, the collection screen returns to the list, which is what gets
        // returned.
        return abre(ActivityMinhaEquipeListaFormulario.class, aguardaTela(coleta, ActivityMinhaEquipeListaFormulario.class));
    }

    /**
     * Depth-first search for the first EditText under v, v included; returns null when there is
     * none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Primeiro TextView sob v cujo texto contém o trecho. */
    private static TextView procura(View v, String trecho) {
        // Pre-order, substring match: a matching parent TextView wins over its children, and
        // "DOMINIO" would also match any longer text containing it; returns null when nothing
        // matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(trecho)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = procura(((ViewGroup) v).getChildAt(i), trecho);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Returns "" when no view matches, so contains checks on an absent row give false instead of
     * throwing.
     */
    private static String texto(View raiz, String trecho) {
        TextView t = procura(raiz, trecho);
        return t == null ? "" : t.getText().toString();
    }

    /** Toca na linha (o primeiro ancestral com clique) que mostra o trecho. */
    private void clica(View raiz, String trecho) throws InterruptedException {
        // Waits for the text, then climbs from the matching TextView to the first view that has a
        // click listener; some ancestor must have one.
        aguarda(() -> procura(raiz, trecho) != null);
        View v = procura(raiz, trecho);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view de id dado na linha que mostra o trecho. */
    private static View linha(View raiz, String trecho, int id) {
        // Climbs from the matching TextView until an ancestor contains the id, since findViewById
        // checks the view itself and its descendants; the text must be present.
        View v = procura(raiz, trecho);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Escolhe no Spinner o item mostrado com o rótulo. */
    private void seleciona(Spinner spinner, String rotulo) throws InterruptedException {
        // Waits first, because the adapter may be filled after the screen opens; the match is
        // exact, not a substring.
        aguarda(() -> posicao(spinner, rotulo) >= 0);
        spinner.setSelection(posicao(spinner, rotulo));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds each item view through the adapter with no recycled view and compares its text
     * exactly; returns -1 when absent, and only items whose view is a TextView can match.
     */
    private static int posicao(Spinner spinner, String rotulo) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View v = spinner.getAdapter().getView(i, null, spinner);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(rotulo)) return i;
        }
        return -1;
    }

    /** O diálogo (DialogFragment) aberto na tela, já mostrado. */
    private DialogFragment fragmento(FragmentActivity tela) throws InterruptedException {
        aguarda(() -> aberto(tela) != null);
        return aberto(tela);
    }

    /**
     * Returns the first fragment, in fragment manager order, that is a DialogFragment with a
     * dialog that is showing; returns null otherwise.
     */
    private static DialogFragment aberto(FragmentActivity tela) {
        for (Fragment f : tela.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
        return null;
    }

    /** As fatias da pizza desenhada na tela do gráfico. */
    private PieDataSet pizza(ActivityEfetividadeGrafico tela) throws InterruptedException {
        ViewGroup container = tela.findViewById(R.id.container_grafico);
        // Waits until the last child of the chart container is a PieChart, then reads its data
        // set.
        aguarda(() -> container.getChildCount() > 0 && container.getChildAt(container.getChildCount() - 1) instanceof PieChart);
        return ((PieChart) container.getChildAt(container.getChildCount() - 1)).getData().getDataSet();
    }

    /** Toca no campo de data e escolhe no calendário o dia de diasAtras dias atrás. */
    private void escolheData(EditText campo, int diasAtras) {
        campo.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar dia = Calendar.getInstance();
        // Worked example: diasAtras 15 moves back 15 days, with Calendar handling month and year
        // boundaries, while 0 keeps today; after confirming, the field must show that day as
        // dd/MM/yyyy.
        dia.add(Calendar.DAY_OF_MONTH, -diasAtras);
        calendario.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime()), campo.getText().toString());
    }

    /**
     * Returns the int in the first column of the first row, so the query must return a row; the
     * cursor is closed by try-with-resources before finally closes the database.
     */
    private static int conta(Activity a, String sql) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(a);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * A minimal main-frame GET request for the URL with no headers, used only to feed
     * onReceivedError.
     */
    private static WebResourceRequest pedido(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /**
     * An error that carries only a fixed code and the given description.
     */
    private static WebResourceError erro(String descricao) {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return descricao; }
        };
    }
}
