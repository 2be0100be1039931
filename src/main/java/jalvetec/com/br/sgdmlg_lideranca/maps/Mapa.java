/*
 * Hosts a Google Map in a fragment and draws a driving route between two points on it. init
 * creates the fragment and keeps it in a static field so other code can reach the same instance.
 * onActivityCreated asks for the map asynchronously and builds a GoogleApiClient, which onStart
 * connects and onStop/onDestroy disconnect. onMapReady stores the map and subscribes this fragment
 * to network and GPS location updates. Callers supply points with LatLong and a progress view with
 * Loading, then call executar. executar hands mMap to DrawRota, so it has an effect only after
 * onMapReady has stored the map.
 */
package jalvetec.com.br.sgdmlg_lideranca.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;

public class Mapa {

    /**
     * Shared instance that init overwrites on every call, so each call replaces the fragment other
     * code reaches.
     */
    public static MapaInit mMapInit;

    public static MapaInit init(){
        return mMapInit = new MapaInit();
    }

    public static final class MapaInit extends Fragment implements OnMapReadyCallback ,
            LocationListener, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private final String TAG = "MAPS_PUBLIC";
        private View mLoading;

        //region Declarações de Objetos
        private View mView;
        private GoogleMap mMap;
        /**
         * Built in onActivityCreated and stays null before that, which is why onStart, onStop and
         * onDestroy check it.
         */
        GoogleApiClient googleApiClient;
        private LatLng mLatLng;
        /**
         * Route endpoints set by LatLong; executar does nothing while either one is null.
         */
        private LatLng mLatLngOrigem;
        private LatLng mLatLngDestino;
        private Location mCurrentLocation;
        private MarkerOptions mMarker;
        //endregion


        //region CONFIGURAÇÕES
        private static final long MIN_TIME_BW_UPDATES = 1000; //MILISSEGUNDOS
        /**
         * Together with the 1000 ms interval above, a provider may report at most once per second
         * and only after a move of at least 1 metre.
         */
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // METROS
        protected LocationManager mLocationManager;
        private boolean isGPSEnabled = false;
        private boolean isNetworkEnabled = false;
        //endregion


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.layout_public_mapa, container, false);
            return mView;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            try {

                // The map lives in a child fragment of the inflated layout, so without a view the
                // lookup below cannot work; the exception is logged by the catch rather than
                // rethrown.
                if(getView() == null) {
                    throw new RuntimeException(getContext().getResources().getString(R.string.tela_n_iniciada));
                }

                ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

                // Only built here; the connection itself is opened in onStart.
                googleApiClient = new GoogleApiClient.Builder(getContext())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

                MapsInitializer.initialize(getContext());

            }catch (Exception e){
                LogTrace.logCatch(getContext(), getContext().getClass(), e, false);
            }

        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Null fixes are ignored, so the last non-null location is kept.
                mCurrentLocation = location;

                if(mMapInit == null) {
                  // If the shared static was cleared, this fragment becomes the shared instance
                  // again.
                  mMapInit = this;
                }

            }
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int i) {
        }

        @Override
        public void onStart() {
            super.onStart();
            if(googleApiClient != null) {
                googleApiClient.connect();
            }
        }

        @Override
        public void onStop() {
            super.onStop();

            if(googleApiClient != null) {
                googleApiClient.disconnect();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if(mLocationManager != null) {
                // One call cancels both the network and the GPS registrations, because both use
                // this same listener.
                mLocationManager.removeUpdates(this);
            }

            if(googleApiClient != null) {
                googleApiClient.disconnect();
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

        @Override
        public void onMapReady(GoogleMap googleMap) {

            try {

                mMap = googleMap;

                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                // The alert is shown only when neither fine nor coarse permission is granted. It
                // does not return early, so a SecurityException from the calls below ends up in
                // the catch, which logs it.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Alerta.show(getContext(), getContext().getResources().getString(R.string.atencao), //Titulo
                            getResources().getString(R.string.map_msg_permissao)); //Msg
                }

                mMap.setMyLocationEnabled(true);


                // The LocationManager is kept in a field so onDestroy can remove the updates
                // registered here.
                mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

                isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if(mLocationManager != null){
                    //Localizar pela rede
                    if(isNetworkEnabled){
                        // Network is registered first. When both providers are enabled, the GPS
                        // block below runs last, so mCurrentLocation ends up holding GPS's last
                        // known fix, even if that is null.
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,MIN_TIME_BW_UPDATES,MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    //Localizar pelo GPS
                    if(isGPSEnabled){
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }


            }catch (Exception e){
                LogTrace.logCatch(getContext(), getContext().getClass(), e, false);
            }


        }

        public void LatLong(LatLng... latlng){
           // Needs at least two arguments: index 0 is the origin and index 1 the destination.
           // Fewer arguments throw ArrayIndexOutOfBoundsException; extra ones are ignored.
           mLatLngOrigem = latlng[0];
           mLatLngDestino = latlng[1];
        }

        public void Loading(View loading){
            // This view is passed to DrawRota's loading step during executar.
            mLoading = loading;
        }

        public void executar(){

            if(mLatLngOrigem == null || mLatLngDestino == null){
                return;
            }

            // Builds the route request: origin and destination markers with their own icons, zoom
            // 12, the driving mode value, and the loading view.
            DrawRota.mapa()
            .contexto(getContext())
            .instancia(mMap)
            .icones(
                    new MarkerOptions()
                    .position(mLatLngOrigem)
                    .title("Origem")
                    .icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_origem)),
                    new MarkerOptions()
                    .position(mLatLngDestino)
                    .title("Destino")
                    .icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_destino)))
            .zoom(12F)
            .draw(mLatLngOrigem, mLatLngDestino, DrawMapa.ModoDirecao.DRIVING.getValue())
            .loading(mLoading)
            .executar();

        }
    }
}
