package jalvetec.com.br.sgdmlg_lideranca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityLogin;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.util.Loading;
import stubserver.ServidorSubstituto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Base dos testes: o servidor substituto roda no processo em R.string.url, novo a cada teste, e o app
 * roda sob o Robolectric. Os AsyncTasks do app rodam em threads reais; aguarda() gira a fila da thread
 * principal (e o relógio dela) até a condição valer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    protected ServidorSubstituto servidor;

    @Before
    public void sobeServidor() throws Exception {
        servidor = ServidorSubstituto.iniciar(ServidorSubstituto.PORTA);
        // O FileProvider guarda em campo estático as pastas do primeiro teste; cada teste do Robolectric tem as suas.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void paraServidor() {
        // O diálogo de carregamento é estático no app: fecha-o enquanto a janela do teste ainda existe.
        Loading.hide();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        servidor.parar();
    }

    /** Gira a thread principal, avançando o relógio, até a condição valer (no máximo 20 s reais). */
    protected void aguarda(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) fail("condição não atingida a tempo");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Espera a próxima Activity iniciada a partir de origem e confere a classe. */
    protected Intent aguardaTela(Activity origem, Class<?> destino) throws InterruptedException {
        final Intent[] intent = new Intent[1];
        aguarda(() -> {
            Intent i = Shadows.shadowOf(origem).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(destino.getName())))
                i = Shadows.shadowOf(origem).getNextStartedActivity();
            intent[0] = i;
            return i != null;
        });
        return intent[0];
    }

    /** Abre a tela da intent (como o sistema faria) e devolve a Activity já criada e visível. */
    protected <T extends Activity> T abre(Class<T> classe, Intent intent) {
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Texto da mensagem do último diálogo aberto, fora o de carregamento (null quando não há). */
    protected String mensagemUltimoDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d instanceof android.app.ProgressDialog || !d.isShowing()) return null;
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Aperta o botão do último AlertDialog (DialogInterface.BUTTON_POSITIVE, NEGATIVE ou NEUTRAL). */
    protected void clicaDialogo(int botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(botao).performClick();
        else ((android.app.AlertDialog) d).getButton(botao).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Faz login pela tela de login, como o usuário, e devolve a tela principal aberta. */
    protected ActivityPrincipal entra(String usuario, String senha) throws InterruptedException {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edtusuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.edtsenha)).setText(senha);
        login.findViewById(R.id.fabentrar).performClick();
        Intent intent = aguardaTela(login, ActivityPrincipal.class);
        return abre(ActivityPrincipal.class, intent);
    }

    /** Sincroniza o dia pelo botão da tela principal (confirmando quando já há roteiro) e espera o fim. */
    protected void sincroniza(ActivityPrincipal principal) throws InterruptedException {
        int antes = servidor.requisicoes().size();
        principal.findViewById(R.id.fabAtualizar).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (servidor.requisicoes().size() == antes && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing())
            clicaDialogo(android.content.DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> servidor.requisicoes().size() > antes && principal.findViewById(R.id.snackbar_text) != null);
    }

    protected static void visivel(View v, boolean esperado) {
        assertEquals(esperado, v.getVisibility() == View.VISIBLE);
    }
}
