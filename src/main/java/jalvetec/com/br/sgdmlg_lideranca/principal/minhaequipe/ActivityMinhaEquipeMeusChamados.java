/*
 * Lists a promoter's team tickets from the local SQLite database, filtered by start date, end date
 * and status. Setup fills the status spinner from selecioneStatus. When a bundle arrives, such as
 * the one the detail screen's up button sends, setup restores its dates and status and searches at
 * once; otherwise the floating button starts each search. Both paths pass promoter code, dates and
 * status as strings to the inner Task. Task clears the list, queries
 * MinhaEquipeMeusChamadosDAOHelper in the background and reports through the two-argument
 * onRetorno. The other OnCallBack methods have empty bodies.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeMeusChamadosDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipeMeusChamados;
import jalvetec.com.br.sgdmlg_lideranca.util.DataDialogNormal;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;

public class ActivityMinhaEquipeMeusChamados extends AppCompatActivity implements View.OnClickListener, OnCallBack {

    /**
     * Used by the inner Task, which opens it at the start of each query and closes it in finally.
     */
    private SQLiteDatabase db = null;
    private EditText edtDataInicio;
    private EditText edtDataFim;
    private Spinner spnStatus;
    /**
     * Backing list of mAdapter, cleared and refilled in place by Task.
     */
    private ArrayList<MinhaEquipeMeusChamados> mLista;
    private RecycleMinhaEquipeMeusChamados mAdapter;
    private ProgressWheel loading;
    private TextView txtNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_minha_equipe_meus_chamados);

        try {
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }

    }

    private void iniciaControles() throws Exception {

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.minha_equipe_meus_chamados));
        mToolbar.setSubtitle(getResources().getString(R.string.minha_equipe));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = findViewById(R.id.loading);
        txtNotFound = findViewById(R.id.txtNotFound);

        edtDataInicio = findViewById(R.id.edtdtainicio);
        // With no key listener and no focus, the field cannot be typed into; taps go to the
        // DataDialogNormal bound to it.
        edtDataInicio.setKeyListener(null);
        edtDataInicio.setClickable(true);
        edtDataInicio.setFocusable(false);
        edtDataInicio.setOnClickListener(new DataDialogNormal(edtDataInicio, this));

        edtDataFim = findViewById(R.id.edtdtafim);
        edtDataFim.setKeyListener(null);
        edtDataFim.setClickable(true);
        edtDataFim.setFocusable(false);
        edtDataFim.setOnClickListener(new DataDialogNormal(edtDataFim, this));

        spnStatus = findViewById(R.id.spndtainicio);

        FloatingActionButton mFab = findViewById(R.id.fabpesquisar);
        mFab.setOnClickListener(this);

        RecyclerView mRecyclerView = findViewById(R.id.rv);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mLista = new ArrayList<>();
        mAdapter = new RecycleMinhaEquipeMeusChamados(this, mLista);
        mRecyclerView.setAdapter(mAdapter);

        // This list feeds the spinner and is reused below to turn a returned status code back into
        // a spinner position.
        ArrayList<MinhaEquipeMeusChamados> lista = selecioneStatus();
        AdapterMeusChamados adapterChamados = new AdapterMeusChamados(this, lista);
        spnStatus.setAdapter(adapterChamados);

        MinhaEquipe mMinhaEquipe = new MinhaEquipe().init(this);

        // Replaces the generic subtitle set above with the promoter's name.
        if(mMinhaEquipe != null){
            mToolbar.setSubtitle(mMinhaEquipe.getNomePromotor().toString());
        }

        // The spinner stays hidden until a search starts.
        hideLoading();

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {

            edtDataInicio.setText(bundle.getString("datainicio"));
            edtDataFim.setText(bundle.getString("datafim"));
            Integer valorStatus = bundle.getInt("spnstatus");

            // Maps the status code to its position. For example, spnstatus 1 matches index 2
            // (ANDAMENTO), and 0, which a missing key also yields, selects index 1 (ABERTO). The
            // codes are distinct, so at most one position matches.
            for (int i = 0; i < lista.size(); i++) {
                if (lista.get(i).getStaAtendimentoChamado() == valorStatus) {
                    spnStatus.setSelection(i);
                }
            }

            // Read after the loop so the search uses the restored status.
            MinhaEquipeMeusChamados mEntidadeSelecionado = (MinhaEquipeMeusChamados) spnStatus.getSelectedItem();

            String sDataInicio = edtDataInicio.getText().toString().trim();
            String sDataFim = edtDataFim.getText().toString().trim();

            // If either date fails Util.validaEditText, setup ends without searching and the list
            // stays empty.
            if (!Util.validaEditText(edtDataInicio, this) || !Util.validaEditText(edtDataFim, this)) {
                return;
            }

            // The argument order (promoter, start, end, status) must match the indexes
            // doInBackground parses.
            new Task(this).execute(String.valueOf(mMinhaEquipe.getCodPromotor()), sDataInicio, sDataFim, String.valueOf(mEntidadeSelecionado.getStaAtendimentoChamado()));

        }

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.fabpesquisar: {

                    // The selected entry may be SELECIONE, whose code -1 is sent unchanged to the
                    // query.
                    MinhaEquipeMeusChamados mEntidade = (MinhaEquipeMeusChamados) spnStatus.getSelectedItem();

                    String sDataInicio = edtDataInicio.getText().toString().trim();
                    String sDataFim = edtDataFim.getText().toString().trim();

                    if (!Util.validaEditText(edtDataInicio, this) || !Util.validaEditText(edtDataFim, this)) {
                        return;
                    }

                    // Promoter data is loaded again on each click rather than kept from setup.
                    MinhaEquipe mMinhaEquipe = new MinhaEquipe().init(this);

                    new Task(this).execute(String.valueOf(mMinhaEquipe.getCodPromotor()), sDataInicio, sDataFim, String.valueOf(mEntidade.getStaAtendimentoChamado()));
                    break;
                }
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onRetorno(String requestBody, String action, ArrayList<Formulario> lista) {

    }

    @Override
    public void onRetorno(String requestBody, String action, Login login) {

    }

    @Override
    public void onRetorno() {

    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Shows the not-found text unless the search succeeded. The adapter is notified in every case
     * because Task has just replaced mLista's contents.
     */
    @Override
    public void onRetorno(boolean sucesso, String mensagemErro) {
        txtNotFound.setVisibility(View.VISIBLE);
        if (sucesso) {
            txtNotFound.setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs one filtered search. Rows collect in mResultado in the background and reach mLista only
     * in onPostExecute on the UI thread.
     */
    public class Task extends AsyncTask<String, Void, Boolean> {

        String mMensagem = "";
        Context context;
        OnCallBack callBack;
        ArrayList<MinhaEquipeMeusChamados> mResultado = new ArrayList<>();


        public Task(Context context) {
            this.context = context;
            // The context must implement OnCallBack or this cast throws; the activity does.
            this.callBack = (OnCallBack) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();

            if (mLista != null) {
                mLista.clear();
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                db = SqliteDataBaseHelper.openDB(context);

                MinhaEquipeMeusChamadosDAOHelper helper = new MinhaEquipeMeusChamadosDAOHelper(db);
                // params[0] and params[3] go through Integer.parseInt. A non-numeric value throws
                // NumberFormatException, which the catch below turns into a false result with a
                // logged message.
                mResultado.addAll(helper.select(Integer.parseInt(params[0]), params[1], params[2], Integer.parseInt(params[3])));

                // Only a non-empty result is success; zero matching tickets reports false, like an
                // error.
                if (!mResultado.isEmpty()) {
                    return true;
                }

            } catch (Exception e) {
                // The logged message is kept for the callback, which currently ignores it.
                mMensagem = LogTrace.logCatch(context, context.getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            if (mLista != null) {
                // Clearing again makes the list hold exactly this run's rows, even if it changed
                // since onPreExecute.
                mLista.clear();
                mLista.addAll(mResultado);
            }
            callBack.onRetorno(aBoolean, mMensagem);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up goes to the team menu without a bundle, so the filter is not carried there.
        if (id == android.R.id.home) {

            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityMinhaEquipeMenu.class)
                    .mType(R.integer.slide_from_left)
                    .go();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to the superclass, so its default back handling does not run; leaving
        // goes through the up button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the four fixed spinner entries. Positions 0 to 3 hold SELECIONE (-1), ABERTO (0),
     * ANDAMENTO (1) and CONCLUIDO (2), so a code's position is the code plus one.
     */
    public ArrayList<MinhaEquipeMeusChamados> selecioneStatus() throws Exception {

        ArrayList<MinhaEquipeMeusChamados> lista = new ArrayList<>();

        MinhaEquipeMeusChamados mEntidadeSelecione = new MinhaEquipeMeusChamados();
        mEntidadeSelecione.setStaAtendimentoChamado(-1);
        mEntidadeSelecione.setStatusChamado("SELECIONE");

        MinhaEquipeMeusChamados mEntidadeAtendimentoAberto = new MinhaEquipeMeusChamados();
        mEntidadeAtendimentoAberto.setStaAtendimentoChamado(0);
        mEntidadeAtendimentoAberto.setStatusChamado("ABERTO");

        MinhaEquipeMeusChamados mEntidadeAtendimentoAndamento = new MinhaEquipeMeusChamados();
        mEntidadeAtendimentoAndamento.setStaAtendimentoChamado(1);
        mEntidadeAtendimentoAndamento.setStatusChamado("ANDAMENTO");

        MinhaEquipeMeusChamados mEntidadeAtendimentoConcluido = new MinhaEquipeMeusChamados();
        mEntidadeAtendimentoConcluido.setStaAtendimentoChamado(2);
        mEntidadeAtendimentoConcluido.setStatusChamado("CONCLUIDO");

        lista.add(mEntidadeSelecione);
        lista.add(mEntidadeAtendimentoAberto);
        lista.add(mEntidadeAtendimentoAndamento);
        lista.add(mEntidadeAtendimentoConcluido);

        return lista;
    }

}
