/*
 * Computes and shows a 0 to 10 score for one form. onCreate reads the Formulario from the intent's
 * "bundle" extra, then starts Task. On a background thread, Task loads the answer rows for that
 * form, the current Pesquisa and the collection header of the form's first question, adds them to
 * mLista and sums the score. onPostExecute rounds the score to two decimals and picks a message,
 * text colour and face icon by band: 7 to 10, 5 up to 7, or below 5. Failures at any step end in
 * the error message with the sad face.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioResultado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityValidaNotaFormulario extends AppCompatActivity {

    private Pesquisa mPesquisa;
    private Formulario mFormulario;
    private Integer codFormulario;
    private ArrayList<FormularioResultado> mLista;

    private SQLiteDatabase db = null;

    private ProgressWheel loading;
    private TextView txtMensagem;
    private ImageView imgFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(jalvetec.com.br.sgdmlg_lideranca.R.layout.layout_valida_nota_formulario);

        // If iniciaControles throws, including when the Formulario is missing, the error is logged
        // with the last flag true and Task never runs.
        try {
            iniciaControles();
            new Task(this).execute();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void iniciaControles() throws Exception {

        imgFace     = (ImageView) findViewById(jalvetec.com.br.sgdmlg_lideranca.R.id.imgFace);
        txtMensagem = (TextView) findViewById(jalvetec.com.br.sgdmlg_lideranca.R.id.txtMensagem);
        loading     = (ProgressWheel) findViewById(jalvetec.com.br.sgdmlg_lideranca.R.id.loading);

        // getBundleExtra returns null when the extra is absent; the next line then throws a
        // NullPointerException, which onCreate catches in the same way as the explicit check
        // below.
        Bundle arguments = getIntent().getBundleExtra("bundle");
        mFormulario = (Formulario) arguments.getSerializable("formulario");

        if (mFormulario == null) {
            throw new RuntimeException(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.erro_dados));
        }

        mPesquisa = new Pesquisa().init(this);
        mLista = new ArrayList<>();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(jalvetec.com.br.sgdmlg_lideranca.R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == jalvetec.com.br.sgdmlg_lideranca.R.id.voltar) {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaFormulario.class)
                    .mType(R.integer.slide_from_left)
                    .go();

            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass handling, so the screen is left through the
        // voltar menu item back to the form list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class Task extends AsyncTask<Void, Void, Boolean>{

        private Context mContext;

        private SQLiteDatabase db;
        private ArrayList<FormularioResultado> mListaTask;
        private String mMensagem = "Erro ao calcular a nota!";

        /**
         * These are running totals that start at zero. An AsyncTask instance can be executed only
         * once, so every score is computed by a fresh instance.
         */
        private int resultadoTT = 0;
        private Double resultado = 0.0, valorPergunta = 0.0;

        Task(Context mContext){
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try{
                db = SqliteDataBaseHelper.openDB(mContext);

                // The header id comes from the first question only. A form with no questions makes
                // get(0) throw, which the catch turns into a false result and the error message.
                mListaTask = new FormularioDAOHelper(db).selectValidaNotaFormulario(
                        mFormulario.getCodFormulario(),
                        mPesquisa.getId(),
                        mFormulario.getmLFormularioPerguntas().get(0).getFormularioColetaCabecalho().getId());

                mLista.addAll(mListaTask);

                // No answer rows for that form and header shows the error message rather than a
                // score of zero.
                if(mLista.isEmpty()){

                    return false;

                }else{


                    // Each answer row is worth 10 / resultadoTT, so resultado is the 0 to 10 score
                    // of the rows with flCorreta == 1. For example, 8 correct out of 12 gives 6.67.
                    resultadoTT = mLista.size();
                    valorPergunta = 10.0 / resultadoTT;

                    for (int posicao = 0; posicao < mLista.size(); posicao++){
                        if(mLista.get(posicao).getFlCorreta() == 1)
                            resultado = resultado + valorPergunta;
                    }

                    return true;

                }

            }catch (Exception e) {
                mMensagem = LogTrace.logCatch(mContext, getClass(), e, false);
            }finally {
                // The connection is closed on every path, including the returns inside the try.
                SqliteDataBaseHelper.closeDB(db);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            hideLoading();

            try{

                txtMensagem.setVisibility(View.VISIBLE);
                imgFace.setVisibility(View.VISIBLE);

                if(aBoolean){

                    // String.format uses the device locale, which may write a comma as the decimal
                    // separator, and the replace lets parseDouble read the text back. For example,
                    // 6.666… becomes "6,67", then "6.67", then 6.67. The rounding also brings a
                    // sum that drifts just above 10 back to 10.00, so the upper bound still holds.
                    resultado = Double.parseDouble(String.format("%.2f", resultado).replace(",","."));

                    // The bands are checked on the rounded value: 6.996 rounds to 7.00 and counts
                    // as good, and 4.996 rounds to 5.00 and counts as moderate.
                    if(resultado >= 7 && resultado <= 10){

                        txtMensagem.setText(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.resultado_ok).replace("@NOTA",String.format("%.2f", resultado)));
                        txtMensagem.setTextColor(mContext.getResources().getColor(jalvetec.com.br.sgdmlg_lideranca.R.color.verde));
                        imgFace.setImageResource(jalvetec.com.br.sgdmlg_lideranca.R.drawable.ic_face_happiness);

                    }else if(resultado >= 5 && resultado < 7){

                        txtMensagem.setText(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.resultado_moderado).replace("@NOTA", String.format("%.2f", resultado)));
                        txtMensagem.setTextColor(mContext.getResources().getColor(jalvetec.com.br.sgdmlg_lideranca.R.color.laranja));
                        imgFace.setImageResource(jalvetec.com.br.sgdmlg_lideranca.R.drawable.ic_face_indifferent);

                    }else{

                        // Reached for rounded scores below 5, such as 4 correct out of 10, which
                        // gives 4.00.
                        txtMensagem.setText(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.resultado_ruim).replace("@NOTA", String.format("%.2f", resultado)));
                        txtMensagem.setTextColor(mContext.getResources().getColor(jalvetec.com.br.sgdmlg_lideranca.R.color.vermelho_avaliacao));
                        imgFace.setImageResource(jalvetec.com.br.sgdmlg_lideranca.R.drawable.ic_face_sad);

                    }

                }else{
                    // Covers an empty result and any failure in doInBackground; the text colour is
                    // not changed on this path.
                    txtMensagem.setText(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.resultado_erro));
                    imgFace.setImageResource(jalvetec.com.br.sgdmlg_lideranca.R.drawable.ic_face_sad);
                }

            }catch (Exception ex){
                // Any exception while rounding, formatting or loading resources falls back to the
                // same error message and sad face.
                txtMensagem.setText(getResources().getString(jalvetec.com.br.sgdmlg_lideranca.R.string.resultado_erro));
                imgFace.setImageResource(jalvetec.com.br.sgdmlg_lideranca.R.drawable.ic_face_sad);
            }

        }
    }

}
