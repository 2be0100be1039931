/*
 * Robolectric tests for the team screens reached from the main screen by a supervisor, coordinator
 * or manager. They cover the member list with its colour and percentage, drilling down level by
 * level and climbing back with Up, refreshing the effectiveness table, the promoter menu, the
 * visits screen with its cards and 14-day chart, and the visit justification dialog with its pie
 * chart. Each test logs in through TesteBase and syncs, then walks the screens with the helpers
 * below: each helper clicks a view and then idles the main looper or polls with aguarda, and
 * screen changes pair aguardaTela with abre. The servidor field records request paths, can fail
 * the next call to a path, and keeps the justifications and files it received so the asserts can
 * read them back. The database helpers open and close the SQLite file on every call, so they can
 * be mixed freely with screen steps.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeEfetividade;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.ActivityMinhaEquipeMenu;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

import static org.junit.Assert.*;

/** Minha Equipe, níveis, atualização, menu do promotor, visitas, gráficos e justificativas. */
@Config(qualifiers = "w400dp-h1400dp") // tela alta: todas as linhas das listas ficam à vista
public class TesteMinhaEquipe extends TesteBase {

    /**
     * Request paths checked in servidor.requisicoes(). The first is the daily effectiveness
     * download: refresh calls it, and falharProxima can make it fail. The second is the download
     * the visits screen makes when no indicators are stored.
     */
    private static final String EFETIVIDADE = "/mobileretrofit_lideranca/dadosJsonEfetividade.php";
    private static final String RETROATIVA = "/mobileretrofit_lideranca/dadosJsonEfetividadeRetroativa.php";

    @Test
    public void minhaEquipeMostraCadaMembroComCorEPercentual() throws Exception {
        // The team is opened right after a sync, so today's effectiveness rows exist and the
        // screen is allowed to open.
        ActivityMinhaEquipe equipe = abreEquipe(sincronizado("supervisor"));
        aguardaNomes(equipe, "Joao Promotor", "Maria Promotora");
        assertEquals("Promotores", equipe.getSupportActionBar().getSubtitle().toString());
        // Joao: visitas concluída, iniciada e concluída (2+1+2 de 6); Maria: duas pendentes.
        View joao = linha(equipe, "Joao Promotor");
        // The percentage is the done share of planned visits: 5 of 6 is 0.833, which is shown as
        // 83% with no decimals.
        assertEquals("83%", texto(joao, R.id.percentual));
        // A partly done member gets the started colour, while a member with nothing done gets red.
        assertEquals(cor(equipe, R.color.iniciado), corStatus(joao));
        View maria = linha(equipe, "Maria Promotora");
        assertEquals("0%", texto(maria, R.id.percentual));
        assertEquals(cor(equipe, R.color.vermelho), corStatus(maria));
        // The bar value is polled rather than read once, and it must end equal to the percentage
        // in the text.
        aguarda(() -> ((android.widget.ProgressBar) joao.findViewById(R.id.progress)).getProgress() == 83);
    }

    @Test
    public void semEfetividadeDeHojeMinhaEquipeAvisaENaoAbre() throws Exception {
        // This user logs in without syncing, so the effectiveness table holds nothing for today.
        ActivityPrincipal principal = entra("supervisor", "123456");
        clicaMinhaEquipe(principal);
        assertEquals(principal.getString(R.string.dados_efetividade_desatualizado), mensagemUltimoDialogo());
        // abriu drains the started-intent queue, so this also proves that no team screen was
        // queued behind the dialog.
        assertFalse(abriu(principal, ActivityMinhaEquipe.class));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // A carga de ontem também não vale.
        sincroniza(principal);
        // Visit dates are stored as dd/MM/yyyy text, so the rewrite uses that format; only rows
        // dated today let the screen open.
        sql(principal, "UPDATE TB_Efetividade SET dataVisita = ?", LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        clicaMinhaEquipe(principal);
        assertEquals(principal.getString(R.string.dados_efetividade_desatualizado), mensagemUltimoDialogo());
        assertFalse(abriu(principal, ActivityMinhaEquipe.class));
        // The refusal keeps the user on the main screen and does not close it.
        assertFalse(principal.isFinishing());
    }

    @Test
    public void gerenteDesceNivelANivelESobeAteAPrincipal() throws Exception {
        // A manager starts one level higher than a supervisor, on the coordinators.
        ActivityMinhaEquipe equipe = abreEquipe(sincronizado("gerente"));
        aguardaNomes(equipe, "Marcos Pereira");
        assertEquals("Coordenadores", equipe.getSupportActionBar().getSubtitle().toString());
        // Each row tap descends one level inside the same activity, and the subtitle names the
        // level now listed.
        clicaLinha(equipe, "Marcos Pereira");
        aguardaNomes(equipe, "Ana Lima", "Carlos Souza");
        assertEquals("Supervisores", equipe.getSupportActionBar().getSubtitle().toString());
        clicaLinha(equipe, "Carlos Souza");
        aguardaNomes(equipe, "Joao Promotor", "Maria Promotora");
        assertEquals("Promotores", equipe.getSupportActionBar().getSubtitle().toString());

        // Each Up climbs one level; from the top level it returns to the main screen.
        sobe(equipe);
        aguardaNomes(equipe, "Ana Lima", "Carlos Souza");
        sobe(equipe);
        aguardaNomes(equipe, "Marcos Pereira");
        sobe(equipe);
        aguardaTela(equipe, ActivityPrincipal.class);
    }

    @Test
    public void coordenadorComecaNosSupervisoresEDoMenuDoPromotorSobeSoAteOSeuNivel() throws Exception {
        // A coordinator's first level is the supervisors, not the promoters.
        ActivityMinhaEquipe equipe = abreEquipe(sincronizado("coordenador"));
        aguardaNomes(equipe, "Ana Lima", "Carlos Souza");
        clicaLinha(equipe, "Ana Lima");
        aguardaNomes(equipe, "Pedro Promotor");
        ActivityMinhaEquipeMenu menu = abreMenu(equipe, "Pedro Promotor");

        // Do menu volta aos promotores do supervisor; depois ao nível do coordenador e à principal.
        sobe(menu);
        // Up from the promoter menu starts a new team activity, and it must reopen on the
        // promoters of the supervisor chosen before.
        equipe = abre(ActivityMinhaEquipe.class, aguardaTela(menu, ActivityMinhaEquipe.class));
        aguardaNomes(equipe, "Pedro Promotor");
        sobe(equipe);
        aguardaNomes(equipe, "Ana Lima", "Carlos Souza");
        // Up stops at the coordinator's own level and then leaves to the main screen, so no
        // manager level ever appears.
        sobe(equipe);
        aguardaTela(equipe, ActivityPrincipal.class);
    }

    @Test
    public void atualizarEfetividadeTrocaATabelaERecarregaERecusaMostraOTexto() throws Exception {
        // One promoter's rows are removed and every status is zeroed, so the local table now
        // differs from what the server sends.
        ActivityPrincipal principal = sincronizado("supervisor");
        sql(principal, "DELETE FROM TB_Efetividade WHERE codPromotor = ?", 9002);
        sql(principal, "UPDATE TB_Efetividade SET flStatus = 0");
        ActivityMinhaEquipe equipe = abreEquipe(principal);
        aguardaNomes(equipe, "Joao Promotor");
        assertEquals("0%", texto(linha(equipe, "Joao Promotor"), R.id.percentual));

        // Refresh asks for confirmation, downloads the table and reloads the list: the removed
        // member comes back and the first member returns to 83%.
        atualiza(equipe);
        aguardaNomes(equipe, "Joao Promotor", "Maria Promotora");
        assertEquals("83%", texto(linha(equipe, "Joao Promotor"), R.id.percentual));
        assertTrue(servidor.requisicoes().contains(EFETIVIDADE));
        // Five rows after the refresh show that the download replaced the local table rather than
        // adding to it.
        assertEquals(5, conta(equipe, "TB_Efetividade"));

        // A status 200 reply that carries a message counts as a refusal. Its text is shown and the
        // table keeps its five rows.
        servidor.falharProxima(EFETIVIDADE, 200, "Equipe sem roteiro hoje");
        atualiza(equipe);
        aguarda(() -> "Equipe sem roteiro hoje".equals(mensagemUltimoDialogo()));
        assertEquals(5, conta(equipe, "TB_Efetividade"));
    }

    @Test
    public void menuDoPromotorMostraNomeChamadosContadoresEAvaliacoes() throws Exception {
        // This second supervisor's team holds one promoter, who has calls, stores and evaluations
        // to show.
        ActivityMinhaEquipe equipe = abreEquipe(sincronizado("supervisor2"));
        aguardaNomes(equipe, "Pedro Promotor");
        ActivityMinhaEquipeMenu menu = abreMenu(equipe, "Pedro Promotor");
        // Each counter is a labelled text; texto collapses whitespace before the comparison.
        assertEquals("Pedro Promotor", texto(menu, R.id.nomepessoa));
        assertEquals("Chamados abertos: 1", texto(menu, R.id.qtdchamados));
        assertEquals("2 Quantidade Lojas", texto(menu, R.id.qtdlojas));
        assertEquals("1 Lojas Pendentes", texto(menu, R.id.qtdlojaspendentes));
        assertEquals("0 Lojas c/ CheckIn", texto(menu, R.id.qtdcheckin));
        assertEquals("1 Lojas c/ Transmissão", texto(menu, R.id.qtdtransmitidas));
        assertEquals("100% Avaliação Dominio PDV", texto(menu, R.id.avaliacapdv));
        assertEquals("50% Avaliação Comportamental", texto(menu, R.id.avaliacaocomportamental));
        assertFalse(menu.findViewById(R.id.fabdominiopdv).isEnabled());
        assertFalse(menu.findViewById(R.id.fabcomportalmental).isEnabled());

        sobe(menu);
        Intent volta = aguardaTela(menu, ActivityMinhaEquipe.class);
        // Up from the menu passes the superior's code in the "bundle" extra, so the team screen
        // can rebuild the promoter level.
        assertEquals(101, volta.getBundleExtra("bundle").getInt("codsuperior"));
        // Once the menu has been left, init on a fresh MinhaEquipe yields null.
        assertNull(new MinhaEquipe().init(menu));
    }

    @Test
    public void visitasBuscamOsIndicadoresQuandoNaoHaGuardadosEListamAsLojas() throws Exception {
        ActivityPrincipal principal = sincronizado("supervisor");
        // With the stored indicators removed, the visits screen must fetch them from the server.
        sql(principal, "DELETE FROM TB_Efetividade_Retroativo");
        ActivityMinhaEquipeEfetividade visitas = abreVisitas(principal);

        // The cards are polled until all five texts exist. They are collected depth first, so
        // their order follows the view tree.
        aguarda(() -> cartoes(visitas).size() == 5);
        assertTrue(servidor.requisicoes().contains(RETROATIVA));
        // 35 done out of 42 planned gives the 83.33% total.
        assertEquals(Arrays.asList("83.33% Efetividade Total", "76.19% Efetividade Real", "42 Planejado",
                "35 Realizado Total", "31 Realizado Real"), cartoes(visitas));

        // There are three store rows for this promoter, and each row's name text also carries the
        // address, the check-in time and the visit time.
        aguardaLinhas(visitas, 3);
        String centro = texto(linha(visitas, "MAGAZINE CENTRO"), R.id.nome);
        assertTrue(centro.contains("RUA XV DE NOVEMBRO, 100, CURITIBA - PR"));
        assertTrue(centro.contains("Hora Checkin: 08:10"));
        assertTrue(centro.contains("Tempo de Visita: 00:50"));
        // A store with no checkout shows no checkout line and gets the started colour.
        assertFalse(texto(linha(visitas, "MAGAZINE BATEL"), R.id.nome).contains("Hora Checkout"));
        assertTrue(texto(linha(visitas, "ELETRO LAR PORTAO"), R.id.nome).contains("Justificativa: TRANSITO"));
        assertEquals(cor(visitas, R.color.iniciado), corStatus(linha(visitas, "MAGAZINE BATEL")));
    }

    @Test
    public void graficoDe14DiasMontaBarrasELinhaDoPromotor() throws Exception {
        // The default zone is saved here so the finally block can restore it for the tests that
        // follow.
        TimeZone fuso = TimeZone.getDefault();
        // A consulta do gráfico usa date('now') do SQLite (UTC): datas do servidor no mesmo fuso.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ActivityMinhaEquipeEfetividade visitas = abreVisitas(sincronizado("supervisor"));
            visitas.findViewById(R.id.imggrafico).performClick();
            // The chart is added to the dialog's container only after its data loads, so the child
            // count is polled.
            ViewGroup container = dialogo(visitas).getDialog().findViewById(R.id.mcontainer);
            aguarda(() -> container.getChildCount() == 1);
            CombinedChart grafico = (CombinedChart) container.getChildAt(0);

            // The X labels run from oldest to newest: index 0 is 13 days ago and index 13 is
            // today.
            String[] dias = grafico.getXAxis().getValueFormatter().getValues();
            assertEquals(14, dias.length);
            DateTimeFormatter br = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            assertEquals(LocalDate.now().minusDays(13).format(br), dias[0]);
            assertEquals(LocalDate.now().format(br), dias[13]);
            // Bar set 0 is the planned count. The line is expected to equal bar set 1 over set 0
            // as a rounded percentage: 2 of 3 gives 67, 1 of 3 gives 33, and 3 of 3 gives 100.
            BarDataSet planejado = grafico.getData().getBarData().getDataSetByIndex(0);
            assertEquals("Planejado", planejado.getLabel());
            assertEquals(Arrays.asList(3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f), valores(planejado));
            assertEquals(Arrays.asList(3f, 2f, 2f, 3f, 1f, 2f, 3f, 2f, 2f, 3f, 2f, 2f, 3f, 1f),
                    valores(grafico.getData().getBarData().getDataSetByIndex(1)));
            assertEquals(Arrays.asList(0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f),
                    valores(grafico.getData().getBarData().getDataSetByIndex(2)));
            assertEquals(Arrays.asList(100f, 67f, 67f, 100f, 33f, 67f, 100f, 67f, 67f, 100f, 67f, 67f, 100f, 33f),
                    valores(grafico.getData().getLineData().getDataSetByIndex(0)));
        } finally {
            TimeZone.setDefault(fuso);
        }
    }

    @Test
    public void justificarVisitasComFotoEnviaEMostraAsLinhasJustificadas() throws Exception {
        // This opens the justification screen for the promoter with two unjustified visits.
        ActivityMinhaEquipeJustificativa tela = abreJustificativas(sincronizado("supervisor"), "Maria Promotora");
        aguardaLinhas(tela, 2);
        // marcaTodas clicks only the rows that are attached, and the tall screen keeps both rows
        // attached.
        marcaTodas(tela);
        tela.findViewById(R.id.fabAdd).performClick();
        FragmentoDialogMinhaEquipeJustificativa dialogo = (FragmentoDialogMinhaEquipeJustificativa) dialogo(tela);
        Spinner motivo = dialogo.getDialog().findViewById(R.id.spnMotivo);
        View foto = dialogo.getDialog().findViewById(R.id.imgjustificativa);

        // The photo field hides for a reason that needs no photo and shows for a reason that needs
        // one.
        seleciona(motivo, "TRANSITO");
        visivel(foto, false);
        seleciona(motivo, "LOJA FECHADA");
        visivel(foto, true);
        EditText comentario = dialogo.getDialog().findViewById(R.id.coleta_txtComentario);
        comentario.setText("Fechada");
        // A comment that is too short is refused on the field itself, and nothing is sent.
        envia(dialogo);
        assertNotNull(comentario.getError());

        comentario.setText("Loja fechada para inventario");
        File jpeg = jpeg(tela);
        // The image reaches the dialog through its result handler as a file Uri under request code
        // 1.
        dialogo.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        envia(dialogo);
        // Sending asks for confirmation before anything is uploaded.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // The test waits for both visits to reach the server and for the list to reload with the
        // chosen reason.
        aguarda(() -> servidor.justificativas().size() == 2 && texto(linha(tela, "MAGAZINE PORTAO"), R.id.nome).contains("Justificativa: LOJA FECHADA"));

        // The uploaded file keeps its local name, and every visit sent carries the same reason
        // code and comment.
        assertEquals(jpeg.getName(), servidor.arquivos().get(0).nome);
        for (JsonObject j : servidor.justificativas()) {
            assertEquals(1, j.get("codJustificativa").getAsInt());
            assertEquals("Loja fechada para inventario", j.get("observacaoJustificativa").getAsString());
        }
        assertTrue(texto(linha(tela, "ELETRO LAR PORTAO"), R.id.nome).contains("Justificativa: LOJA FECHADA"));
        assertEquals(cor(tela, R.color.concluido), corStatus(linha(tela, "ELETRO LAR PORTAO")));
        // On success the dialog is dismissed and its fragment removed.
        assertFalse(dialogo.isAdded());
    }

    @Test
    public void recusaDaJustificativaMostraOTextoDoServidorEMantemALinha() throws Exception {
        ActivityMinhaEquipeJustificativa tela = abreJustificativas(sincronizado("supervisor"), "Maria Promotora");
        aguardaLinhas(tela, 2);
        marcaTodas(tela);
        tela.findViewById(R.id.fabAdd).performClick();
        FragmentoDialogMinhaEquipeJustificativa dialogo = (FragmentoDialogMinhaEquipeJustificativa) dialogo(tela);
        // A reason that requires a photo is chosen, but no photo is given.
        seleciona(dialogo.getDialog().findViewById(R.id.spnMotivo), "LOJA FECHADA");
        ((EditText) dialogo.getDialog().findViewById(R.id.coleta_txtComentario)).setText("Loja fechada sem foto");
        envia(dialogo);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // The server's refusal text is shown and nothing is recorded as received. The dialog stays
        // open and both rows keep status 0.
        aguarda(() -> "A justificativa LOJA FECHADA exige foto".equals(mensagemUltimoDialogo()));
        assertTrue(servidor.justificativas().isEmpty());
        assertTrue(dialogo.getDialog().isShowing());
        assertEquals(2, conta(tela, "TB_Efetividade WHERE codPromotor = 9002 AND flStatus = 0"));
    }

    @Test
    public void pizzaDasJustificativasTemUmaFatiaPorTipo() throws Exception {
        ActivityMinhaEquipeJustificativa tela = abreJustificativas(sincronizado("supervisor"), "Joao Promotor");
        tela.findViewById(R.id.imggrafico).performClick();
        ViewGroup container = dialogo(tela).getDialog().findViewById(R.id.mcontainer);
        aguarda(() -> container.getChildCount() == 1);
        PieDataSet fatias = ((PieChart) container.getChildAt(0)).getData().getDataSet();
        // Labels are mapped to their values so that the order of the slices does not matter; each
        // value is that reason type's percentage.
        Map<String, Float> porTipo = new HashMap<>();
        for (int i = 0; i < fatias.getEntryCount(); i++)
            porTipo.put(fatias.getEntryForIndex(i).getLabel(), fatias.getEntryForIndex(i).getValue());
        Map<String, Float> esperado = new HashMap<>();
        esperado.put("TRANSITO", 50f);
        esperado.put("LOJA FECHADA", 25f);
        esperado.put("REUNIAO NO ESCRITORIO", 25f);
        assertEquals(esperado, porTipo);
    }

    // ---- Caminho pelas telas ----

    private ActivityPrincipal sincronizado(String usuario) throws Exception {
        // Logs in with the fixture password and syncs, which leaves today's data in the database.
        ActivityPrincipal principal = entra(usuario, "123456");
        sincroniza(principal);
        return principal;
    }

    /**
     * Calls the navigation handler directly instead of tapping the drawer, then idles so any
     * dialog or intent it posted is in place.
     */
    private void clicaMinhaEquipe(ActivityPrincipal principal) {
        NavigationView nav = principal.findViewById(R.id.nav_view);
        principal.onNavigationItemSelected(nav.getMenu().findItem(R.id.minhaequipe));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityMinhaEquipe abreEquipe(ActivityPrincipal principal) throws Exception {
        clicaMinhaEquipe(principal);
        // aguardaTela waits for the started intent and abre builds the activity from it; every
        // screen change here uses this pair.
        return abre(ActivityMinhaEquipe.class, aguardaTela(principal, ActivityMinhaEquipe.class));
    }

    private ActivityMinhaEquipeMenu abreMenu(ActivityMinhaEquipe equipe, String promotor) throws Exception {
        clicaLinha(equipe, promotor);
        return abre(ActivityMinhaEquipeMenu.class, aguardaTela(equipe, ActivityMinhaEquipeMenu.class));
    }

    /** Tela aberta pelo botão dado do menu flutuante do promotor (equipe do supervisor). */
    private <T extends Activity> T abreDoMenu(ActivityPrincipal principal, String promotor, int botao, Class<T> tela) throws Exception {
        // The promoter is always reached through the first supervisor's team, so promotor must be
        // one of its two members.
        ActivityMinhaEquipe equipe = abreEquipe(principal);
        aguardaNomes(equipe, "Joao Promotor", "Maria Promotora");
        ActivityMinhaEquipeMenu menu = abreMenu(equipe, promotor);
        // Opens the floating menu first, then presses the chosen button inside it.
        menu.findViewById(R.id.fabopenclose).performClick();
        menu.findViewById(botao).performClick();
        return abre(tela, aguardaTela(menu, tela));
    }

    private ActivityMinhaEquipeEfetividade abreVisitas(ActivityPrincipal principal) throws Exception {
        return abreDoMenu(principal, "Joao Promotor", R.id.fabefetividade, ActivityMinhaEquipeEfetividade.class);
    }

    private ActivityMinhaEquipeJustificativa abreJustificativas(ActivityPrincipal principal, String promotor) throws Exception {
        return abreDoMenu(principal, promotor, R.id.fabjustificativa, ActivityMinhaEquipeJustificativa.class);
    }

    private void sobe(AppCompatActivity tela) {
        // Passes the home item id to the options handler, which is the same id the toolbar Up
        // arrow sends.
        tela.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void atualiza(AppCompatActivity tela) {
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Refresh asks for confirmation first, and the positive button starts the download.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
    }

    private boolean abriu(Activity origem, Class<?> destino) {
        // Takes intents until the queue is empty and returns on the first one whose component is
        // the target class. Every intent taken is consumed.
        for (Intent i = Shadows.shadowOf(origem).getNextStartedActivity(); i != null; i = Shadows.shadowOf(origem).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(destino.getName())) return true;
        return false;
    }

    private DialogFragment dialogo(FragmentActivity tela) throws Exception {
        // The one-element array lets the polling lambda record a fragment. When several dialogs
        // are shown, the last one in fragment order is returned.
        final DialogFragment[] d = new DialogFragment[1];
        aguarda(() -> {
            for (android.support.v4.app.Fragment f : tela.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) d[0] = (DialogFragment) f;
            return d[0] != null && d[0].getDialog().isShowing();
        });
        return d[0];
    }

    private void envia(FragmentoDialogMinhaEquipeJustificativa dialogo) {
        ((android.support.v7.app.AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void seleciona(Spinner spinner, String texto) {
        // The items must be Justificativa. Every matching position is selected, so the last match
        // wins, and an unknown text leaves the selection as it was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((Justificativa) spinner.getItemAtPosition(i)).getDesJustificativa().equals(texto)) spinner.setSelection(i);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void marcaTodas(Activity tela) {
        RecyclerView rv = tela.findViewById(R.id.rv);
        // Only rows currently attached to the RecyclerView are clicked.
        for (int i = 0; i < rv.getChildCount(); i++) rv.getChildAt(i).findViewById(R.id.mrow).performClick();
    }

    // ---- Lista ----

    private List<View> linhas(Activity tela) {
        // Returns only the attached children, not every item the adapter holds.
        RecyclerView rv = tela.findViewById(R.id.rv);
        List<View> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) r.add(rv.getChildAt(i));
        return r;
    }

    private List<String> nomes(Activity tela) {
        List<String> r = new ArrayList<>();
        for (View v : linhas(tela)) r.add(texto(v, R.id.nome));
        return r;
    }

    private void aguardaNomes(Activity tela, String... nomes) throws Exception {
        RecyclerView rv = tela.findViewById(R.id.rv);
        // The adapter count and the attached row names must both match, in the given order.
        aguarda(() -> rv.getAdapter().getItemCount() == nomes.length && nomes(tela).equals(Arrays.asList(nomes)));
    }

    private void aguardaLinhas(Activity tela, int n) throws Exception {
        RecyclerView rv = tela.findViewById(R.id.rv);
        // Both counts must match, so the rows are laid out and not merely loaded.
        aguarda(() -> rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
    }

    private View linha(Activity tela, String trecho) {
        // Matches by substring because on visit rows the name view holds more than the name. The
        // first row found wins.
        for (View v : linhas(tela)) if (texto(v, R.id.nome).contains(trecho)) return v;
        throw new AssertionError("linha não encontrada: " + trecho + " em " + nomes(tela));
    }

    private void clicaLinha(Activity tela, String nome) {
        linha(tela, nome).findViewById(R.id.mrow).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> cartoes(ActivityMinhaEquipeEfetividade tela) {
        List<String> r = new ArrayList<>();
        // The cards are gathered from the whole horizontal scroll view.
        juntaTextos(tela.findViewById(R.id.lnhorizontalscroll), r);
        return r;
    }

    private void juntaTextos(View v, List<String> r) {
        // Trims the text and collapses each run of whitespace to one space, so a multi-line card
        // compares as one line. Nested groups are walked in child order.
        if (v instanceof TextView) r.add(((TextView) v).getText().toString().trim().replaceAll("\\s+", " "));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntaTextos(((ViewGroup) v).getChildAt(i), r);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim().replaceAll("\\s+", " ");
    }

    private static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    private static int corStatus(View linha) {
        // The status colour is read from a ColorDrawable background; any other drawable type fails
        // the cast.
        return ((ColorDrawable) linha.findViewById(R.id.imgstatus).getBackground()).getColor();
    }

    private static int cor(Context c, int id) {
        return ContextCompat.getColor(c, id);
    }

    private static List<Float> valores(DataSet<?> ds) {
        List<Float> r = new ArrayList<>();
        // Reads the Y value of each entry in index order, so the lists compare in x-axis order.
        for (int i = 0; i < ds.getEntryCount(); i++) r.add(ds.getEntryForIndex(i).getY());
        return r;
    }

    // ---- Banco e arquivos ----

    private void sql(Context c, String comando, Object... args) throws Exception {
        // Opens and closes the database on each call, so no connection stays open between steps.
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(c);
        db.execSQL(comando, args);
        SqliteDataBaseHelper.closeDB(db);
    }

    private int conta(Context c, String tabelaEFiltro) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(c);
        // The argument is pasted after FROM, so it can carry a WHERE clause as well as a table
        // name.
        android.database.Cursor cur = db.rawQuery("SELECT COUNT(1) FROM " + tabelaEFiltro, null);
        cur.moveToFirst();
        int n = cur.getInt(0);
        cur.close();
        SqliteDataBaseHelper.closeDB(db);
        return n;
    }

    private File jpeg(Context c) throws Exception {
        // The name and directory are fixed, so each call overwrites the same file.
        File f = new File(c.getCacheDir(), "justificativa_9002.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 blank bitmap at JPEG quality 90 is enough to make a small, valid image
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
