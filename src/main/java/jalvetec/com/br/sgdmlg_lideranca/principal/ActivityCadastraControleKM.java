/*
 * Registers a trip's odometer reading (start and end km, origin, destination and a photo of the
 * odometer) and saves it to the local SQLite database. Both spinners are filled from the same
 * origin/destination table, each list starting with a "SELECIONE" placeholder of code 0. Choosing
 * a place, or typing an address for an "OUTROS" entry, gives coordinates, and the route is then
 * drawn through the static Mapa.mMapInit map. The photo path lives in mFotoKm, with the previous
 * path kept so a cancelled capture can restore it. Saving validates the fields, refuses duplicates
 * through the DAO, inserts the record as not yet sent and opens the list screen; the database is
 * opened and closed around each use.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterControleKmOrigemDestino;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaControleKmDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ControleKmOrigemDestinoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.maps.Mapa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaControleKm;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKM;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.SupportImagem;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * The activity is itself the listener for clicks, spinner selection, focus changes and touches, so
 * each shared handler (onClick, onItemSelected, onFocusChange, onTouch) tells its sources apart by
 * comparing the view or by reading both spinners at once.
 */
public class ActivityCadastraControleKM extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, View.OnTouchListener
{
    // Toolbar
    private Toolbar toolbar;
    // CoordinatorLayout
    private CoordinatorLayout mCoord;
    // DataBase
    private SQLiteDatabase db = null;
    //Control
    private ImageView imgKM;
    /**
     * Origin and destination spinners; both report to onItemSelected, which always reads the
     * current selection of both, whichever one changed.
     */
    private Spinner spnOrigem, spnDestino;
    /**
     * The two address fields are shown only for "OUTROS" selections; their text is geocoded on
     * focus loss and saved only while visible.
     */
    private EditText edtKmInicial, edtKmFinal, edtEndOrigem, edtEndDestino;
    /**
     * Container of the two address fields, made visible whenever either spinner holds an "OUTROS"
     * entry.
     */
    private LinearLayout lnEndOrigemDestino;
    //Evento Click
    private FloatingActionButton fabSalvar;
    /**Controle do KM*/
    private ControleKM mControleKM;
    /**
     * Path of the current odometer photo. It is null before any capture, and an empty string is
     * treated the same as no photo. It is assigned when the camera is launched, before any image
     * exists.
     */
    private String mFotoKm;
    /**
     * Path held before the latest camera launch, put back into mFotoKm when the capture is
     * cancelled. On the first capture it takes the null of mFotoKm, and the cancel branch then
     * turns that into an empty string.
     */
    private String mFotoKmAnterior = "";
    private Login mLogin;
    /**
     * Each spinner has its own adapter over its own list, so coordinates written into a selected
     * item by geocoding stay in that spinner's list.
     */
    private AdapterControleKmOrigemDestino mAdapterOrigem, mAdapterDestino;
    /**
     * Both lists are built by separate select calls on the DAO helper, each preceded by its own
     * placeholder item.
     */
    private ArrayList<ControleKmDestinoOrigem> mListaOrigem, mListaDestino;

    //Scroll Controller
    private ScrollView mScroll;
    /**
     * Overlay view whose touches go to onTouch, so that map gestures and the ScrollView can be
     * reconciled.
     */
    private View customView = null;
    /**
     * Last address text already geocoded for each field, stored trimmed. onFocusChange skips the
     * lookup when the field still holds this text, so leaving an unchanged field does not query
     * again.
     */
    private String enderecoAtualOrigem = "", enderecoAtualDestino = "";

    //FRAGMENT MAPA
    private ProgressWheel loading;
    /**
     * True until the first onStart, which adds the map fragment and then clears it, so later
     * restarts do not replace the fragment again.
     */
    private boolean onStart = true;

    //Pesquisa
    private Pesquisa mPesquisa;
    private Roteiro mRoteiro;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before iniciaControles looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controle_km);
        // The database handle is only needed while the spinners are loaded; the finally block
        // closes it even when loading fails, and any exception is passed to LogTrace instead of
        // escaping onCreate.
        try
        {
            //Abrir o DB
            db = SqliteDataBaseHelper.openDB(this);
            iniciaControles();
        }
        catch (Exception e)
        {
            LogTrace.logCatch(this, getClass(), e, true);
        }
        finally
        {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Binds every view and listener, then fills both spinners from the database opened by
     * onCreate, so it must run before that handle is closed. It also loads the login whose person
     * code goes into each saved record.
     */
    private void iniciaControles() throws Exception
    {
        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the app name and the subtitle names this screen;
        // setSupportActionBar makes the toolbar host the menu from onCreateOptionsMenu.
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.controledekm));
        setSupportActionBar(toolbar);

        mCoord = (CoordinatorLayout) findViewById(R.id.coord);

        spnOrigem = (Spinner) findViewById(R.id.spnorigem);
        spnOrigem.setOnItemSelectedListener(this);
        spnDestino = (Spinner) findViewById(R.id.spndestino);
        spnDestino.setOnItemSelectedListener(this);

        edtKmInicial = (EditText) findViewById(R.id.edtkminicial);
        edtKmFinal = (EditText) findViewById(R.id.edtkmfinal);
        lnEndOrigemDestino = (LinearLayout) findViewById(R.id.lnendereco);
        edtEndOrigem = (EditText) findViewById(R.id.edtorigem);
        // Both address fields report focus loss to onFocusChange, which is where typed addresses
        // are geocoded.
        edtEndOrigem.setOnFocusChangeListener(this);
        edtEndDestino = (EditText) findViewById(R.id.edtfim);
        edtEndDestino.setOnFocusChangeListener(this);



        mScroll = (ScrollView) findViewById(R.id.mscroll);
        customView = findViewById(R.id.customView);
        customView.setOnTouchListener(this);
        imgKM = (ImageView) findViewById(R.id.imgkm);
        imgKM.setOnClickListener(this);

        loading = (ProgressWheel) findViewById(R.id.loading);
        // The progress wheel starts hidden and is handed to Mapa.mMapInit.Loading before each
        // route request.
        loading.setVisibility(View.GONE);

        fabSalvar = (FloatingActionButton) findViewById(R.id.fabSalvar);
        fabSalvar.setOnClickListener(this);

        //Adapter Origem
        mListaOrigem = new ArrayList<ControleKmDestinoOrigem>();
        mListaDestino = new ArrayList<ControleKmDestinoOrigem>();
        // Index 0 of each list is the placeholder from selecione(), with code 0 and description
        // "SELECIONE". onItemSelected uses both values to recognise "nothing chosen yet", and
        // spnDestino.setSelection(0) returns to it.
        mListaOrigem.add(selecione());
        mListaDestino.add(selecione());
        // The helper works on the db handle opened in onCreate; both select calls must finish
        // before that handle is closed.
        ControleKmOrigemDestinoDAOHelper helper = new ControleKmOrigemDestinoDAOHelper(db);
        mListaOrigem.addAll(helper.select());
        mListaDestino.addAll(helper.select());

        mAdapterOrigem = new AdapterControleKmOrigemDestino(this, mListaOrigem);
        mAdapterDestino = new AdapterControleKmOrigemDestino(this, mListaDestino);

        spnOrigem.setAdapter(mAdapterOrigem);
        spnDestino.setAdapter(mAdapterDestino);

        // Login state is read once here; its person code goes into every record saved by onClick.
        mLogin = new Login().init(this);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // Save path: it reopens the database because the handle from onCreate was already
            // closed, and the finally block at the end of onClick closes it again.
            if(v == fabSalvar)
            {
                db = SqliteDataBaseHelper.openDB(this);
                // The checks run in order and stop at the first failure: both spinners, then both
                // address fields, then both km fields. The text argument of each spinner check
                // goes to the validator.
                if(Util.validaSpinnerKM(spnOrigem, this, "ORIGEM\nCaso não tenha informação, atualize os dados!") && Util.validaSpinnerKM(spnDestino, this, "DESINO\nCaso não tenha informação, atualize os dados!") &&
                   Util.validaEditTextKm(edtEndOrigem, this) && Util.validaEditTextKm(edtEndDestino, this) &&
                   Util.validaEditText(edtKmInicial, this) && Util.validaEditText(edtKmFinal, this))
                {
                    // The km texts are parsed as int. Non-numeric text throws
                    // NumberFormatException, which reaches the catch below. For example, start
                    // 1500 with end 1450 throws the km_inicial_maior message, which goes to
                    // LogTrace.logCatch; equal values such as 1500 and 1500 pass.
                    if(Integer.parseInt(String.valueOf(edtKmInicial.getText())) > Integer.parseInt(String.valueOf(edtKmFinal.getText())))
                    {
                        throw new RuntimeException(getResources().getString(R.string.km_inicial_maior));
                    }
                    // The photo path is empty after a cancelled first capture, so the save is
                    // blocked just like having no photo.
                    if(mFotoKm != null && mFotoKm.length() > 0)
                    {
                        // The casts hold because both adapters hold only ControleKmDestinoOrigem
                        // items, the placeholder included.
                        ControleKmDestinoOrigem origem = (ControleKmDestinoOrigem)spnOrigem.getSelectedItem();
                        ControleKmDestinoOrigem destino = (ControleKmDestinoOrigem)spnDestino.getSelectedItem();

                        //******Comandos para inserir no BD*********
                        ColetaControleKm controle = new ColetaControleKm();
                        //Data
                        controle.setDataInserido(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                        //Pessoa
                        controle.setCodPessoa(mLogin.getCodPessoa());

                        // Codes, descriptions and, further down, type codes are copied from the
                        // selected spinner items, so coordinates set by geocoding are not part of
                        // the record.
                        controle.setCodOrigem(origem.getCodOrigemDestino());
                        controle.setDesOrigem(origem.getDesOrigemDestino());
                        controle.setCodDestino(destino.getCodOrigemDestino());
                        controle.setDesDestino(destino.getDesOrigemDestino());
                        // The same text was already parsed in the start-greater-than-end check, so
                        // parsing here does not fail for the same input.
                        controle.setQtdKmInicial(Integer.valueOf(edtKmInicial.getText().toString()));
                        controle.setQtdKmFinal(Integer.valueOf(edtKmFinal.getText().toString()));
                        //Endereço só quando o campo estiver visível
                        controle.setEndOrigem(edtEndOrigem.getVisibility() == View.VISIBLE && edtEndOrigem.getText() != null ? edtEndOrigem.getText().toString() : null);
                        // A hidden address field saves null, so text left in a field whose
                        // "OUTROS" selection was changed is not stored.
                        controle.setEndDestino(edtEndDestino.getVisibility() == View.VISIBLE && edtEndDestino.getText() != null ? edtEndDestino.getText().toString() : null);
                        // Only the file path is saved; the image stays on disk at that path.
                        controle.setFotoHodometro(mFotoKm);
                        controle.setTipoOrigem(origem.getCodTipoOrigemDestino());
                        controle.setTipoDestino(destino.getCodTipoOrigemDestino());
                        //Flag para enviado
                        controle.setFlEnviado(0);

                        //DAO
                        ColetaControleKmDAOHelper dao = new ColetaControleKmDAOHelper(db);

                        //Verifica se já ta cadastrado
                        if(dao.valida(controle))
                        {
                            // A duplicate only shows a red snackbar; the user stays on this screen
                            // with all fields intact.
                            Util.mensagemSnack(mCoord, getResources().getString(R.string.km_ja_cadastrado), R.color.vermelho, R.drawable.ic_fechar);
                        }
                        else
                        {
                            // The insert runs before navigation. The map is torn down through
                            // Mapa.mMapInit.onDestroy before the list screen opens, in the same
                            // order as the back menu item.
                            dao.insert(controle);
                            Mapa.mMapInit.onDestroy();
                            // Leaves for the list screen with the slide-from-right transition.
                            SendIntent.with().mClassFrom(this).mClassTo(ActivityListaControleKm.class).mType(R.integer.slide_from_right).go();
                        }
                    }
                    else
                    {
                        // A missing photo is reported as an exception, so it follows the same
                        // catch path as the other errors.
                        throw new RuntimeException(getResources().getString(R.string.foto_obrigatoria));
                    }


                }
            }
            else if(v == imgKM)
            {
                // With no photo yet, the camera opens straight away; otherwise the user first
                // chooses between retaking and viewing.
                if(mFotoKm == null || mFotoKm.length() < 1)
                {
                    // Request code 1 must match the check in onActivityResult. The path is stored
                    // before the camera returns and is restored to the previous path there if the
                    // capture is cancelled.
                    mFotoKmAnterior = mFotoKm;
                    // The returned path is stored at once, so mFotoKm is non-empty while the
                    // camera is still open; onActivityResult then either shows the file or reverts
                    // the path.
                    mFotoKm = Util.retornaCameraCelString(this, this, "Foto_KM", 1);
                }
                else
                {
                    // Three-button dialog: change retakes the photo, view opens the current file,
                    // and cancel only dismisses.
                    Alerta.show(this, getResources().getString(R.string.alterar_visualizar), getResources().getString(R.string.oq_deseja), getResources().getString(R.string.alterar), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                // Retaking keeps the current path in mFotoKmAnterior first, so
                                // cancelling the camera keeps the existing photo.
                                mFotoKmAnterior = mFotoKm;
                                mFotoKm = Util.retornaCameraCelString(ActivityCadastraControleKM.this, ActivityCadastraControleKM.this, "Foto_KM", 1);
                            }
                            catch (Exception e)
                            {
                                LogTrace.logCatch(ActivityCadastraControleKM.this, getClass(), e, true);
                            }
                        }
                    }, getResources().getString(R.string.visualizar), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                // The path may not point to a file, for example if a capture was
                                // started but nothing was written, so the file is checked before
                                // it is shown.
                                File file = new File(mFotoKm);
                                if(file.isFile())
                                {
                                    // The image is loaded through SupportImagem.ajustOrientation
                                    // with 640 by 480 as the requested size before it reaches the
                                    // gallery viewer.
                                    Util.showImageGallery(ActivityCadastraControleKM.this, SupportImagem.ajustOrientation(file, 640, 480));
                                }
                                else
                                {
                                    // A path with no file behind it gets a warning dialog instead
                                    // of the viewer.
                                    Alerta.show(ActivityCadastraControleKM.this, getResources().getString(R.string.atencao), getResources().getString(R.string.arquivo_invalido));
                                }
                            }
                            catch (Exception e)
                            {
                                LogTrace.logCatch(ActivityCadastraControleKM.this, getClass(), e, true);
                            }
                        }
                    }, getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Cancel only closes the dialog; both photo fields stay unchanged.
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.logCatch(this, getClass(), e, true);
        }
        finally
        {
            // This runs after every click, including photo clicks that did not reopen the database
            // in this call; closeDB receives whatever handle db holds at that point.
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate o menu; Adicionar itens na action bar se estiver presente.
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        // Returning true shows the inflated menu, which has the back item handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //trata o evento de clique na action bar
        int id = item.getItemId();
        // The menu back item is the only exit besides saving. Like a save, it destroys the map
        // first, but it leaves without saving and uses the slide-from-left transition.
        if(id == R.id.voltar)
        {
            Mapa.mMapInit.onDestroy();
            SendIntent.with().mClassFrom(this).mClassTo(ActivityListaControleKm.class).mType(R.integer.slide_from_left).go();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key presses return false without reaching super, so the Activity's default back
        // handling is skipped and the screen stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            //VOLTAR DESABILITADO
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Request code 1 is the one
            // passed to retornaCameraCelString by both capture paths.
            if(resultCode == -1 && requestCode == 1)
            {
                // mFotoKm already holds the path set at launch; the image is shown only when a
                // file exists there.
                File file = new File(mFotoKm);
                if(file.isFile())
                {
                    Util.mostraImagem(imgKM, mFotoKm);
                }
            }
            //CASO DE CANCELAR
            if(resultCode == 0)
            {
                // Runs for any cancelled request, not only code 1. Cancelling a retake restores
                // the earlier photo path, which imgKM still shows.
                mFotoKm = mFotoKmAnterior != null ? mFotoKmAnterior : "";
            }
        }
        catch (Exception e)
        {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Decodes the file into a bitmap and runs the Vision TextRecognizer over it. The text blocks
     * are joined in SparseArray order with no separator, so blocks "KM" and "12345" give
     * "KM12345". An empty string is returned when the recognizer is not operational or the file
     * cannot be decoded, and the recognizer is released on both paths.
     */
    public String extrairTextoImagem(String pathUri) throws Exception
    {
        Uri uri = Uri.fromFile(new File(pathUri));
        Bitmap bitmap = BitmapFactory.decodeFile(pathUri);
        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();

        StringBuilder texto = new StringBuilder();

        // isOperational is false while the native detection libraries are unavailable on the
        // device; decodeFile gives null for a missing or undecodable file.
        if(!textRecognizer.isOperational() || bitmap == null)
        {
            // Note: The first time that an app using the Vision API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            textRecognizer.release();
            return texto.toString();
        }
        else
        {
            String[] s = new String[1];
            s[0] = "";
            // Build a frame from the bitmap.
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            //Envia o frame para ser processado e monta o padrão do SparseArray
            SparseArray<TextBlock> sparseArray = textRecognizer.detect(frame);
            // Only the values are read; the keys and their order come from the detector.
            for (int i = 0; i < sparseArray.size(); ++i)
            {
                TextBlock item = sparseArray.valueAt(i);
                texto.append(item.getValue());
            }
        }
        textRecognizer.release();
        return texto.toString();
    }

    /**
     * Decodes an image from a content Uri, downsampled toward 600 by 600. The first pass reads
     * only the dimensions; the second decodes with a sample size taken from them. The input stream
     * is opened anew for each pass, since the first one consumes it.
     */
    private Bitmap decodeBitmapUri(Context ctx, Uri uri) throws FileNotFoundException
    {
        int targetW = 600;
        int targetH = 600;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri), null, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Integer division takes the smaller ratio, so the whole image stays at least 600 on its
        // shorter side. For example, 2400 by 1800 gives min(4, 3) = 3. A photo under 600 in either
        // dimension gives 0, which BitmapFactory treats like 1, meaning no downsampling.
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        return BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri), null, bmOptions);
    }

    /**
     * Runs for either spinner and rebuilds everything from both current selections. It first
     * decides which address fields are visible, then draws a route from stored coordinates when
     * both items have real codes, or from typed addresses when an entry has code 0 and is not the
     * placeholder.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // Oculta os campos de endereço antes de verificar a seleção
            lnEndOrigemDestino.setVisibility(View.GONE);
            edtEndOrigem.setVisibility(View.GONE);
            edtEndDestino.setVisibility(View.GONE);

            ControleKmDestinoOrigem origem = (ControleKmDestinoOrigem)spnOrigem.getSelectedItem();
            ControleKmDestinoOrigem destino = (ControleKmDestinoOrigem)spnDestino.getSelectedItem();

            // "OUTROS" is matched as a substring of the description, so any description containing
            // it shows its address field.
            if (origem.getDesOrigemDestino().toString().contains("OUTROS") || destino.getDesOrigemDestino().toString().contains("OUTROS"))
            {
                lnEndOrigemDestino.setVisibility(View.VISIBLE);
                if (origem.getDesOrigemDestino().toString().contains("OUTROS"))
                {
                    edtEndOrigem.setVisibility(View.VISIBLE);
                }
                if (destino.getDesOrigemDestino().toString().contains("OUTROS"))
                {
                    edtEndDestino.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // The same hiding already done at the top of the method is repeated for the case
                // without "OUTROS".
                lnEndOrigemDestino.setVisibility(View.GONE);
                edtEndOrigem.setVisibility(View.GONE);
                edtEndDestino.setVisibility(View.GONE);
            }

            if (origem != null && destino != null)
            {
                // VALIDA O PRIMEIRO ITEM, POR CAUSA DO Selecione
                if (origem.getCodOrigemDestino() != 0 && destino.getCodOrigemDestino() != 0)
                {
                    // Codes are compared with equals. Picking the same place twice shows a warning
                    // and resets the destination to the placeholder, which triggers this handler
                    // again with code 0.
                    if(!origem.getCodOrigemDestino().equals(destino.getCodOrigemDestino()))
                    {
                        // The route is requested only when both items carry coordinates, as
                        // checked by validaOrigemDestinoLatLong; otherwise the map is left as it
                        // is.
                        if (validaOrigemDestinoLatLong(origem, destino))
                        {
                            //CHAMADA E INSTANCIA DO MAPFRAGMENT COM PARAMETROS
                            Mapa.mMapInit.Loading(loading);
                            // Coordinates are stored as strings and parsed to double. The map is
                            // always driven in this order: loading view, then both points, then
                            // executar.
                            Mapa.mMapInit.LatLong(new LatLng(Double.parseDouble(String.valueOf(origem.getLatitude())), Double.parseDouble(String.valueOf(origem.getLongitude()))), new LatLng(Double.parseDouble(String.valueOf(destino.getLatitude())), Double.parseDouble(String.valueOf(destino.getLongitude()))));
                            Mapa.mMapInit.executar();
                        }
                    }
                    else
                    {
                        Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.origem_destino_iguais));
                        spnDestino.setSelection(0);
                    }
                }
                // Monta a rota a partir dos endereços digitados quando não houve perda de foco
                else if (!origem.getDesOrigemDestino().toString().contains("SELECIONE") && !destino.getDesOrigemDestino().toString().contains("SELECIONE"))
                {
                    // This branch runs when at least one code is 0 but neither description is the
                    // placeholder. The flags record that a lookup was tried, not that it
                    // succeeded.
                    boolean pesquisouOrigem = false, pesquisouDestino = false;
                    // Caso seja Outros e tenha Endereço digitado
                    if (origem.getDesOrigemDestino().toString().contains("OUTROS") && edtEndOrigem.getText().toString().trim().length() > 0)
                    {
                        // A failed lookup returns null and leaves the item's earlier coordinates
                        // in place.
                        LatLng latlng = Util.retornaLatLngEndereco(this, edtEndOrigem.getText().toString());
                        if (latlng != null)
                        {
                            origem.setLatitude(String.valueOf(latlng.latitude));
                            origem.setLongitude(String.valueOf(latlng.longitude));
                        }
                        pesquisouOrigem = true;
                    }

                    // Caso seja Outros e tenha Endereço digitado
                    if (destino.getDesOrigemDestino().toString().contains("OUTROS") && edtEndDestino.getText().toString().toString().length() > 0)
                    {
                        LatLng latlng = Util.retornaLatLngEndereco(this, edtEndDestino.getText().toString());
                        if (latlng != null)
                        {
                            destino.setLatitude(String.valueOf(latlng.latitude));
                            destino.setLongitude(String.valueOf(latlng.longitude));
                        }
                        pesquisouDestino = true;
                    }

                    // The route is redrawn after any attempted lookup, using whatever coordinates
                    // each item now holds.
                    if (pesquisouOrigem || pesquisouDestino)
                    {
                        //CHAMADA E INSTANCIA DO MAPFRAGMENT COM PARAMETROS
                        Mapa.mMapInit.Loading(loading);
                        Mapa.mMapInit.LatLong(new LatLng(Double.parseDouble(String.valueOf(origem.getLatitude())), Double.parseDouble(String.valueOf(origem.getLongitude()))), new LatLng(Double.parseDouble(String.valueOf(destino.getLatitude())), Double.parseDouble(String.valueOf(destino.getLongitude()))));
                        Mapa.mMapInit.executar();
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    //UTIL PRA VALIDAÇÃO DE ENDEREÇO PARA A MONTAGEM DA ROTA, VERIFICANDO SE TEM LATITUDE E LONGITUDE
    public boolean validaOrigemDestinoLatLong(ControleKmDestinoOrigem... obj) throws Exception
    {
        boolean origem = false, destino = false;
        if(obj[0].getLatitude() != null && !obj[0].getLatitude().toString().equals("") && !obj[0].getLatitude().toString().equals("0.0") &&
            obj[0].getLongitude() != null && !obj[0].getLongitude().toString().equals("") && !obj[0].getLongitude().toString().equals("0.0"))
        {
            origem = true;
        }
        if(obj[1].getLatitude() != null && !obj[1].getLatitude().toString().equals("") && !obj[1].getLatitude().toString().equals("0.0") &&
            obj[1].getLongitude() != null && !obj[1].getLongitude().toString().equals("") && !obj[1].getLongitude().toString().equals("0.0"))
        {
            destino = true;
        }
        return origem && destino;
    }

    /**
     * The placeholder is recognised by its code 0 and its description "SELECIONE" in
     * onItemSelected; it is built once for each list.
     */
    private ControleKmDestinoOrigem selecione()
    {
        ControleKmDestinoOrigem controle = new ControleKmDestinoOrigem();
        controle.setCodOrigemDestino(0);
        controle.setDesOrigemDestino("SELECIONE");
        return controle;
    }

    /**
     * Geocodes an address when its field loses focus while visible, but only if the trimmed text
     * is non-empty and differs from the last address looked up for that field. The route is drawn
     * when both selected items then hold usable coordinates.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        try
        {
            ControleKmDestinoOrigem origem = (ControleKmDestinoOrigem)spnOrigem.getSelectedItem();
            ControleKmDestinoOrigem destino = (ControleKmDestinoOrigem)spnDestino.getSelectedItem();

            //ESTA VALIDAÇÃO POIS, ALGUMAS PARTES DO CODIGO COMPARA SE É IGUAL O ÚLTIMO ENDEREÇO PESQUISADO, CASO INFORMADO (STRING)
            boolean pesquisouOrigem = false, pesquisouDestino = false;

            if (v.equals(edtEndOrigem))
            {
                if (!hasFocus)
                {
                    if (edtEndOrigem.getVisibility() == View.VISIBLE)
                    {
                        // The comparison is made on trimmed text, so "Rua A " after "Rua A" is
                        // treated as the same address and no new lookup runs.
                        if (edtEndOrigem.getText().toString().trim().length() > 0 && !edtEndOrigem.getText().toString().trim().equals(enderecoAtualOrigem.toString().trim()))
                        {

                            LatLng latlng = Util.retornaLatLngEndereco(this, edtEndOrigem.getText().toString());
                            if (latlng != null)
                            {
                                origem.setLatitude(String.valueOf(latlng.latitude));
                                origem.setLongitude(String.valueOf(latlng.longitude));
                            }
                            // The flag is set even if geocoding returned null, so the memory
                            // update below still runs for that attempt.
                            pesquisouOrigem = true;
                        }
                    }
                }
            }

            if (v.equals(edtEndDestino))
            {
                if (!hasFocus)
                {
                    if (edtEndDestino.getVisibility() == View.VISIBLE)
                    {
                        if (edtEndDestino.getText().toString().toString().length() > 0 && !edtEndDestino.getText().toString().trim().equals(enderecoAtualDestino.toString().trim()))
                        {
                            LatLng latlng = Util.retornaLatLngEndereco(this, edtEndDestino.getText().toString());
                            if (latlng != null)
                            {
                                destino.setLatitude(String.valueOf(latlng.latitude));
                                destino.setLongitude(String.valueOf(latlng.longitude));
                            }
                            pesquisouDestino = true;
                        }
                    }
                }
            }

            if (pesquisouOrigem || pesquisouDestino)
            {
                // All four coordinates must be non-null, non-empty and neither "0" nor "0.0". The
                // origin or destination that was not geocoded now keeps the coordinates from its
                // spinner item.
                if (origem != null && destino != null && origem.getLatitude() != null && !origem.getLatitude().toString().equals("0") && !origem.getLatitude().toString().equals("0.0") && origem.getLatitude().toString().length() > 0 &&
                    origem.getLongitude() != null && !origem.getLongitude().toString().equals("0") && !origem.getLongitude().toString().equals("0.0") && origem.getLongitude().toString().length() > 0 &&
                    destino.getLatitude() != null && !destino.getLatitude().toString().equals("0") && !destino.getLatitude().toString().equals("0.0") && destino.getLatitude().toString().length() > 0 &&
                    destino.getLongitude() != null && !destino.getLongitude().toString().equals("0") && !destino.getLongitude().toString().equals("0.0") && destino.getLongitude().toString().length() > 0)
                {
                    Log.i("EDITTEXT", "VALIDOU AQUI");
                    Mapa.mMapInit.Loading(loading);
                    Mapa.mMapInit.LatLong(new LatLng(Double.parseDouble(String.valueOf(origem.getLatitude())), Double.parseDouble(String.valueOf(origem.getLongitude()))), new LatLng(Double.parseDouble(String.valueOf(destino.getLatitude())), Double.parseDouble(String.valueOf(destino.getLongitude()))));
                    Mapa.mMapInit.executar();
                }
                // Both remembered addresses are updated after any lookup, even when the route
                // could not be drawn, so the same text will not be looked up again on the next
                // focus loss.
                enderecoAtualOrigem = edtEndOrigem.getText().toString().trim();
                enderecoAtualDestino = edtEndDestino.getText().toString().trim();
            }
        }
        catch (Exception e)
        {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    // Adiciona o fragment do mapa apenas na primeira vez
    @Override
    protected void onStart()
    {
        // The fragment placed in fragment_container by Mapa.init() is the map the other handlers
        // reach through Mapa.mMapInit.
        super.onStart();
        if (onStart)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, Mapa.init());
            // commitAllowingStateLoss lets the commit go through even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
            onStart = false;
        }
    }

    //ESTES OVERRIDE SÃO PARA O SCROLL DO SCROLLVIEW FUNCIONAR JUNTO COM O MAPA (FRAGMENT)
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // On the activity itself, a press stops the ScrollView from taking over the gesture and a
        // release gives it back; other actions go to the default handling.
        int motionEvent = event.getAction();
        switch (motionEvent)
        {
            case MotionEvent.ACTION_DOWN:
                mScroll.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                mScroll.requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches on the map overlay: press and move return false so the event keeps going to the
        // map below, while each one blocks the ScrollView from taking the gesture. Release gives
        // scrolling back and consumes the event.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mScroll.requestDisallowInterceptTouchEvent(true);
                //CASO SEJA FALSE O CLIQUE DO MAPA NÃO SERÁ APROVEITADO, caso faça verdadeiro o SCROLL FICA RUIM
                return false;
            case MotionEvent.ACTION_UP:
                mScroll.requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                mScroll.requestDisallowInterceptTouchEvent(true);
                return false;
        }
        // Any other action, such as ACTION_CANCEL, is consumed without changing the ScrollView's
        // interception state.
        return true;
    }
}
