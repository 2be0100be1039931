package jalvetec.com.br.sgdmlg_lideranca.servico;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Posição do aparelho pela última localização conhecida do GPS ou da rede.
 */
public class GPSTracker {

    private Context mContext;

    public GPSTracker(Context context) {
        mContext = context;
    }

    /**
     * Retorna a última localização conhecida (GPS, senão rede) ou null quando não há nenhuma.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }
}
