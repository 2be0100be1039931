/*
 * Splash screen that zooms the logo in for 1000 ms, then 100 ms after the animation ends runs
 * itself as a Runnable. run loads the stored login: if there is one it redirects through
 * Login.initRedirect, otherwise it opens ActivityLogin with a slide-from-left transition.
 * Exceptions are passed to LogTrace.logCatch with its flag set to true.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.animation.Animator;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;

public class ActivityApresentacao extends AppCompatActivity implements Runnable{

    private SQLiteDatabase db = null;
    private ImageView logospottopo;
    private Runnable r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apresentacao);
        try {
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(),e,true);
        }
    }


    private void iniciaControles(){
        // Inside the anonymous callback, this refers to the callback, so the activity is saved as
        // a Runnable for postDelayed.
        r = this;

        logospottopo = (ImageView) findViewById(R.id.logospottopo);

        YoYo.with(Techniques.ZoomIn)
                .duration(1000)
                .repeat(0)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        Handler handler = new Handler();
                        // Calls run 100 ms after the zoom animation finishes.
                        handler.postDelayed(r,100);
                    }
                })
                .playOn(findViewById(R.id.logospottopo));
    }


    @Override
    public void run() {

        try {

            // A null result is treated as having no saved login.
            Login login = new Login().init(this);

            if(login != null){
                // The loaded login is passed to a fresh Login instance, which performs the
                // redirect.
                new Login().initRedirect(this, login, true);
            }else{
                SendIntent
                        .with()
                        .mClassFrom(this)
                        .mClassTo(ActivityLogin.class)
                        .mType(R.integer.slide_from_left)
                        .go();
            }

        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
