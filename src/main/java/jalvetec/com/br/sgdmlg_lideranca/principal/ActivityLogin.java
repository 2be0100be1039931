package jalvetec.com.br.sgdmlg_lideranca.principal;

import android.os.Bundle;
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
        fabEntrar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (Util.validaEditText(edtUsuario, this) && Util.validaEditText(edtSenha, this)) {
                new TaskLogin(this).execute(edtUsuario.getText().toString(), edtSenha.getText().toString());
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }
}
