/*
 * Collects a user name and password and, once both fields pass Util.validaEditText, passes them to
 * TaskLogin, which logs in and moves to the next screen. The screen also asks for location and
 * camera permissions as soon as it is created.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskLogin;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;

/**
 * Tela de login: usuário e senha, validados antes de TaskLogin, que faz a navegação.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    private EditText edtUsuario, edtSenha;
    private FloatingActionButton fabEntrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        edtUsuario = (EditText) findViewById(R.id.edtusuario);
        edtSenha = (EditText) findViewById(R.id.edtsenha);
        fabEntrar = (FloatingActionButton) findViewById(R.id.fabentrar);
        // Only the enter button is registered, so onClick does not need to check which view was
        // tapped.
        fabEntrar.setOnClickListener(this);

        // Localização (check-in no mapa) e câmera (fotos) são pedidas aqui, antes de qualquer tela que as use.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, 0);
    }

    @Override
    public void onClick(View v) {
        try {
            // The && stops at the first field that fails, so the password is validated only after
            // the user field passes. TaskLogin receives the user first and the password second.
            if (Util.validaEditText(edtUsuario, this) && Util.validaEditText(edtSenha, this)) {
                new TaskLogin(this).execute(edtUsuario.getText().toString(), edtSenha.getText().toString());
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }
}
