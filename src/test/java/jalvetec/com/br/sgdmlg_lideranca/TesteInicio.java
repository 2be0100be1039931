/*
 * Tests the entry flow under Robolectric with the fake server. It covers the splash screen's
 * routing by stored session, login success and refusal, the main screen's drawer header and
 * counters, logout, and the update download when the server reports a newer version. Sessions are
 * read through Login.init, which returns null when none is stored or, as the second test shows,
 * when its date is not today. The update test chains the login dialog, ActivityDownload,
 * DownloadService and the install Intent, setting up storage and a package installer first so each
 * step can complete.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.download.DownloadService;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityApresentacao;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityDownload;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityLogin;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

import static org.junit.Assert.*;

/** Abertura, login, tela principal, saída e nova versão. */
public class TesteInicio extends TesteBase {

    /**
     * With no stored session, the splash screen must route to login.
     */
    @Test
    public void aberturaSemSessaoVaiParaLogin() throws Exception {
        ActivityApresentacao a = Robolectric.buildActivity(ActivityApresentacao.class).setup().get();
        aguardaTela(a, ActivityLogin.class);
    }

    @Test
    public void aberturaComSessaoDeHojeVaiParaPrincipalESessaoDeOntemNao() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        ActivityApresentacao a = Robolectric.buildActivity(ActivityApresentacao.class).setup().get();
        aguardaTela(a, ActivityPrincipal.class);

        // A sessão vale só no dia do login.
        Login login = new Login().init(principal);
        // The stored session's date is rewritten to a past day through initReturn; init must then
        // return null and the splash screen must route to login.
        login.setDataVisita("01/01/2020");
        new Login().initReturn(principal, login);
        assertNull(new Login().init(principal));
        ActivityApresentacao b = Robolectric.buildActivity(ActivityApresentacao.class).setup().get();
        aguardaTela(b, ActivityLogin.class);
    }

    @Test
    public void loginCertoGuardaSessaoELinhaDeLogin() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        Login sessao = new Login().init(principal);
        // A successful login stores codPessoa 100 in the session and keeps the username in the
        // login table.
        assertEquals(Integer.valueOf(100), sessao.getCodPessoa());
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(principal);
        assertEquals("supervisor", new LoginDAOHelper(db).select().getUsuarioMobile());
        SqliteDataBaseHelper.closeDB(db);
    }

    @Test
    public void senhaErradaMostraARecusaDoServidorESemCampoNaoHaRequisicao() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText usuario = login.findViewById(R.id.edtusuario);
        EditText senha = login.findViewById(R.id.edtsenha);

        // With the password empty, the field gets an error and no request is made; with a wrong
        // password, the server's refusal, which mentions the password, is shown and no session is
        // saved.
        usuario.setText("supervisor");
        login.findViewById(R.id.fabentrar).performClick();
        assertNotNull(senha.getError());
        assertTrue(servidor.requisicoes().isEmpty());

        senha.setText("errada");
        login.findViewById(R.id.fabentrar).performClick();
        aguarda(() -> mensagemUltimoDialogo() != null && !mensagemUltimoDialogo().isEmpty());
        assertTrue(mensagemUltimoDialogo().toLowerCase().contains("senha"));
        assertNull(new Login().init(login));
    }

    @Test
    public void principalMostraCabecalhoEContadores() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        sincroniza(principal);
        // The main screen is reopened after the load so the header and counters reflect the loaded
        // data.
        principal = abre(ActivityPrincipal.class, new Intent());
        NavigationView nav = principal.findViewById(R.id.nav_view);
        TextView nome = nav.getHeaderView(0).findViewById(R.id.nome);
        assertEquals("CARLOS SOUZA", nome.getText().toString());
        assertEquals("LINHA BRANCA", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtBU)).getText().toString());
        assertTrue(((TextView) nav.getHeaderView(0).findViewById(R.id.txtVersao)).getText().toString().contains("v1.0"));
        assertTrue(nav.getMenu().findItem(R.id.nav_blackfriday).isVisible());
        TextView contador = (TextView) nav.getMenu().findItem(R.id.nav_formulario).getActionView();
        assertFalse(contador.getText().toString().isEmpty());
    }

    @Test
    public void sairVoltaAoLoginSemSessao() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        // Confirming logout must return to login and clear the session.
        principal.onOptionsItemSelected(new RoboMenuItem(R.id.sair));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguardaTela(principal, ActivityLogin.class);
        assertNull(new Login().init(principal));
    }

    @Test
    public void novaVersaoOfereceDownloadDoArquivoDaBU() throws Exception {
        // The server reports version 2.0, so login offers an update dialog naming it; accepting
        // opens ActivityDownload with codBU 1 in its bundle.
        servidor.versaoApp("2.0");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtusuario)).setText("supervisor");
        ((EditText) login.findViewById(R.id.edtsenha)).setText("123456");
        login.findViewById(R.id.fabentrar).performClick();
        aguarda(() -> mensagemUltimoDialogo() != null && mensagemUltimoDialogo().contains("2.0"));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        Intent intent = aguardaTela(login, ActivityDownload.class);
        assertEquals(1, intent.getBundleExtra("bundle").getInt("codBU"));

        // No aparelho, Download fica dentro do armazenamento externo (raiz do FileProvider); o Robolectric os separa.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The Downloads directory is created so the service has somewhere to write the file.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // O instalador de pacotes do aparelho.
        ComponentName instalador = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // The installer activity and an INSTALL_PACKAGE filter for content URIs are registered, so
        // the install Intent resolves.
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(instalador);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_INSTALL_PACKAGE);
        filtro.addDataScheme("content");
        filtro.addDataType("*/*");
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(instalador, filtro);

        ActivityDownload download = abre(ActivityDownload.class, intent);
        // Opening ActivityDownload must start DownloadService with the same codBU; the service is
        // then run synchronously through handleIntent, and the looper idles one second so progress
        // reaches 100.
        Intent servico = Shadows.shadowOf(download.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), servico.getComponent().getClassName());
        assertEquals(1, servico.getIntExtra("codBU", 0));
        Robolectric.buildIntentService(DownloadService.class, servico).handleIntent();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
        // Started activities are skipped until the install Intent, whose data must point to the
        // downloaded apk.
        Intent aberto = Shadows.shadowOf(download).getNextStartedActivity();
        while (aberto != null && !Intent.ACTION_INSTALL_PACKAGE.equals(aberto.getAction()))
            aberto = Shadows.shadowOf(download).getNextStartedActivity();
        assertTrue(aberto.getData().toString().endsWith("novaversao_lideranca.apk"));
    }
}
