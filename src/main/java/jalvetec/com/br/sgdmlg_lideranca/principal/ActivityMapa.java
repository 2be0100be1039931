/*
 * Shows the map for the current route's store and records a check-in or check-out there.
 * iniciaControles loads the route and login, reads tipo and codedata from the intent's bundle, and
 * sets the store position in destino before asking for the map. onMapReady then places the markers
 * and starts LocationManager updates, and onLocationChanged keeps mCurrentLocation and the drawn
 * route current. Pressing the floating button checks the distance to the store, the device clock
 * settings and the time window. It then either asks for a justification, or confirms and writes
 * the CheckInOut (plus a Pesquisa for check-in) and sends it with TaskCheckinOnline.
 * onRetorno(boolean, String) handles a send result by opening ActivityColeta or offering a resend.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.dao.CheckInOutDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ConfiguracaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.maps.DrawMapa;
import jalvetec.com.br.sgdmlg_lideranca.maps.DrawRota;
import jalvetec.com.br.sgdmlg_lideranca.principal.fragmentos.FragmentoDialogJustificativaLimiteCheckIn;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CheckInOut;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Configuracao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskCheckinOnline;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

public class ActivityMapa extends AppCompatActivity implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, OnCallBack {

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 50; // 50 metros
    /**
     * Minimum time between location updates, in milliseconds as requestLocationUpdates expects; it
     * is used together with the 50 metre distance above for both providers.
     */
    private static final long MIN_TIME_BW_UPDATES = 400;

    /**
     * Obtained in onMapReady; stays null if the map never became ready, which is why onDestroy
     * checks it before removing updates.
     */
    protected LocationManager mLocationManager;

    /**
     * Provider states are read once in onMapReady and are not refreshed later, because
     * onProviderEnabled and onProviderDisabled are empty.
     */
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;

    private GoogleMap mMap;
    private FloatingActionButton fabSalvarMap;
    /**
     * Value 1 means check-in; any other value, including the default 0 when the bundle lacks
     * "tipo", is treated as check-out throughout.
     */
    private Integer mTipo;
    /**
     * Key passed to CodeDataDAOHelper.lista to find the allowed minutes around the store's start
     * or end hour; defaults to an empty string when absent.
     */
    private String codedata;

    /**
     * Last known or live fix; null until a provider supplies one, and the save button refuses to
     * proceed while it is null.
     */
    private Location mCurrentLocation;
    private MarkerOptions mMarker;
    private MarkerOptions mMarkerLoja;
    private LatLng mLatLng;
    /**
     * Store position; 0.0 latitude or longitude marks an unknown position, which disables route
     * drawing and blocks saving.
     */
    private LatLng destino;
    private Roteiro mRoteiro;
    private CheckInOut mCheckInOut;
    private Pesquisa mPesquisa;
    private Login mLogin;
    /**
     * Shared connection opened in onClick and again in onRetorno; the confirm dialog's buttons
     * close it later, so it must stay open while that dialog is showing.
     */
    private SQLiteDatabase db = null;

    /**
     * Null when iniciaControles takes the error branch or throws early, hence the null checks in
     * the lifecycle methods.
     */
    GoogleApiClient googleApiClient;

    private Toolbar toolbar;

    private final String TAG = "MAPS";

    public ActivityMapa() {
    }

    /**
     * Any failure while building the screen, including a missing bundle, is logged through
     * LogTrace.logCatch instead of crashing onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.layout_mapa);
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Loads route and login first; without a route or store code it only shows an error dialog
     * whose button returns to ActivityListaRoteiro, leaving the map, the toolbar and the client
     * unset.
     */
    private void iniciaControles() throws Exception {
        mRoteiro = new Roteiro().init(this);
        mLogin = new Login().init(this);

        if (mRoteiro == null || mRoteiro.getCodLoja() == null) {
            Alerta.showErro(this, getResources().getString(R.string.roteiro),
                    getResources().getString(R.string.erro_roteiro), getResources().getString(R.string.voltar_roteiro),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                SendIntent.with().mClassFrom(ActivityMapa.this).mClassTo(ActivityListaRoteiro.class)
                                        .mType(R.integer.slide_from_left).go();
                            } catch (Exception e) {
                                LogTrace.logCatch(ActivityMapa.this, getClass(), e, true);
                            }
                        }
                    });
        } else {

            //Toolbar setting start
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.mapa));
            setSupportActionBar(toolbar);
            //Toolbar setting end

            //FloatingActionButton setting start
            fabSalvarMap = (FloatingActionButton) findViewById(R.id.fabSalvarMap);
            fabSalvarMap.setOnClickListener(this);
            //FloatingActionButton setting end

            Bundle bundle = getIntent().getBundleExtra("bundle");
            // The caller must pass its extras inside a Bundle stored under "bundle"; a missing
            // bundle throws and is logged by onCreate.
            if (bundle == null) {
                throw new RuntimeException(getResources().getString(R.string.erro_bundle));
            }

            mTipo = bundle.getInt("tipo", 0);
            codedata = bundle.getString("codedata", "");

            // Null, empty or "0.0" coordinates are all turned into "0.0", so parseDouble below
            // never sees null or an empty string; for example a null latitude becomes 0.0 and
            // marks the store as unknown.
            mRoteiro.setLatitude((mRoteiro.getLatitude() == null || mRoteiro.getLatitude().equals("0.0") ||
                    mRoteiro.getLatitude().equals("")) ? "0.0" : mRoteiro.getLatitude());
            mRoteiro.setLongitude((mRoteiro.getLongitude() == null || mRoteiro.getLongitude().equals("0.0") ||
                    mRoteiro.getLongitude().equals("")) ? "0.0" : mRoteiro.getLongitude());

            // destino must be set before getMapAsync, since onMapReady and montaDraw read it.
            destino = new LatLng(Double.parseDouble(mRoteiro.getLatitude()), Double.parseDouble(mRoteiro.getLongitude()));

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            // Cria uma instancia do Google Api Client com o GPS
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            MapsInitializer.initialize(this);
        }

    }

    /**
     * Runs once the map fragment is ready: it enables the blue location dot when permitted,
     * subscribes to updates, places the store marker, centres the camera and draws the route if a
     * fix is already known.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;

            // The alert appears only when both the fine and the coarse permissions are denied;
            // with either one granted the location layer is enabled.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Alerta.show(this, getResources().getString(R.string.atencao), getResources().getString(R.string.map_msg_permissao));
            } else {
                mMap.setMyLocationEnabled(true);
            }

            mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Network is queried before GPS, so when both are enabled a non-null GPS last-known
            // fix replaces the network one. getLastKnownLocation may return null, leaving
            // mCurrentLocation null until onLocationChanged runs. Without a location permission
            // no updates are asked for, and the store marker below is still shown.
            if (mLocationManager != null && mMap.isMyLocationEnabled()) {
                if (isNetworkEnabled) {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (isGPSEnabled) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        mCurrentLocation = gpsLocation;
                    }
                }
            }

            // The store marker is always added, even when destino is (0,0) because the position is
            // unknown.
            mMarkerLoja = new MarkerOptions().position(destino).title(mRoteiro.getNomeLoja()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loja));
            mMap.addMarker(mMarkerLoja);

            // The camera prefers the store; it falls back to the person's fix only when the store
            // position is unknown. If neither is available, the camera is not moved and zoom is
            // not applied.
            if (destino.latitude != 0.0 && destino.longitude != 0.0) {
                mMarker = new MarkerOptions().position(destino).title(mRoteiro.getNomeLoja()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loja));
                mLatLng = destino;
            } else if (mCurrentLocation != null && mCurrentLocation.getLatitude() != 0.0) {
                mMarker = new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).title(getString(R.string.map_pessoa)).
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pessoa));
                mLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }

            if (mMarker != null && mLatLng != null) {
                mMap.addMarker(mMarker);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(true);
                // Zoom level 16 is animated after the instant move, so the view first jumps to the
                // target and then zooms in.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
                mMap.animateCamera(zoom);
            }

            if (mCurrentLocation != null) {
                montaDraw(mCurrentLocation);
            }

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Draws the route from bestLocation to the store in driving mode, with person and store icons,
     * through the DrawRota builder. It does nothing while the store position is unknown, and
     * errors are logged, not thrown.
     */
    private void montaDraw(Location bestLocation) {
        try {
            if (destino.latitude != 0.0 && destino.longitude != 0.0) {
                DrawRota.mapa()
                        .contexto(this)
                        .instancia(mMap)
                        .icones(new MarkerOptions().position(new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude())).title(getString(R.string.map_pessoa)).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pessoa)),
                                new MarkerOptions().position(destino).title(mRoteiro.getNomeLoja()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loja)))
                        .zoom(16.0F)
                        .draw(new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude()),
                                destino, DrawMapa.ModoDirecao.DRIVING.getValue())
                        .executar();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Positions come from LocationManager, so the client's connection callbacks have nothing to
     * do.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Connects the client on every start and disconnects it on stop, matching the visible
     * lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Removes this activity as a location listener so that updates registered in onMapReady stop
     * after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Updates are registered only inside onMapReady after mMap is assigned, so mMap is set
     * whenever this runs. Each new fix replaces mCurrentLocation, which the save button uses for
     * distance and coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                mCurrentLocation = location;
                // A null store name falls back to "Loja" here, unlike onMapReady, which passes the
                // name through unchanged.
                mMarkerLoja = new MarkerOptions().position(destino).
                        title(mRoteiro.getNomeLoja() != null ? mRoteiro.getNomeLoja() : "Loja").
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loja));
                mMarker = new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).title(getString(R.string.map_pessoa)).
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pessoa));

                mLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                // Redraws both markers and the line to the store from the new fix.
                montaDraw(mCurrentLocation);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
                mMap.getUiSettings().setZoomControlsEnabled(false);
                // Unlike onMapReady, the map toolbar is turned off once live fixes arrive.
                mMap.getUiSettings().setMapToolbarEnabled(false);

                CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
                mMap.animateCamera(zoom);
            } catch (Exception e) {
                LogTrace.logCatch(this, getClass(), e, true);
            }
        }


    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Only the save button is handled. Each failed check either returns, throws a message caught
     * by the outer catch, or shows an alert, and the database is closed on each of those alert
     * paths.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == fabSalvarMap) {

                final BlackListAppUtil util = new BlackListAppUtil(this);
                // When the blacklist validation fails, the save stops here before any database
                // access.
                if (!util.validaBlackLIst()) {
                    return;
                }

                // No fix yet means no distance can be measured; the exception's message goes to
                // LogTrace.logCatch through the outer catch.
                if (mCurrentLocation == null) {
                    throw new NullPointerException(getResources().getString(R.string.erro_posicao_gps));
                }

                if (mRoteiro.getLatitude() == null || mRoteiro.getLongitude() == null) {
                    throw new NullPointerException(getResources().getString(R.string.lot_long_desatualizada).
                            replace("_LOJA", mRoteiro.getNomeLoja().toString()));
                }

                // Because iniciaControles normalised unknown coordinates to "0.0", a store without
                // a position is rejected here with the outdated-coordinates message naming the
                // store.
                if (mRoteiro.getLatitude().toString().equals("0.0") || mRoteiro.getLongitude().toString().equals("0.0")) {
                    throw new NullPointerException(getResources().getString(R.string.lot_long_desatualizada).
                            replace("_LOJA", mRoteiro.getNomeLoja().toString()));
                }

                // Opened here and closed on every branch below, or left open for the confirm
                // dialog's buttons to close.
                db = SqliteDataBaseHelper.openDB(this);

                ConfiguracaoDAOHelper configuracaoDAOHelper = new ConfiguracaoDAOHelper(db);
                // The configuration row is chosen by the operation: "CHECKIN" for tipo 1 and
                // "CHECKOUT" otherwise.
                Configuracao configuracao = configuracaoDAOHelper.select((mTipo == 1 ? "CHECKIN" : "CHECKOUT"));

                // Store coordinates go first and the current fix second, each converted to float;
                // the result is compared in metres against the configured limit.
                Float distanciaEmMetros = Util.distance(Float.parseFloat(mRoteiro.getLatitude()), Float.parseFloat(mRoteiro.getLongitude()),
                        Float.parseFloat(String.valueOf(mCurrentLocation.getLatitude())), Float.parseFloat(String.valueOf(mCurrentLocation.getLongitude())));

                // The configured value is the allowed radius in metres, and 0 disables the check.
                // For example, with a limit of "300", a distance of 250 passes and 350 shows the
                // distance alert. The value must be an integer string, or Long.parseLong throws
                // and the outer catch logs it.
                if ((Long.parseLong(String.valueOf(configuracao.getDescricaoConfiguracao())) == 0) ||
                        (distanciaEmMetros <= Float.parseFloat(configuracao.getDescricaoConfiguracao()))) {
                    // Saving requires automatic date and time; otherwise the database is closed
                    // and a dialog offers the date settings screen.
                    if (Util.dataHoraAutomaticas(this)) {
                        // A 24-hour clock format is also required, with the same date settings
                        // shortcut when it is missing.
                        if (Util.format24Hours(this)) {
                            // Fora da janela de horário (hora da loja ± minutos do codedata) o motivo
                            // é pedido pelo diálogo, que grava o registro e executa TaskCheckinOnline.
                            ArrayList<CodeData> limite = new CodeDataDAOHelper(db).lista(codedata);
                            // Check-in compares against the store's start hour and check-out
                            // against its end hour.
                            String hora = mTipo == 1 ? mRoteiro.getHoraInicio() : mRoteiro.getHoraFim();
                            // The window check runs only when a limit row exists and the hour is
                            // non-empty; the first row's description is read as minutes. An hour
                            // that is not in "HH:mm" form makes foraDoLimite throw, and the outer
                            // catch logs it.
                            if (limite.size() > 0 && hora != null && !hora.isEmpty() && foraDoLimite(hora, Integer.parseInt(limite.get(0).getDescricao()))) {
                                // The connection is closed before the dialog opens, because the
                                // justification dialog receives route, tipo, hour and range in its
                                // arguments and writes the record itself.
                                SqliteDataBaseHelper.closeDB(db);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("roteiro", mRoteiro);
                                bundle.putString("codedata", codedata);
                                bundle.putInt("tipo", mTipo);
                                bundle.putString("timedefault", hora);
                                bundle.putInt("diferencarange", Integer.parseInt(limite.get(0).getDescricao()));
                                FragmentoDialogJustificativaLimiteCheckIn dialogo = new FragmentoDialogJustificativaLimiteCheckIn();
                                // The dialog cannot be cancelled, so the user must go through the
                                // justification flow once outside the window.
                                dialogo.setCancelable(false);
                                dialogo.setArguments(bundle);
                                dialogo.show(getSupportFragmentManager());
                                return;
                            }
                            Alerta.show(this,
                                    getResources().getString(R.string.atencao),
                                    getResources().getString(R.string.confirma_checkin).replace("_CHECK", mTipo == 1 ? "CHECKIN" : "CHECKOUT").
                                            replace("_LOJA", mRoteiro.getNomeLoja().toString()),
                                    getResources().getString(R.string.sim),
                                    new DialogInterface.OnClickListener() {
                                        // Confirming writes the record in order: CheckInOut
                                        // insert, then the Pesquisa and route status for check-in,
                                        // then the send task. A failure at any step triggers the
                                        // rollback below for check-in.
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                mCheckInOut = new CheckInOut();
                                                mCheckInOut.setCodLoja(mRoteiro.getCodLoja());
                                                mCheckInOut.setCodPessoa(mLogin.getCodPessoa());
                                                // The timestamp uses milliseconds precision in the
                                                // same pattern as the Pesquisa date below.
                                                mCheckInOut.setDataCheckinOut(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                                                mCheckInOut.setTipoCheckinOut(mTipo);
                                                mCheckInOut.setNivelBateria(String.valueOf(Util.getBatteryLevel(ActivityMapa.this)));
                                                // New rows start with flEnviado 0, marking them as
                                                // not yet sent.
                                                mCheckInOut.setFlEnviado(0);
                                                mCheckInOut.setLatitude(String.valueOf(mCurrentLocation.getLatitude()));
                                                mCheckInOut.setLongitude(String.valueOf(mCurrentLocation.getLongitude()));

                                                RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(db);
                                                PesquisaDAOHelper pesquisaDAOHelper = new PesquisaDAOHelper(db);
                                                CheckInOutDAOHelper checkInOutDAOHelper = new CheckInOutDAOHelper(db);

                                                checkInOutDAOHelper.insert(mCheckInOut);

                                                if (mTipo == 1) {

                                                    mPesquisa = new Pesquisa();
                                                    mPesquisa.setCodLoja(mRoteiro.getCodLoja());
                                                    mPesquisa.setCodPessoa(mLogin.getCodPessoa());
                                                    mPesquisa.setCodBU(mLogin.getCodBU());
                                                    mPesquisa.setCodRota(mLogin.getCodRota());
                                                    mPesquisa.setData(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                                                    mPesquisa.setFlEnviado(0);
                                                    mPesquisa.setCodPessoaAvaliada(0);
                                                    mPesquisa.setCodJustificativa(0);
                                                    // The value returned by the Pesquisa insert is
                                                    // passed straight to initPesquisa for the new
                                                    // survey.
                                                    new Pesquisa().initPesquisa(ActivityMapa.this, pesquisaDAOHelper.insert(mPesquisa), false, null);
                                                    // Route status 1 is set only for check-in;
                                                    // falhaInsert puts it back to 0.
                                                    roteiroDAOHelper.updateStatusColetaRoteiro(mRoteiro.getCodLoja(), 1);
                                                }

                                                new TaskCheckinOnline(ActivityMapa.this, mTipo,
                                                        getResources().getString(R.string.enviando_checkinout)).execute();
                                            } catch (Exception e) {
                                                LogTrace.logCatch(ActivityMapa.this, getClass(), e, true);
                                                // The rollback runs only for check-in, the case that
                                                // also wrote a Pesquisa and route status.
                                                if (mTipo == 1) {
                                                    falhaInsert();
                                                }
                                            } finally {
                                                // Closes the shared connection opened in onClick
                                                // whether the write succeeded or failed.
                                                SqliteDataBaseHelper.closeDB(db);
                                            }
                                        }
                                    },
                                    getResources().getString(R.string.nao),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Declining also closes the shared connection, since
                                            // it was left open for this dialog.
                                            SqliteDataBaseHelper.closeDB(db);
                                        }
                                    });
                        } else {
                            SqliteDataBaseHelper.closeDB(db);
                            Alerta.showTime(this,
                                    getString(R.string.atencao),
                                    getString(R.string.formato_hora),
                                    getString(R.string.configurar),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                ActivityMapa.this.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                            } catch (Exception e) {
                                                LogTrace.logCatch(ActivityMapa.this, getClass(), e, true);
                                            }
                                        }
                                    });
                        }
                    } else {
                        SqliteDataBaseHelper.closeDB(db);

                        Alerta.showTime(this,
                                getString(R.string.atencao),
                                getString(R.string.data_hora_aumtomaticas),
                                getString(R.string.configurar),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            ActivityMapa.this.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                        } catch (Exception e) {
                                            LogTrace.logCatch(ActivityMapa.this, getClass(), e, true);
                                        }
                                    }
                                });
                    }
                } else {
                    Alerta.show(this,
                            getResources().getString(R.string.atencao),
                            getResources().getString(R.string.msg_distancia).replace("_CHECKINOUT", mTipo == 1 ? "CHECKIN" : "CHECKOUT").
                                    replace("_LOJA", mRoteiro.getNomeLoja().toString()));
                    // Re-enables the save button after the too-far alert so the user can try again
                    // after moving closer.
                    fabSalvarMap.setClickable(true);
                    SqliteDataBaseHelper.closeDB(db);
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * Verdadeiro quando a hora atual está a mais de diferenca minutos da hora padrão ("HH:mm").
     */
    private boolean foraDoLimite(String hora, int diferenca) throws Exception {
        Calendar padrao = Calendar.getInstance();
        padrao.setTime(new SimpleDateFormat("HH:mm").parse(hora));
        Calendar agora = Calendar.getInstance();
        int minutos = Math.abs((agora.get(Calendar.HOUR_OF_DAY) - padrao.get(Calendar.HOUR_OF_DAY)) * 60 + agora.get(Calendar.MINUTE) - padrao.get(Calendar.MINUTE));
        // A distância passa pela meia-noite quando é menor por ali (23:50 e 00:10 distam 20 minutos).
        return Math.min(minutos, 24 * 60 - minutos) > diferenca;
    }

    /**
     * Undoes a failed check-in: route status back to 0, then deletes this person's Pesquisa and
     * check-in/out rows for the store and type. It uses its own local connection and leaves the
     * shared db field untouched.
     */
    private void falhaInsert() {
        SQLiteDatabase db = null;
        try {
            db = SqliteDataBaseHelper.openDB(this);

            RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(db);
            PesquisaDAOHelper pesquisaDAOHelper = new PesquisaDAOHelper(db);
            CheckInOutDAOHelper checkInOutDAOHelper = new CheckInOutDAOHelper(db);

            roteiroDAOHelper.updateStatusColetaRoteiro(mRoteiro.getCodLoja(), 0);
            pesquisaDAOHelper.delete(mLogin.getCodPessoa(), mRoteiro.getCodLoja());
            checkInOutDAOHelper.delete(mLogin.getCodPessoa(), mRoteiro.getCodLoja(), mTipo);
            // After the rows are removed, Pesquisa.logout is called with false.
            new Pesquisa().logout(this, false);

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            // Closes the local connection even when a delete throws; the exception is only logged.
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's voltar item is the way back to the route list, sliding in from the left.
        if (id == R.id.voltar) {
            SendIntent.with().mClassFrom(ActivityMapa.this).mClassTo(ActivityListaRoteiro.class)
                    .mType(R.integer.slide_from_left).go();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key returns false without reaching super.onKeyDown, so Activity's default back
     * handling there is skipped; the voltar menu item handles navigation instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the (boolean, String) overload does anything here; the other callbacks are empty.
     */
    @Override
    public void onRetorno() {
    }

    /**
     * With b true, every CheckInOut row returned by select is passed to update, and then
     * ActivityColeta opens. With b false, an alert shows the reason s and offers to resend or
     * continue to ActivityColeta anyway.
     */
    @Override
    public void onRetorno(boolean b, String s) {
        try {
            db = SqliteDataBaseHelper.openDB(this);
            if (b) {

                CheckInOutDAOHelper checkInOutDAOHelper = new CheckInOutDAOHelper(db);

                // Runs on the shared db field opened just above; the finally block closes it after
                // the loop and the navigation.
                for (CheckInOut it : checkInOutDAOHelper.select()) {
                    checkInOutDAOHelper.update(it);
                }

                SendIntent.with().mClassFrom(this).mClassTo(ActivityColeta.class).mType(R.integer.slide_from_right).go();
            } else {
                Alerta.showT(this, getResources().getString(R.string.c_erro_title).replace("_CHECK",
                        mTipo == 1 ? "CHECKIN" : "CHECKOUT"),
                        getResources().getString(R.string.c_erro).replace("_MOTIVO", s).replace("_TIPO", mTipo == 1 ? "CHECKIN" : "CHECKOUT"),
                        getResources().getString(R.string.reenviar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Resending builds a new TaskCheckinOnline with the same tipo and
                                // a resending message; nothing is written to the database again.
                                new TaskCheckinOnline(ActivityMapa.this, mTipo,
                                        getResources().getString(R.string.enviando_checkinout_reenviando)).execute();
                            }
                        },
                        getResources().getString(R.string.prosseguir),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Continuing goes on to the collection screen even though the send
                                // did not succeed.
                                SendIntent.with().mClassFrom(ActivityMapa.this).mClassTo(ActivityColeta.class).mType(R.integer.slide_from_right).go();
                            }
                        });
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onRetorno(String s, String s1, ArrayList<Formulario> arrayList) {
    }

    @Override
    public void onRetorno(String obterPessoa, String roteiro, Login login) {
    }
}
