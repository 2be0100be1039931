package jalvetec.com.br.sgdmlg_lideranca.maps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import jalvetec.com.br.sgdmlg_lideranca.R;

/**
 * Desenha no mapa a rota entre origem e destino: os dois marcadores e a linha entre eles, com a
 * câmera no meio do caminho. Não há serviço de direções aqui, então a linha é reta e o modo não
 * muda o desenho. Uso: DrawRota.mapa().contexto(..).instancia(..).icones(..).zoom(..).draw(..)
 * [.loading(..)].executar().
 */
public class DrawRota {

    private Context mContext;
    private GoogleMap mMap;
    private MarkerOptions mIconeOrigem, mIconeDestino;
    private float mZoom;
    private LatLng mOrigem, mDestino;
    private View mLoading;

    private DrawRota() {
    }

    public static DrawRota mapa() {
        return new DrawRota();
    }

    public DrawRota contexto(Context context) {
        mContext = context;
        return this;
    }

    public DrawRota instancia(GoogleMap map) {
        mMap = map;
        return this;
    }

    public DrawRota icones(MarkerOptions origem, MarkerOptions destino) {
        mIconeOrigem = origem;
        mIconeDestino = destino;
        return this;
    }

    public DrawRota zoom(float zoom) {
        mZoom = zoom;
        return this;
    }

    public DrawRota draw(LatLng origem, LatLng destino, String modo) {
        mOrigem = origem;
        mDestino = destino;
        return this;
    }

    public DrawRota loading(View loading) {
        mLoading = loading;
        return this;
    }

    /**
     * Substitui o que estiver no mapa pela rota. O loading (quando informado) fica visível
     * enquanto desenha e some no fim, mesmo em erro.
     */
    public void executar() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
        try {
            mMap.clear();
            mMap.addMarker(mIconeOrigem);
            mMap.addMarker(mIconeDestino);
            mMap.addPolyline(new PolylineOptions().add(mOrigem, mDestino).color(ContextCompat.getColor(mContext, R.color.colorP)));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((mOrigem.latitude + mDestino.latitude) / 2,
                    (mOrigem.longitude + mDestino.longitude) / 2), mZoom));
        } finally {
            if (mLoading != null) {
                mLoading.setVisibility(View.GONE);
            }
        }
    }
}
