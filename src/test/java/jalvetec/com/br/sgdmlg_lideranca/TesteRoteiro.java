/*
 * Robolectric tests for the daily route. They check that syncing replaces the stored tables and
 * shows server errors, that the route list shows status colours, and that stores added from a
 * search bring their forms. They also follow check-in and check-out through the map to the fake
 * server, justifications that need a reason, a comment and sometimes a photo, a late check-in that
 * asks why, and a started store that resumes its survey. The rule tests cover distance from the
 * store, a blacklisted installed app, and a server refusal with resend or proceed. Any step that
 * needs a device fix first calls posicao, screen changes pair aguardaTela with abre, and the
 * database helpers open and close the SQLite file on every call.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.adicionar_lojas.ActivityListaBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityMapa;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.principal.fragmentos.FragmentoDialogJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.principal.fragmentos.FragmentoDialogJustificativaLimiteCheckIn;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

import static org.junit.Assert.*;

/** Roteiro do dia — sincronização, lista, inclusão de lojas, check-in/out, justificativas e retomada. */
public class TesteRoteiro extends TesteBase {

    /**
     * The check-in upload path, which falharProxima uses to make the fake server refuse the next
     * call.
     */
    private static final String CHECKIN = "/mobileretrofit_lideranca/dadosJsonCheckin.php";
    private static final String CENTRO = "MAGAZINE CENTRO";   // 1001, sem horário
    private static final String BATEL = "MAGAZINE BATEL";     // 1002
    private static final String PORTAO = "ELETRO LAR PORTAO"; // 1003

    // ---- jobs ----

    @Test
    public void sincronizaODiaSubstituiAsTabelasEMostraErroDoServidor() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        TextView contador = (TextView) ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_formulario).getActionView();
        sincroniza(principal);
        // The snackbar confirms the download, and the counter on the forms item of the drawer
        // shows the value the fixture gives.
        assertEquals(texto(R.string.roteiro_atualizado), ((TextView) principal.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("2", contador.getText().toString());
        String[] tabelas = {"TB_Roteiro", "TB_Configuracao", "TB_Blacklist", "TB_CodeData", "TB_Justificativa",
                "TB_Formulario", "TB_Formulario_Perguntas", "TB_Promotor", "TB_Produto", "TB_Rede_Loja"};
        int[] antes = new int[tabelas.length];
        for (int i = 0; i < tabelas.length; i++) {
            // Every listed table must be non-empty after the first sync. The counts are kept so
            // they can be compared after the second sync.
            antes[i] = conta("select count(*) from " + tabelas[i]);
            assertTrue(tabelas[i], antes[i] > 0);
        }
        assertEquals(3, antes[0]);

        // Com roteiro guardado, pede confirmação; as tabelas são substituídas, não somadas.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int requisicoes = servidor.requisicoes().size();
        principal.findViewById(R.id.fabAtualizar).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texto(R.string.roteiro_atualizado_sincronizacao), mensagemUltimoDialogo());
        // An unchanged request count shows that the confirmation comes before any download.
        assertEquals(requisicoes, servidor.requisicoes().size());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> principal.findViewById(R.id.snackbar_text) != null);
        // Equal counts after the resync mean each table was replaced rather than appended to.
        for (int i = 0; i < tabelas.length; i++) assertEquals(tabelas[i], antes[i], conta("select count(*) from " + tabelas[i]));

        // Erro do servidor: alerta, e o roteiro guardado fica.
        servidor.falharProxima("/mobileretrofit_lideranca/dadosJsonRoteiro.php", 500, "falha");
        principal.findViewById(R.id.fabAtualizar).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // The error template has a _CODIGO placeholder, which is filled with the HTTP status.
        String erro = texto(R.string.api_erro_servidor).replace("_CODIGO", "500");
        aguarda(() -> erro.equals(mensagemUltimoDialogo()));
        assertEquals(3, conta("select count(*) from TB_Roteiro"));
        // Uma recusa do servidor aparece com o texto dele.
        servidor.falharProxima("/mobileretrofit_lideranca/dadosJsonRoteiro.php", 200, "Usuário sem roteiro hoje");
        principal.findViewById(R.id.fabAtualizar).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Usuário sem roteiro hoje".equals(mensagemUltimoDialogo()));
        // After either kind of failure, the stored route keeps its three rows.
        assertEquals(3, conta("select count(*) from TB_Roteiro"));
    }

    @Test
    public void roteiroDoDiaListaLojasComStatusOuAvisaQueEstaVazio() throws Exception {
        // Before any sync the list is empty and shows the not-found text.
        ActivityPrincipal principal = entra("supervisor", "123456");
        ActivityListaRoteiro vazio = abreLista();
        visivel(vazio.findViewById(R.id.txtNotFound), true);
        assertEquals(0, ((RecyclerView) vazio.findViewById(R.id.rv)).getAdapter().getItemCount());

        sincroniza(principal);
        // flColeta 2 gives this store the finished colour, while an untouched store keeps the
        // not-started colour.
        executa("update TB_Roteiro set flColeta = 2 where codLoja = 1003");
        ActivityListaRoteiro lista = abreLista();
        visivel(lista.findViewById(R.id.txtNotFound), false);
        assertEquals(3, ((RecyclerView) lista.findViewById(R.id.rv)).getAdapter().getItemCount());
        View centro = linha(lista, CENTRO);
        assertEquals("RUA XV DE NOVEMBRO, 100", ((TextView) centro.findViewById(R.id.endereco)).getText().toString());
        assertEquals(cor(R.color.nao_iniciado), corStatus(centro));
        assertEquals(cor(R.color.concluido), corStatus(linha(lista, PORTAO)));
    }

    @Test
    public void adicionaLojasAoRoteiroComSeusFormulariosSemDuplicar() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        // Counts the questions of the existing store's three forms, so the test can prove none are
        // copied again.
        String perguntas = "select count(*) from TB_Formulario_Perguntas where codFormulario in (101, 102, 103)";
        int qtdPerguntas = conta(perguntas);
        ActivityListaRoteiro lista = abreLista();
        lista.findViewById(R.id.fabAdicionar).performClick();
        ActivityListaBuscarLojas busca = abre(ActivityListaBuscarLojas.class, aguardaTela(lista, ActivityListaBuscarLojas.class));

        // Type, chain and city are chosen in turn, and the city choice makes the search request.
        seleciona(busca.findViewById(R.id.spntipo), "LOJA");
        seleciona(busca.findViewById(R.id.spnRede), "MAGAZINE");
        // Uma recusa do servidor aparece com o texto dele.
        servidor.falharProxima("/mobileretrofit_lideranca/dadosJsonBuscarLojas.php", 200, "Cidade fora da sua regional");
        seleciona(busca.findViewById(R.id.spnCidade), "JOINVILLE");
        aguarda(() -> "Cidade fora da sua regional".equals(mensagemUltimoDialogo()));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        seleciona(busca.findViewById(R.id.spnCidade), "CURITIBA");
        RecyclerView rv = busca.findViewById(R.id.rv);
        aguarda(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Uma loja nova e uma que já está no roteiro (com três formulários).
        linhaDe(rv, "MAGAZINE PORTAO").performClick();
        // This store is already on the route, so it must not gain a second route row or copies of
        // its forms.
        linhaDe(rv, CENTRO).performClick();
        busca.findViewById(R.id.fabSalvar).performClick();
        ActivityListaRoteiro depois = abre(ActivityListaRoteiro.class, aguardaTela(busca, ActivityListaRoteiro.class));
        // A lista carrega numa tarefa: espera as quatro lojas (a nova e as três do dia).
        aguarda(() -> ((RecyclerView) depois.findViewById(R.id.rv)).getAdapter().getItemCount() == 4);
        linha(depois, "MAGAZINE PORTAO");
        assertEquals(1, conta("select count(*) from TB_Roteiro where codLoja = 1001"));
        // The new store, code 1006 in the later asserts, gets an origin and destination row.
        assertEquals(1, conta("select count(*) from TB_Controle_KM_Origem_Destino where codOrigemDestino = 1006"));
        for (int f = 101; f <= 103; f++)
            assertEquals("formulário " + f, 1, conta("select count(*) from TB_Formulario where codLoja = 1001 and codFormulario = " + f));
        assertEquals(qtdPerguntas, conta(perguntas));
        assertEquals(2, conta("select count(*) from TB_Formulario_Sku where codLoja = 1001"));

        // A loja nova é da pessoa logada: justificada e enviada, a visita leva o seu codPessoa.
        posicao(-25.4753, -49.2939);
        linha(depois, "MAGAZINE PORTAO").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // In the choice dialog that abreMapa confirms with the positive button, the negative
        // button picks justification instead of check-in.
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        Dialog dialogo = fragmento(depois, FragmentoDialogJustificativa.class).getDialog();
        seleciona(dialogo.findViewById(R.id.spnMotivo), "TRANSITO");
        ((EditText) dialogo.findViewById(R.id.coleta_txtComentario)).setText("Acidente na avenida");
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityColeta coleta = abre(ActivityColeta.class, aguardaTela(depois, ActivityColeta.class));
        // conta returns the first column of the first row, here the codPessoa stored for the new
        // store's visit, not a count.
        assertEquals(100, conta("select codPessoa from TB_CheckInOut where codLoja = 1006"));
        // Transmission asks for confirmation, sends the survey and returns to the route list.
        coleta.findViewById(R.id.fabtransmissao).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguardaTela(coleta, ActivityListaRoteiro.class);
        assertEquals(1006, servidor.pesquisas().get(0).get("codLoja").getAsInt());
        assertEquals(100, servidor.pesquisas().get(0).get("codPessoa").getAsInt());
    }

    @Test
    public void checkinNaLojaGuardaEnviaEAbreAColeta() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        // Sem permissão de localização o mapa avisa e ainda mostra a loja.
        ActivityMapa semPermissao = abreMapa(CENTRO);
        // Without permission the warning appears, yet the map still places the store marker.
        assertEquals(texto(R.string.map_msg_permissao), mensagemUltimoDialogo());
        assertEquals(CENTRO, mapaDe(semPermissao).getMarkers().get(0).getTitle());
        // With permission and a fix near the store, the map draws both markers and one line
        // between them.
        posicao(-25.4297, -49.2714);
        ActivityMapa mapa = abreMapa(CENTRO);

        // O mapa mostra a loja, a pessoa e a linha entre as duas.
        GoogleMap mapaGoogle = mapaDe(mapa);
        List<String> titulos = new ArrayList<>();
        for (MarkerOptions m : mapaGoogle.getMarkers()) titulos.add(m.getTitle());
        assertTrue(titulos.contains(CENTRO));
        assertTrue(titulos.contains(texto(R.string.map_pessoa)));
        assertEquals(1, mapaGoogle.getPolylines().size());
        // Uma nova posição do GPS redesenha a linha a partir dela.
        posicao(-25.4288, -49.2714);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapaGoogle.getPolylines().size());
        // The first point of the redrawn line is the new fix, checked to within 1e-6 degrees.
        assertEquals(-25.4288, mapaGoogle.getPolylines().get(0).getPoints().get(0).latitude, 1e-6);

        mapa.findViewById(R.id.fabSalvarMap).performClick();
        // The confirmation fills _CHECK with the action and _LOJA with the store name.
        assertEquals(texto(R.string.confirma_checkin).replace("_CHECK", "CHECKIN").replace("_LOJA", CENTRO), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        ActivityColeta coleta = abre(ActivityColeta.class, aguardaTela(mapa, ActivityColeta.class));

        List<JsonObject> enviados = servidor.checkins();
        assertEquals(1, enviados.size());
        assertEquals(1001, enviados.get(0).get("codLoja").getAsInt());
        // Type 1 marks a check-in; a check-out is sent as type 2.
        assertEquals(1, enviados.get(0).get("tipo").getAsInt());
        assertEquals(100, enviados.get(0).get("codPessoa").getAsInt());
        // The local row is flagged as sent, and the route row moves to flColeta 1, the started
        // state.
        assertEquals(1, conta("select count(*) from TB_CheckInOut where codLoja = 1001 and tipo = 1 and flEnviado = 1"));
        assertEquals(1, conta("select flColeta from TB_Roteiro where codLoja = 1001"));
        // conta reads the survey id here, and init on the collection screen must return the same
        // survey.
        int idPesquisa = conta("select id from TB_Pesquisa where codLoja = 1001 and codPessoa = 100");
        assertEquals(Integer.valueOf(idPesquisa), new Pesquisa().init(coleta).getId());
        // Checkout becomes clickable once the check-in is done.
        assertTrue(coleta.findViewById(R.id.fabcheckout).isClickable());
    }

    @Test
    public void checkoutPelaColetaGravaTipo2EVoltaComCheckoutFeito() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4297, -49.2714);
        // The checkin helper goes through the list, the choice dialog, the map and the
        // confirmation.
        ActivityColeta coleta = checkin(CENTRO);

        // Checkout reopens the map for the same store. After confirming, the collection screen
        // returns with checkout no longer clickable.
        coleta.findViewById(R.id.fabcheckout).performClick();
        ActivityMapa mapa = abre(ActivityMapa.class, aguardaTela(coleta, ActivityMapa.class));
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        assertEquals(texto(R.string.confirma_checkin).replace("_CHECK", "CHECKOUT").replace("_LOJA", CENTRO), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        ActivityColeta depois = abre(ActivityColeta.class, aguardaTela(mapa, ActivityColeta.class));

        assertFalse(depois.findViewById(R.id.fabcheckout).isClickable());
        List<JsonObject> enviados = servidor.checkins();
        assertEquals(2, enviados.size());
        assertEquals(2, enviados.get(1).get("tipo").getAsInt());
        assertEquals(1, conta("select count(*) from TB_CheckInOut where codLoja = 1001 and tipo = 2 and flEnviado = 1"));
        // There is still one survey row, so checkout reuses the survey created at check-in.
        assertEquals(1, conta("select count(*) from TB_Pesquisa where codLoja = 1001"));
    }

    @Test
    public void justificaLojaComMotivoComentarioEFotoQuandoPedida() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4753, -49.2939);
        ActivityListaRoteiro lista = abreLista();
        linha(lista, PORTAO).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the choice dialog opens the justification dialog.
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        FragmentoDialogJustificativa dialogo = (FragmentoDialogJustificativa) fragmento(lista, FragmentoDialogJustificativa.class);
        // The fields are looked up from the dialog's root view.
        View v = dialogo.getDialog().findViewById(R.id.spnMotivo).getRootView();
        Spinner motivo = v.findViewById(R.id.spnMotivo);
        EditText comentario = v.findViewById(R.id.coleta_txtComentario);
        View foto = v.findViewById(R.id.imgjustificativa);
        View salvar = ((AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, motivo.getAdapter().getCount()); // "selecione" + os 3 que justificam coleta

        // Comentário curto: recusa no campo, nada gravado.
        seleciona(motivo, "LOJA FECHADA");
        visivel(foto, true);
        comentario.setText("fechada");
        salvar.performClick();
        assertNotNull(comentario.getError());
        // Motivo que pede foto, sem foto: recusa.
        comentario.setText("Loja fechada para balanco");
        salvar.performClick();
        assertEquals(texto(R.string.foto_obrigatoria), mensagemUltimoDialogo());
        // Neither refusal writes a survey or a check row.
        assertEquals(0, conta("select count(*) from TB_Pesquisa"));
        assertEquals(0, conta("select count(*) from TB_CheckInOut"));

        // A foto da câmera chega ao diálogo.
        foto.performClick();
        // Skips the other started intents until the camera capture intent appears.
        Intent camera = Shadows.shadowOf(lista).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) camera = Shadows.shadowOf(lista).getNextStartedActivity();
        // The JPEG is written at the path the dialog gave the camera in EXTRA_OUTPUT, inside the
        // external pictures directory. The result then carries no data, and the dialog must find
        // the photo by its own path.
        File arquivo = new File(lista.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        jpeg(arquivo);
        dialogo.onActivityResult(1, Activity.RESULT_OK, null);
        salvar.performClick();
        ActivityColeta coleta = abre(ActivityColeta.class, aguardaTela(lista, ActivityColeta.class));
        // After a justification, both checkout and the forms button are disabled on the collection
        // screen.
        assertFalse(coleta.findViewById(R.id.fabcheckout).isClickable());
        assertFalse(coleta.findViewById(R.id.fabformulario).isClickable());

        // The survey row stores the reason code, the comment and the photo's absolute path, and a
        // type 1 check row is written alongside it.
        assertEquals(1, conta("select count(*) from TB_Pesquisa where codLoja = 1003 and codJustificativa = 1 and desJustificativa = 'Loja fechada para balanco' and foto = ?", arquivo.getAbsolutePath()));
        assertEquals(1, conta("select count(*) from TB_CheckInOut where codLoja = 1003 and tipo = 1"));
        assertEquals(1, conta("select flColeta from TB_Roteiro where codLoja = 1003"));
        assertEquals(Integer.valueOf(1), new Pesquisa().init(coleta).getCodJustificativa());
    }

    @Test
    public void checkinForaDoHorarioPedeOMotivoEEnvia() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4432, -49.2891);

        // Dentro da janela (hora da loja = agora): confirmação comum.
        horaDaLoja(1002, 0);
        ActivityMapa dentro = abreMapa(BATEL);
        dentro.findViewById(R.id.fabSalvarMap).performClick();
        assertEquals(texto(R.string.confirma_checkin).replace("_CHECK", "CHECKIN").replace("_LOJA", BATEL), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);

        // Fora da janela ("LIMITE TEMPO CHECKIN" = 30 min): o diálogo pede o motivo do atraso.
        String hora = horaDaLoja(1002, 3 * 60);
        ActivityMapa mapa = abreMapa(BATEL);
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogo = fragmento(mapa, FragmentoDialogJustificativaLimiteCheckIn.class);
        View v = dialogo.getDialog().findViewById(R.id.spnMotivo).getRootView();
        String info = ((TextView) v.findViewById(R.id.txtinfo)).getText().toString();
        // The window shown runs from the start minus 30 minutes to the start plus 30: with a start
        // of 17:00 the text holds "16:30 às 17:30".
        assertTrue(info, info.contains(desloca(hora, -30) + " às " + desloca(hora, 30)));
        Spinner motivo = v.findViewById(R.id.spnMotivo);
        assertEquals(4, motivo.getAdapter().getCount()); // "selecione" + os 3 de atraso
        seleciona(motivo, "TRANSITO");
        ((EditText) v.findViewById(R.id.coleta_txtComentario)).setText("Acidente na avenida");
        // Nothing is stored while the reason dialog is open.
        assertEquals(0, conta("select count(*) from TB_CheckInOut"));
        ((AlertDialog) dialogo.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Once the reason is saved, the usual confirmation follows.
        assertEquals(texto(R.string.confirma_checkin).replace("_CHECK", "CHECKIN").replace("_LOJA", BATEL), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguardaTela(mapa, ActivityColeta.class);

        List<JsonObject> enviados = servidor.checkins();
        assertEquals(1, enviados.size());
        assertEquals(1002, enviados.get(0).get("codLoja").getAsInt());
        // The late reason travels with the check-in as a code and a comment.
        assertEquals(2, enviados.get(0).get("codJustificativa").getAsInt());
        assertEquals("Acidente na avenida", enviados.get(0).get("desJustificativa").getAsString());
        assertEquals(1, conta("select flColeta from TB_Roteiro where codLoja = 1002"));
        assertEquals(1, conta("select count(*) from TB_Pesquisa where codLoja = 1002"));
    }

    @Test
    public void lojaIniciadaRetomaAColetaComSuaPesquisa() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4297, -49.2714);
        checkin(CENTRO);
        // Reads the survey id, then logs the survey out, so the next init must find it again
        // through the started store.
        int idPesquisa = conta("select id from TB_Pesquisa where codLoja = 1001");
        new Pesquisa().logout(RuntimeEnvironment.getApplication(), false);

        ActivityListaRoteiro lista = abreLista();
        View centro = linha(lista, CENTRO);
        // A checked-in store shows the started colour, and tapping it opens collection directly
        // with no choice dialog.
        assertEquals(cor(R.color.iniciado), corStatus(centro));
        centro.performClick();
        Intent intent = aguardaTela(lista, ActivityColeta.class);
        // init on the list context returns the same survey id that the check-in created.
        assertEquals(Integer.valueOf(idPesquisa), new Pesquisa().init(lista).getId());
        abre(ActivityColeta.class, intent);
    }

    // ---- regras ----

    @Test
    public void longeDaLojaOCheckinERecusado() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4500, -49.2713); // ~2,3 km da loja; limite CHECKIN = 300 m
        ActivityMapa mapa = abreMapa(CENTRO);
        // The request count must stay the same, because the distance refusal comes before any
        // upload.
        int requisicoes = servidor.requisicoes().size();
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        assertEquals(texto(R.string.msg_distancia).replace("_CHECKINOUT", "CHECKIN").replace("_LOJA", CENTRO), mensagemUltimoDialogo());
        // No check row is written and the route row stays at flColeta 0.
        assertEquals(0, conta("select count(*) from TB_CheckInOut"));
        assertEquals(0, conta("select flColeta from TB_Roteiro where codLoja = 1001"));
        assertEquals(requisicoes, servidor.requisicoes().size());
    }

    @Test
    public void aplicativoProibidoInstaladoRecusaOCheckin() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4297, -49.2714);
        // Installs a package that the synced blacklist is expected to match; the message lists the
        // app's label after a line break.
        PackageInfo pacote = new PackageInfo();
        pacote.packageName = "br.exemplo.localizacao.falsa";
        pacote.applicationInfo = new ApplicationInfo();
        pacote.applicationInfo.packageName = pacote.packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pacote);

        ActivityMapa mapa = abreMapa(CENTRO);
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        assertEquals(texto(R.string.blacklist_app_instalado).replace("_APP", "\nLocalizacao Falsa"), mensagemUltimoDialogo());
        assertEquals(0, conta("select count(*) from TB_CheckInOut"));
        // The refusal comes before any upload, so the server receives nothing.
        assertTrue(servidor.checkins().isEmpty());
    }

    @Test
    public void recusaDoServidorMostraSeuTextoComReenviarEProsseguir() throws Exception {
        sincroniza(entra("supervisor", "123456"));
        posicao(-25.4297, -49.2714);
        ActivityMapa mapa = abreMapa(CENTRO);
        servidor.falharProxima(CHECKIN, 200, "Rota bloqueada pelo supervisor");
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // c_erro fills _MOTIVO with the server's text and _TIPO with the action.
        String erro = texto(R.string.c_erro).replace("_MOTIVO", "Rota bloqueada pelo supervisor").replace("_TIPO", "CHECKIN");
        aguarda(() -> erro.equals(mensagemUltimoDialogo()));
        assertTrue(servidor.checkins().isEmpty());
        // The check row is kept locally with flEnviado 0 although the upload was refused.
        assertEquals(1, conta("select count(*) from TB_CheckInOut where flEnviado = 0"));

        // Reenviar: nova recusa, o mesmo diálogo.
        servidor.falharProxima(CHECKIN, 200, "Servidor em manutencao");
        AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // In the error dialog the positive button resends and the negative button proceeds.
        assertEquals(texto(R.string.reenviar), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(texto(R.string.prosseguir), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        String erro2 = erro.replace("Rota bloqueada pelo supervisor", "Servidor em manutencao");
        aguarda(() -> erro2.equals(mensagemUltimoDialogo()));

        // Prosseguir: segue para a coleta com o registro guardado sem envio.
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        // Proceeding opens collection and marks the store as started, while the check row stays
        // unsent.
        aguardaTela(mapa, ActivityColeta.class);
        assertTrue(servidor.checkins().isEmpty());
        assertEquals(1, conta("select count(*) from TB_CheckInOut where flEnviado = 0"));
        assertEquals(1, conta("select flColeta from TB_Roteiro where codLoja = 1001"));
    }

    // ---- apoio ----

    private String texto(int id) {
        // The text comes from the application context, so no activity is needed.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private int cor(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static int corStatus(View linha) {
        return ((ColorDrawable) linha.findViewById(R.id.imgstatus).getBackground()).getColor();
    }

    /**
     * Returns the first column of the first row, or 0 when there is no row, so it serves both for
     * counts and for reading single values such as ids. The args bind to the ? marks in order.
     */
    private int conta(String sql, String... args) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(RuntimeEnvironment.getApplication());
        try (Cursor c = db.rawQuery(sql, args)) {
            // try-with-resources closes the cursor before the finally block closes the database.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void executa(String sql, Object... args) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(RuntimeEnvironment.getApplication());
        try {
            db.execSQL(sql, args);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /** Põe a hora de início da loja a "minutos" de agora e devolve-a (HH:mm). */
    private String horaDaLoja(int codLoja, int minutos) throws Exception {
        // Adds the minutes to now and writes the HH:mm result as the store's start time: at 14:10
        // with 180 minutes the start becomes 17:10. Near midnight the clock wraps to the next
        // day's hours.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutos);
        String hora = new SimpleDateFormat("HH:mm").format(c.getTime());
        executa("update TB_Roteiro set horaInicio = ? where codLoja = ?", hora, codLoja);
        return hora;
    }

    private static String desloca(String hora, int minutos) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        // Parses HH:mm as a time on the epoch day and shifts it by the given minutes. Only hours
        // and minutes are formatted, so 23:50 moved by 30 gives 00:20.
        return f.format(new Date(f.parse(hora).getTime() + minutos * 60000L));
    }

    /** Posição do aparelho (GPS ligado, permissão dada), data/hora automáticas em 24 h e a bateria. */
    private void posicao(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and enables the GPS provider before the fix is fed in.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // An accuracy of 5 m and current timestamps make the fix look fresh.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(l);
        ContentResolver cr = app.getContentResolver();
        // Turns on automatic time and selects the 24-hour clock format.
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, 1);
        Settings.System.putString(cr, Settings.System.TIME_12_24, "24");
        // A sticky battery broadcast with level 80 out of scale 100 reports 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private ActivityListaRoteiro abreLista() throws Exception {
        // Opens the list with an empty intent, then waits until the loading view is no longer
        // visible.
        ActivityListaRoteiro lista = abre(ActivityListaRoteiro.class, new Intent());
        aguarda(() -> lista.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return lista;
    }

    private static View linha(ActivityListaRoteiro lista, String nome) {
        return linhaDe(lista.findViewById(R.id.rv), nome);
    }

    private static View linhaDe(RecyclerView rv, String nome) {
        // Measuring and laying out at 1080 by 4000 makes the RecyclerView attach its rows now,
        // with enough height for every row in these fixtures.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // Store names are compared exactly, not by substring.
            if (nome.equals(((TextView) v.findViewById(R.id.nomeloja)).getText().toString())) return v;
        }
        // fail throws, so the null return below is never reached.
        fail("linha não encontrada: " + nome);
        return null;
    }

    /** Toca a loja não iniciada, escolhe "checkin" e abre o mapa. */
    private ActivityMapa abreMapa(String loja) throws Exception {
        ActivityListaRoteiro lista = abreLista();
        linha(lista, loja).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Tapping a store that has not started asks what to do, and the positive button chooses
        // check-in.
        assertEquals(texto(R.string.oq_deseja), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        return abre(ActivityMapa.class, aguardaTela(lista, ActivityMapa.class));
    }

    private ActivityColeta checkin(String loja) throws Exception {
        ActivityMapa mapa = abreMapa(loja);
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        return abre(ActivityColeta.class, aguardaTela(mapa, ActivityColeta.class));
    }

    private static GoogleMap mapaDe(ActivityMapa mapa) {
        // getMapAsync hands the map to a callback, and idling the looper lets the callback fill
        // the array. The result is null if the callback never ran.
        final GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return m[0];
    }

    private static DialogFragment fragmento(AppCompatActivity a, Class<?> classe) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Dialogs are looked up by a tag equal to their class's simple name, and they must be
        // showing.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(classe.getSimpleName());
        assertNotNull(f);
        assertTrue(f.getDialog().isShowing());
        return f;
    }

    /** Escolhe no spinner o item cujo texto é "texto" e deixa o evento de seleção correr. */
    private void seleciona(Spinner spinner, String texto) throws Exception {
        SpinnerAdapter a = spinner.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Matches either the item's toString or the first non-empty text in the item's view.
            if (a.getItem(i).toString().equals(texto) || texto.equals(textoDe(a.getView(i, null, spinner)))) {
                // Selects without animation, then waits for the new position and idles 200 ms so
                // the selection listener's work runs.
                spinner.setSelection(i, false);
                final int pos = i;
                aguarda(() -> spinner.getSelectedItemPosition() == pos);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
        }
        fail("item não encontrado: " + texto);
    }

    private static String textoDe(View v) {
        // Walks the views depth first and returns the first non-empty text.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = textoDe(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null && !t.isEmpty()) return t;
            }
        }
        return null;
    }

    private static void jpeg(File arquivo) throws Exception {
        // Creates the parent directories first, because the pictures directory may not exist yet.
        arquivo.getParentFile().mkdirs();
        // An 8 by 8 blank bitmap at quality 80 is enough for a valid JPEG.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
