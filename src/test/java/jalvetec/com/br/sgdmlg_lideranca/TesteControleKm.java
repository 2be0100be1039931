/*
 * Robolectric tests drive the km-control screens: the day's trip list, the trip form with map and
 * camera, sending pending trips to the stub server, and reading the odometer photo. Every test
 * starts with listaDoDia, which logs in, syncs and opens the list, then waits for its loading view
 * to hide. Rows are seeded straight into TB_Coleta_Controle_KM through the DAO with grava and read
 * back with registros or conta. Forms and dialogs are driven with the TesteBase helpers. Results
 * are checked against the stub's recorded uploads and JSON bodies, the row status colours and the
 * snackbar text.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaControleKmDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.maps.Mapa;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityCadastraControleKM;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import stubserver.ServidorSubstituto;

import static org.junit.Assert.*;

/** Controle de KM — lista do dia, cadastro de viagem, envio e leitura do hodômetro. */
public class TesteControleKm extends TesteBase {

    // Posições nos spinners: 0 SELECIONE, depois TB_Controle_KM_Origem_Destino na ordem da carga.
    private static final int RESIDENCIA = 1, ESCRITORIO = 2, OUTROS = 3;

    /**
     * Application context set before each test; used for resources, string lookups, the pictures
     * folder and every database open.
     */
    private Context app;

    /**
     * Runs before each test so the map and the camera can start without a permission prompt.
     */
    @Before
    public void permissoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sem a permissão o mapa avisaria (map_msg_permissao) por cima das mensagens da tela.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * Yesterday's row and two of today's rows, one pending (0) and one sent (1), are written
     * before the login.
     */
    @Test
    public void listaViagensDoDiaVerdesAsEnviadasEExcluiNaoEnviada() throws Exception {
        // Gravadas antes do login: o login e a sincronização apagam só as de outros dias.
        grava(ontem(), 1, 2, 900, 950, "", 0);
        grava(Util.retornaDataFormat("yyyy-MM-dd kk:mm:ss.SSS"), 1, 2, 1000, 1040, "", 0);
        grava(Util.retornaDataFormat("yyyy-MM-dd kk:mm:ss.SSS"), 2, 1, 1040, 1080, "", 1);
        ActivityListaControleKm lista = listaDoDia();

        // conta counts every day, so 2 proves the login and sync removed only yesterday's row.
        assertEquals(2, conta());
        List<TextView> linhas = linhas(lista, 2);
        assertEquals("Origem: RESIDENCIA\nDestino: ESCRITORIO REGIONAL\nKm Inicial: 1000, Km Final: 1040", linhas.get(0).getText().toString());
        assertTrue(linhas.get(1).getText().toString().startsWith("Origem: ESCRITORIO REGIONAL\nDestino: RESIDENCIA"));
        // A pending row's status square uses the app colour lg; a sent row's square is plain
        // green.
        assertEquals(app.getResources().getColor(R.color.lg), cor(linhas.get(0)));
        assertEquals(Color.GREEN, cor(linhas.get(1)));
        visivel(lista.findViewById(R.id.txtNotFound), false);

        // A enviada não se exclui; a pendente, depois de confirmar.
        ((android.view.View) linhas.get(1).getParent()).performClick();
        // Tapping the sent row opens no dialog at all.
        assertNull(mensagemUltimoDialogo());
        ((android.view.View) linhas.get(0).getParent()).performClick();
        assertEquals(app.getString(R.string.msg_deseja_excluir), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // After the delete is confirmed the list redraws with only the sent row left.
        linhas = linhas(lista, 1);
        assertEquals(Color.GREEN, cor(linhas.get(0)));
        assertEquals(1, conta());
    }

    /**
     * Walks the form from empty spinners to a saved trip, checking the address panel, the map
     * drawing and the kept photo.
     */
    @Test
    public void cadastraViagemComMapaEFotoEVoltaParaALista() throws Exception {
        ActivityCadastraControleKM cadastro = abreCadastro(listaDoDia());
        Spinner origem = cadastro.findViewById(R.id.spnorigem);
        // Position 0 is the SELECIONE placeholder, so real points start at 1 as the constants
        // assume.
        assertEquals("SELECIONE", item(origem, 0).getDesOrigemDestino());
        assertEquals("RESIDENCIA", item(origem, RESIDENCIA).getDesOrigemDestino());
        assertEquals("OUTROS", item(cadastro.findViewById(R.id.spndestino), OUTROS).getDesOrigemDestino());

        // "OUTROS" pede o endereço só do lado escolhido.
        escolhe(cadastro, R.id.spnorigem, RESIDENCIA);
        // With OUTROS only on the destination, the address panel shows the destination field and
        // keeps the origin field hidden.
        escolhe(cadastro, R.id.spndestino, OUTROS);
        visivel(cadastro.findViewById(R.id.lnendereco), true);
        visivel(cadastro.findViewById(R.id.edtfim), true);
        visivel(cadastro.findViewById(R.id.edtorigem), false);

        // Picking a fixed point again hides the whole address panel.
        escolhe(cadastro, R.id.spndestino, ESCRITORIO);
        visivel(cadastro.findViewById(R.id.lnendereco), false);
        GoogleMap mapa = mapa();
        // The map holds one marker per side, origin first, then destination, joined by a single
        // polyline.
        assertEquals(2, mapa.getMarkers().size());
        MarkerOptions de = mapa.getMarkers().get(0), para = mapa.getMarkers().get(1);
        assertEquals(-25.44, de.getPosition().latitude, 1e-6);
        assertEquals(-49.265, para.getPosition().longitude, 1e-6);
        assertEquals(1, mapa.getPolylines().size());

        ((EditText) cadastro.findViewById(R.id.edtkminicial)).setText("1000");
        ((EditText) cadastro.findViewById(R.id.edtkmfinal)).setText("1050");
        // The photo is required before saving; fotografa returns the JPEG the app will store.
        File foto = fotografa(cadastro);
        assertTrue(((ImageView) cadastro.findViewById(R.id.imgkm)).getDrawable() instanceof BitmapDrawable);

        // Trocar a foto e cancelar a câmera mantém a primeira, que segue na tela.
        cadastro.findViewById(R.id.imgkm).performClick();
        // Tapping an image that already has a photo asks to replace it; confirming opens the
        // camera.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // Other started activities are skipped until the capture intent is reached.
        Intent camera = Shadows.shadowOf(cadastro).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
            camera = Shadows.shadowOf(cadastro).getNextStartedActivity();
        Shadows.shadowOf(cadastro).receiveResult(camera, Activity.RESULT_CANCELED, null);

        // The form returns to the list, which now shows the new trip.
        ActivityListaControleKm lista = salva(cadastro);
        assertTrue(linhas(lista, 1).get(0).getText().toString().contains("Km Inicial: 1000, Km Final: 1050"));
        ColetaControleKm r = registros().get(0);
        // Person code 100 is the same value grava writes.
        assertEquals(Integer.valueOf(100), r.getCodPessoa());
        assertEquals(Integer.valueOf(1), r.getCodOrigem());
        assertEquals("ESCRITORIO REGIONAL", r.getDesDestino());
        // Type 2 marks a fixed point, matching grava's rule that gives 3 to OUTROS and 2 to the
        // rest.
        assertEquals(Integer.valueOf(2), r.getTipoDestino());
        // The stored path is the first photo's, because the cancelled retake left it in place.
        assertEquals(foto.getAbsolutePath(), r.getFotoHodometro());
        // Neither side is OUTROS here, so no origin address is stored.
        assertNull(r.getEndOrigem());
        assertEquals(Integer.valueOf(0), r.getFlEnviado());
    }

    /**
     * Two pending rows with photos (a, b) and one sent row ending at km 1100 are seeded after the
     * login.
     */
    @Test
    public void enviaFotosEViagensPendentesERecusaMostraOTexto() throws Exception {
        listaDoDia();
        grava(Util.retornaDataFormat("yyyy-MM-dd kk:mm:ss.SSS"), 1, 2, 1000, 1040, jpeg("Foto_KM_a.jpg").getAbsolutePath(), 0);
        grava(Util.retornaDataFormat("yyyy-MM-dd kk:mm:ss.SSS"), 2, 1, 1040, 1080, jpeg("Foto_KM_b.jpg").getAbsolutePath(), 0);
        grava(Util.retornaDataFormat("yyyy-MM-dd kk:mm:ss.SSS"), 1, 3, 1080, 1100, "", 1);
        ActivityListaControleKm lista = abreLista();

        // The stub answers the next call to this endpoint with HTTP 200 and a plain text body,
        // which the app shows as a rejection.
        servidor.falharProxima("/mobileretrofit_lideranca/dadosJsonControleKm.php", 200, "Hodômetro ilegível");
        enviar(lista);
        aguarda(() -> "Hodômetro ilegível".equals(snack(lista)));
        // The rejected body is not recorded as km-control data.
        assertTrue(servidor.controleKm().isEmpty());
        assertEquals(app.getResources().getColor(R.color.lg), cor(linhas(lista, 3).get(0)));

        // After the rejection only the 1100 row is marked sent; the other two are still 0.
        for (ColetaControleKm r : registros()) assertEquals(r.getQtdKmFinal() == 1100 ? 1 : 0, r.getFlEnviado().intValue());

        // Novo envio (com a tela aberta de novo: na mesma, a recusa deixou só o nome das fotos já
        // enviadas nos registros e o reenvio acusa erro de foto): as fotos e as duas pendentes.
        ActivityListaControleKm outra = abreLista();
        // Number of files already uploaded, so that only this send's uploads are checked below.
        int fotos = servidor.arquivos().size();
        enviar(outra);
        RecyclerView rv = outra.findViewById(R.id.rv);
        // Waits until both pending bodies are recorded and the first row has turned green.
        aguarda(() -> servidor.controleKm().size() == 2 && cor(rv.getChildAt(0).findViewById(R.id.nome)) == Color.GREEN);
        for (TextView linha : linhas(outra, 3)) assertEquals(Color.GREEN, cor(linha));
        for (ColetaControleKm r : registros()) assertEquals(Integer.valueOf(1), r.getFlEnviado());
        // Exactly the two pending photos are uploaded, into a folder named from person code 100.
        List<ServidorSubstituto.Arquivo> arquivos = servidor.arquivos().subList(fotos, servidor.arquivos().size());
        assertEquals(2, arquivos.size());
        assertEquals("100_Controle_KM", arquivos.get(0).pasta);
        assertEquals("Foto_KM_a.jpg", arquivos.get(0).nome);
        // The second body is trip b (origin 2, final km 1080), and its photo is sent as a bare
        // file name, not the full path.
        JsonObject enviado = servidor.controleKm().get(1);
        assertEquals("Foto_KM_b.jpg", enviado.get("fotoHodometro").getAsString());
        assertEquals(1080, enviado.get("qtdKmFinal").getAsInt());
        assertEquals(2, enviado.get("codOrigem").getAsInt());
    }

    /**
     * The form's text reader returns an empty string for the photo, and the typed km is what gets
     * saved.
     */
    @Test
    public void leituraDoHodometroSemReconhecedorDevolveTextoVazioEValeOKmDigitado() throws Exception {
        ActivityCadastraControleKM cadastro = abreCadastro(listaDoDia());
        escolhe(cadastro, R.id.spnorigem, ESCRITORIO);
        escolhe(cadastro, R.id.spndestino, RESIDENCIA);
        File foto = fotografa(cadastro);
        // O reconhecedor de texto não está operacional (aparelho sem o modelo): nada é lido da foto.
        assertEquals("", cadastro.extrairTextoImagem(foto.getAbsolutePath()));
        // An empty reading opens no dialog over the form.
        assertNull(mensagemUltimoDialogo());

        ((EditText) cadastro.findViewById(R.id.edtkminicial)).setText("52310");
        ((EditText) cadastro.findViewById(R.id.edtkmfinal)).setText("52344");
        salva(cadastro);
        // The saved initial km is the typed 52310.
        assertEquals(Integer.valueOf(52310), registros().get(0).getQtdKmInicial());
    }

    /**
     * Saving checks origin, then the OUTROS address, then the initial km, then km order, then the
     * photo, one failure per tap.
     */
    @Test
    public void salvarExigeCamposEKmInicialNaoMaiorQueFinal() throws Exception {
        ActivityCadastraControleKM cadastro = abreCadastro(listaDoDia());
        EditText inicial = cadastro.findViewById(R.id.edtkminicial), fim = cadastro.findViewById(R.id.edtkmfinal);

        cadastro.findViewById(R.id.fabSalvar).performClick();
        // With nothing chosen, the dialog names the origin field first.
        assertTrue(mensagemUltimoDialogo().contains("ORIGEM"));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        escolhe(cadastro, R.id.spnorigem, OUTROS);
        escolhe(cadastro, R.id.spndestino, ESCRITORIO);
        cadastro.findViewById(R.id.fabSalvar).performClick();
        // Origin OUTROS makes the typed origin address required, shown as an EditText error.
        assertNotNull(((EditText) cadastro.findViewById(R.id.edtorigem)).getError());

        ((EditText) cadastro.findViewById(R.id.edtorigem)).setText("Rua XV de Novembro, 100");
        cadastro.findViewById(R.id.fabSalvar).performClick();
        // With the address filled, the empty initial km is the next field flagged.
        assertNotNull(inicial.getError());

        inicial.setText("2000");
        fim.setText("1999");
        cadastro.findViewById(R.id.fabSalvar).performClick();
        // 2000 to 1999 fails the order check because the start is above the end.
        assertEquals(app.getString(R.string.km_inicial_maior), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        fim.setText("2000");
        cadastro.findViewById(R.id.fabSalvar).performClick();
        // 2000 to 2000 passes the km check and stops only on the missing photo.
        assertEquals(app.getString(R.string.foto_obrigatoria), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // No validation failure writes anything to the table.
        assertEquals(0, conta());

        // Com a foto, km igual no início e no fim vale; o endereço digitado vai junto.
        fotografa(cadastro);
        salva(cadastro);
        assertEquals("Rua XV de Novembro, 100", registros().get(0).getEndOrigem());
    }

    /**
     * Two saves of the same origin and destination today; yesterday's sent row with the same pair
     * is present during the first.
     */
    @Test
    public void mesmaOrigemEDestinoNoMesmoDiaERecusada() throws Exception {
        ActivityListaControleKm lista = listaDoDia();
        grava(ontem(), 1, 2, 900, 950, "", 1);
        // Pass 1 uses km 1000 to 1030 and pass 2 uses 2000 to 2030, so only the origin and
        // destination pair repeats.
        for (int vez = 1; vez <= 2; vez++) {
            ActivityCadastraControleKM cadastro = abreCadastro(lista);
            escolhe(cadastro, R.id.spnorigem, RESIDENCIA);
            escolhe(cadastro, R.id.spndestino, ESCRITORIO);
            ((EditText) cadastro.findViewById(R.id.edtkminicial)).setText(String.valueOf(1000 * vez));
            ((EditText) cadastro.findViewById(R.id.edtkmfinal)).setText(String.valueOf(1000 * vez + 30));
            fotografa(cadastro);
            if (vez == 1) {
                lista = salva(cadastro); // a de ontem, com o mesmo par, não impede
            } else {
                // The second save stays on the form, so salva can't be used; the refusal arrives
                // as a snackbar.
                cadastro.findViewById(R.id.fabSalvar).performClick();
                aguarda(() -> app.getString(R.string.km_ja_cadastrado).equals(snack(cadastro)));
            }
        }
        // The only row is the first save (km 1000); the refused attempt added nothing.
        assertEquals(1, registros().size());
        assertEquals(Integer.valueOf(1000), registros().get(0).getQtdKmInicial());
    }

    /**
     * An empty list shows the not-found text, and a send with only sent rows is refused before any
     * request goes out.
     */
    @Test
    public void semPendentesAvisaENaoEnvia() throws Exception {
        ActivityListaControleKm vazia = listaDoDia();
        visivel(vazia.findViewById(R.id.txtNotFound), true);
        grava(Util.retornaDataFormat("yyyy-MM-dd kk:mm:ss.SSS"), 1, 2, 1000, 1040, "", 1);
        ActivityListaControleKm lista = abreLista();
        // Request count before the send, compared after the snackbar to show no call was made.
        int antes = servidor.requisicoes().size();
        enviar(lista);
        aguarda(() -> app.getString(R.string.envio_controle_mensagem).equals(snack(lista)));
        assertEquals(antes, servidor.requisicoes().size());
    }

    // ---- Apoio ----

    private ActivityListaControleKm listaDoDia() throws Exception {
        // Logs in as the supervisor user and syncs before opening the list.
        sincroniza(entra("supervisor", "123456"));
        return abreLista();
    }

    private ActivityListaControleKm abreLista() throws InterruptedException {
        // Opens the list with an empty Intent and waits for its load to finish.
        return esperaCarregar(abre(ActivityListaControleKm.class, new Intent()));
    }

    private ActivityListaControleKm esperaCarregar(ActivityListaControleKm lista) throws InterruptedException {
        // The list hides its loading view once the day's rows are loaded, so the rows are ready
        // after this wait.
        aguarda(() -> lista.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        return lista;
    }

    private ActivityCadastraControleKM abreCadastro(ActivityListaControleKm lista) throws InterruptedException {
        // The add button starts the form; aguardaTela catches that intent so the form can be built
        // from it.
        lista.findViewById(R.id.fabAdicionar).performClick();
        ActivityCadastraControleKM cadastro = abre(ActivityCadastraControleKM.class, aguardaTela(lista, ActivityCadastraControleKM.class));
        // Waits on the static Mapa.mMapInit until its view exists and the map has been delivered,
        // because markers are drawn only after that.
        aguarda(() -> Mapa.mMapInit.getView() != null && mapa() != null);
        return cadastro;
    }

    /** Salva e abre a lista para onde o cadastro voltou. */
    private ActivityListaControleKm salva(ActivityCadastraControleKM cadastro) throws InterruptedException {
        // A valid save finishes the form and starts the list, which is opened from the captured
        // intent and waited on.
        cadastro.findViewById(R.id.fabSalvar).performClick();
        return esperaCarregar(abre(ActivityListaControleKm.class, aguardaTela(cadastro, ActivityListaControleKm.class)));
    }

    private void enviar(ActivityListaControleKm lista) {
        // The send menu item first asks for confirmation; the dialog text is checked and then
        // accepted.
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.enviar));
        assertEquals(app.getString(R.string.enviar_controle_km), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
    }

    private GoogleMap mapa() {
        // A one-slot array lets the async callback hand the map out of the lambda.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) Mapa.mMapInit.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        // Idling the main looper runs the map callback; if it has not fired yet the result is
        // null, and abreCadastro keeps waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    private void escolhe(Activity tela, int spinner, int posicao) {
        ((Spinner) tela.findViewById(spinner)).setSelection(posicao);
        // The 300 ms idle lets the selection listener and its posted work (address panel, map) run
        // before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Spinner items are the ControleKmDestinoOrigem rows from the synced table, in load order.
     */
    private static ControleKmDestinoOrigem item(Spinner spinner, int posicao) {
        return (ControleKmDestinoOrigem) spinner.getAdapter().getItem(posicao);
    }

    /** Toca na foto, e a câmera devolve um JPEG gravado no arquivo que o app pediu. */
    private File fotografa(ActivityCadastraControleKM cadastro) throws Exception {
        cadastro.findViewById(R.id.imgkm).performClick();
        Intent camera = Shadows.shadowOf(cadastro).getNextStartedActivity();
        // Skips non-camera activities, such as a replace dialog's side effects, until the capture
        // intent appears.
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
            camera = Shadows.shadowOf(cadastro).getNextStartedActivity();
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written under the pictures folder with the same last path segment as the
        // app's requested output Uri, standing in for the camera's write.
        File foto = jpeg(saida.getLastPathSegment());
        Shadows.shadowOf(cadastro).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling lets the activity process the result and show the photo before the caller checks
        // it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return foto;
    }

    /**
     * Writes an 80x60 dark grey JPEG at quality 90 into the app's pictures folder and returns the
     * file.
     */
    private File jpeg(String nome) throws Exception {
        File foto = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), nome);
        // Creates the pictures folder if it does not exist yet, so the stream can open.
        foto.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return foto;
    }

    /** Os textos das linhas da lista, depois de desenhada com o número de linhas esperado. */
    private List<TextView> linhas(ActivityListaControleKm lista, int quantas) throws InterruptedException {
        RecyclerView rv = lista.findViewById(R.id.rv);
        // Waits for both the adapter count and the laid-out child count, because getChildAt only
        // sees rows already drawn.
        aguarda(() -> rv.getAdapter().getItemCount() == quantas && rv.getChildCount() == quantas);
        List<TextView> linhas = new ArrayList<>();
        for (int i = 0; i < quantas; i++) linhas.add(rv.getChildAt(i).findViewById(R.id.nome));
        return linhas;
    }

    private static int cor(TextView linha) {
        // Reads the colour from the status view beside the text, in the same row layout.
        return ((ColorDrawable) ((android.view.View) linha.getParent()).findViewById(R.id.imgstatus).getBackground()).getColor();
    }

    private static String snack(Activity tela) {
        TextView t = tela.findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is on screen, so aguarda can keep polling.
        return t == null ? null : t.getText().toString();
    }

    private static String ontem() {
        // Subtracts 86400000 ms (24 hours) from now and uses the same pattern as the app's own
        // date strings, so the row falls on the previous day.
        return new java.text.SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
    }

    private void grava(String data, int origem, int destino, int kmInicial, int kmFinal, String foto, int enviado) throws Exception {
        // Index 0 is empty so codes 1 to 3 index the names directly, e.g. code 2 gives ESCRITORIO
        // REGIONAL.
        String[] nomes = {"", "RESIDENCIA", "ESCRITORIO REGIONAL", "OUTROS"};
        ColetaControleKm c = new ColetaControleKm();
        c.setDataInserido(data);
        c.setCodPessoa(100);
        c.setCodOrigem(origem);
        c.setDesOrigem(nomes[origem]);
        c.setCodDestino(destino);
        c.setDesDestino(nomes[destino]);
        c.setQtdKmInicial(kmInicial);
        c.setQtdKmFinal(kmFinal);
        c.setFotoHodometro(foto);
        // Type 3 marks an OUTROS side (code 3) and type 2 any fixed point.
        c.setTipoOrigem(origem == 3 ? 3 : 2);
        c.setTipoDestino(destino == 3 ? 3 : 2);
        c.setFlEnviado(enviado);
        // Each helper opens its own connection and closes it in finally, even when the insert
        // throws.
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(app);
        try {
            new ColetaControleKmDAOHelper(db).insert(c);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private ArrayList<ColetaControleKm> registros() throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(app);
        try {
            // select is the app's own query, so it reflects what the screens read.
            return new ColetaControleKmDAOHelper(db).select();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /** Registros de todos os dias. */
    private int conta() throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(app);
        // Raw count over the whole table with no date filter; moveToFirst is needed before reading
        // column 0.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM TB_Coleta_Controle_KM", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }
}
