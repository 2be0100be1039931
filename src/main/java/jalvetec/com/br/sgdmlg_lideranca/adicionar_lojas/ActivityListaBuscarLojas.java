/*
 * Lets the user pick a type, a city and a chain from three spinners and fetches the matching
 * stores with a background task. The stores are shown in a RecyclerView with an accent-insensitive
 * text filter, and the stores the user ticks are saved into the local SQLite route. mRoteiro is
 * the list shown on screen and mRoteiroTemp holds the last full result, so filtering rewrites only
 * mRoteiro while a new fetch replaces both. The save button sends the selected store codes to a
 * second task. Results come back through the onRetorno overloads of OnCallbackTask, and the
 * overload with forms, questions and SKUs writes everything to the database and returns to the
 * route list.
 */
package jalvetec.com.br.sgdmlg_lideranca.adicionar_lojas;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterCodeData;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ControleKmOrigemDestinoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskBuscarLojas;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskBuscarLojasVinculos;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallbackTask;

/**
 * Serves as its own listener for the spinners, the save button, the search box and the task
 * callbacks, so each handler below is reached from a different UI or task event.
 */
public class ActivityListaBuscarLojas extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener,OnCallbackTask,SearchView.OnQueryTextListener{

    private Spinner spnCidade,spnTipo,spnRede;

    /**
     * mRoteiro stays the same object from creation onward and is only cleared and refilled,
     * followed by notifyDataSetChanged on this adapter.
     */
    public RecycleBuscarLojas mRecycle;
    private RecyclerView rv;
    private ProgressWheel loading;
    private TextView txtNotFound;

    private RecyclerView.LayoutManager mLayoutManager;
    private FloatingActionButton fabSalvar;
    private Toolbar toolbar;
    private SearchView svLoja;

    private AdapterCodeData mAdapterCidade,mAdapterRede,mAdapterTipo;
    private ArrayList<CodeData> mListaCidade,mListaRede,mListaTipo;
    /**
     * mRoteiro is the list on screen; mRoteiroTemp is the last full task result and the base that
     * every filter reads from.
     */
    private ArrayList<Roteiro> mRoteiro,mRoteiroTemp;
    private Integer codCidadeSel = 0,codRedeSel = codCidadeSel;

    /**
     * Shared by iniciaControles and the forms callback; each opens it and closes it in its own
     * finally block, so it is closed in between.
     */
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_buscar_lojas);

        iniciaControles();
        hideLoading();
    }

    /**
     * Binds the views and wires the listeners, then fills the spinners: type from the fixed list,
     * chain and city from CodeDataDAOHelper.lista2 with "REDE" and "CIDADE". Any exception is only
     * logged, and the database is closed whether or not loading succeeded.
     */
    private void iniciaControles(){
        try {

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.buscar_lojas));

            setSupportActionBar(toolbar);

            loading               = (ProgressWheel) findViewById(R.id.loading);
            txtNotFound           = (TextView) findViewById(R.id.txtNotFound);
            rv                    = (RecyclerView) findViewById(R.id.rv);
            rv.setHasFixedSize(true);

            spnTipo               = (Spinner) findViewById(R.id.spntipo);
            spnTipo.setOnItemSelectedListener(this);

            spnCidade               = (Spinner) findViewById(R.id.spnCidade);
            spnCidade.setOnItemSelectedListener(this);

            spnRede                 = (Spinner) findViewById(R.id.spnRede);
            spnRede.setOnItemSelectedListener(this);

            fabSalvar               = (FloatingActionButton) findViewById(R.id.fabSalvar);
            fabSalvar.setOnClickListener(this);

            svLoja                  = (SearchView) findViewById(R.id.svLoja);
            svLoja.setOnQueryTextListener(this);


            mLayoutManager = new LinearLayoutManager(this);
            rv.setLayoutManager(mLayoutManager);

            // Both lists exist before the adapter is built, so the adapter and the callbacks never
            // see a null list.
            mRoteiro     = new ArrayList<Roteiro>();
            mRoteiroTemp = new ArrayList<Roteiro>();

            mRecycle     = new RecycleBuscarLojas(this, mRoteiro);
            rv.setAdapter(mRecycle);

            db = SqliteDataBaseHelper.openDB(this);

            CodeDataDAOHelper codeDAOHelper = new CodeDataDAOHelper(db);

            mListaTipo  = selecioneTipo();
            mAdapterTipo  = new AdapterCodeData(this,mListaTipo);
            spnTipo.setAdapter(mAdapterTipo);

            mListaRede  = codeDAOHelper.lista2("REDE");
            mAdapterRede  = new AdapterCodeData(this,mListaRede);
            spnRede.setAdapter(mAdapterRede);

            mListaCidade  = codeDAOHelper.lista2("CIDADE");
            mAdapterCidade  = new AdapterCodeData(this,mListaCidade);
            spnCidade.setAdapter(mAdapterCidade);

        }catch (Exception e){
            LogTrace.logCatch(this,this.getClass(),e,true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Hides the not-found label; the callers decide again afterwards whether to show it.
     */
    private void showLoading(){

        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading(){

        loading.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Runs for a change on any of the three spinners and reads all three current selections rather
     * than the given position. Example: type LOJA (code 1), city code 5, chain code 3 starts
     * TaskBuscarLojas with (3, 5, 1), in the order chain, city, type.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            CodeData itemTipo = (CodeData) spnTipo.getSelectedItem();

            // The chain spinner is hidden for OUTROS and shown for any other nonzero type;
            // SELECIONE (code 0) leaves its visibility unchanged.
            if ((itemTipo != null) && (itemTipo.getCodigo() != 0)) {

                if (itemTipo.getDescricao().toString().equals("OUTROS")) {
                    spnRede.setVisibility(View.GONE);
                } else {
                    spnRede.setVisibility(View.VISIBLE);
                }
            }


            // A new type resets city and chain to their first entry, so an earlier choice does not
            // carry into the new type.
            if(parent.equals(spnTipo)){
                spnRede.setSelection(0);
                spnCidade.setSelection(0);
            }

            CodeData itemCidade = (CodeData) spnCidade.getSelectedItem();
            CodeData itemRede   = (CodeData) spnRede.getSelectedItem();



            // LOJA fetches only when both city and chain have a nonzero code.
            if((itemTipo != null) && (itemTipo.getDescricao().toString().equals("LOJA")) && (itemCidade != null) && (itemCidade.getCodigo() != 0) && (itemRede != null) && (itemRede.getCodigo()!= 0)){

                new TaskBuscarLojas(ActivityListaBuscarLojas.this).execute(itemRede.getCodigo(), itemCidade.getCodigo(),itemTipo.getCodigo());

            }


            // OUTROS needs only a city; the chain code is still read from the chain spinner even
            // while it is hidden.
            if((itemTipo != null) && (itemTipo.getDescricao().toString().equals("OUTROS")) && (itemCidade != null) && (itemCidade.getCodigo() != 0) ){

                new TaskBuscarLojas(ActivityListaBuscarLojas.this).execute(itemRede.getCodigo(), itemCidade.getCodigo(),itemTipo.getCodigo());
            }

        }catch (Exception e){
            LogTrace.logCatch(this,this.getClass(),e,true);
        }

    }

    @Override
    public void onClick(View v) {

        // Slot i of codigos stays null when row i is not selected: three rows with only the second
        // selected (codLoja 42) give {null, "42", null}. The joined string must be non-empty for
        // the links task to start.
        if(v == fabSalvar){

            try {

                String[] codigos = new String[mRoteiro.size()];

                for (int i = 0; i < mRoteiro.size(); i++) {

                    if (mRoteiro.get(i).getIsSelected() == 1)
                        codigos[i] = String.valueOf(mRoteiro.get(i).getCodLoja());
                }

                String lojas =  Util.implodeString(codigos, ",");

                if(lojas.length() > 0){

                    new TaskBuscarLojasVinculos(ActivityListaBuscarLojas.this).execute(lojas);
                }

            }catch (Exception e){
                LogTrace.logCatch(getBaseContext(),getClass(),e,false);
            }

        }
    }

    /**
     * Inflates menu_voltar; returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    /**
     * The voltar item opens ActivityListaRoteiro with the slide-from-left transition; other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.voltar){

            SendIntent.with().mClassFrom(this).mClassTo(ActivityListaRoteiro.class).mType(R.integer.slide_from_left).go();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key returns false without reaching the superclass, so the default back handling in
     * onKeyDown is skipped. The screen is left through the voltar item or after a completed save.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The no-argument callback is ignored on this screen.
     */
    @Override
    public void onRetorno() {

    }

    /**
     * The not-found label is shown first and hidden only when rows arrived. Both lists are
     * cleared, so an empty result also empties the filter base. Text already in svLoja is not
     * reapplied to the new rows.
     */
    @Override
    public void onRetorno(ArrayList<Roteiro> roteiro) {
        txtNotFound.setVisibility(View.VISIBLE);
        mRoteiro.clear();

        mRoteiroTemp.clear();

        if(roteiro.size() > 0){

            txtNotFound.setVisibility(View.GONE);
            mRoteiro.addAll(roteiro);

            mRoteiroTemp.addAll(roteiro);
        }

        mRecycle.notifyDataSetChanged();
    }

    /**
     * Persists the save. It stamps the user on the rows, adds one origin/destination record per
     * selected store, inserts the route rows and replaces the incoming forms. Navigation sits
     * inside the try, so an exception skips it and leaves the user on this screen; the database is
     * closed in every case.
     */
    @Override
    public void onRetorno(ArrayList<Formulario> arrayList, ArrayList<FormularioPerguntas> perguntas, ArrayList<FormularioSku> sku) {

    try {
        db = SqliteDataBaseHelper.openDB(this.getBaseContext());
        RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(db);
        FormularLojaNovoDAOHelper formularioDAOHelper = new FormularLojaNovoDAOHelper(db);
        ControleKmOrigemDestinoDAOHelper controleKmOrigemDestinoDAOHelper = new ControleKmOrigemDestinoDAOHelper(db);
        // The search rows carry no person: the added stores are the logged-in user's route.
        Login login = new LoginDAOHelper(db).select();
        // Every row gets the person, selected or not.
        for (Roteiro roteiro : mRoteiro) {
            roteiro.setCodPessoa(login.getCodPessoa());
            roteiro.setNomePessoa(login.getNomPessoa());
        }
        ArrayList<Roteiro> selecionadas = new ArrayList<Roteiro>();
        for (int i = 0; i < mRoteiro.size(); i++) {

            if (mRoteiro.get(i).getIsSelected() == 1) {

                selecionadas.add(mRoteiro.get(i));

                // Each selected store also becomes an origin/destination record of type code 1,
                // carrying its code, name, coordinates and visit date.
                ControleKmDestinoOrigem controleKmDestinoOrigem = new ControleKmDestinoOrigem();
                controleKmDestinoOrigem.setCodOrigemDestino(mRoteiro.get(i).getCodLoja());
                controleKmDestinoOrigem.setDesOrigemDestino(mRoteiro.get(i).getNomeLoja());
                controleKmDestinoOrigem.setLatitude(mRoteiro.get(i).getLatitude());
                controleKmDestinoOrigem.setLongitude(mRoteiro.get(i).getLongitude());
                controleKmDestinoOrigem.setCodTipoOrigemDestino(1);
                controleKmDestinoOrigem.setDataAtualizada(mRoteiro.get(i).getDataVisita());
                controleKmOrigemDestinoDAOHelper.insert(controleKmDestinoOrigem);

            }
        }
        // All selected route rows are inserted in one call after the loop.
        roteiroDAOHelper.inserirAddLoja(selecionadas, ActivityListaBuscarLojas.this);

        // For each incoming form, the old store links are deleted first, and its questions are
        // deleted only when validaFormularioPerguntas returns true. The inserts come after this
        // loop, so the loop never removes the new rows.
        for (Formulario formulario : arrayList) {

            formularioDAOHelper.deletarLojasFormulario(formulario);
            if (formularioDAOHelper.validaFormularioPerguntas(formulario.getCodFormulario())) {
                formularioDAOHelper.deletarLojasFormularioPerguntas(formulario.getCodFormulario());
            }
        }

        // Inserts run in the order forms, SKUs, questions.
        formularioDAOHelper.inserir(arrayList, ActivityListaBuscarLojas.this);
        formularioDAOHelper.inserirSku(sku, ActivityListaBuscarLojas.this);
        formularioDAOHelper.inserirP(perguntas, ActivityListaBuscarLojas.this);

        SendIntent.with().mClassFrom(this).mClassTo(ActivityListaRoteiro.class).mType(R.integer.slide_from_left).go();


    }catch (Exception e){
        LogTrace.logCatch(this.getBaseContext(),getClass(),e,false);
    }finally {
        SqliteDataBaseHelper.closeDB(db);
    }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fixed type list: 0 SELECIONE, 1 LOJA, 2 OUTROS. onItemSelected compares the description
     * text, not the code, so renaming a label changes its behaviour.
     */
    public ArrayList<CodeData> selecioneTipo(){
        ArrayList<CodeData> listaTiipo = new ArrayList<CodeData>();
        CodeData select = new CodeData();
        CodeData loja   = new CodeData();
        CodeData outros = new CodeData();


        select.setCodigo(0);
        select.setDescricao("SELECIONE");

        loja.setCodigo(1);
        loja.setDescricao("LOJA");

        outros.setCodigo(2);
        outros.setDescricao("OUTROS");

        listaTiipo.add(select);
        listaTiipo.add(loja);
        listaTiipo.add(outros);

        return listaTiipo;
    }

    /**
     * Does the same as onQueryTextChange and also hides the keyboard. Returns true to tell the
     * SearchView the submit was handled, or false after an exception.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        try {

            mRoteiro.clear();
            showLoading();
            Util.hideKeyboard(this);
            // An empty query restores the full mRoteiroTemp.
            if (query.length() <= 0) {

                mRoteiro.addAll(mRoteiroTemp);

            } else {

                List<Roteiro> filteredModelList = filter(mRoteiroTemp, query);

                mRoteiro.addAll(filteredModelList);

            }

            // The label is shown first, then hidden if any rows remain.
            txtNotFound.setVisibility(View.VISIBLE);

            if(mRoteiro.size() > 0)
                txtNotFound.setVisibility(View.GONE);

            hideLoading();
            mRecycle.notifyDataSetChanged();
            return true;

        }catch (Exception e){
            LogTrace.logCatch(this,getClass(),e,true);
            hideLoading();
            mRecycle.notifyDataSetChanged();
            return false;
        }

    }

    /**
     * Runs on each keystroke against mRoteiroTemp rather than the current filtered list, so
     * deleting characters widens the results again. Returns true on success and false after an
     * exception.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        try {
            mRoteiro.clear();
            showLoading();
            if (newText.length() <= 0) {
                mRoteiro.addAll(mRoteiroTemp);
            } else {
                List<Roteiro> filteredModelList = filter(mRoteiroTemp, newText);

                mRoteiro.addAll(filteredModelList);
            }
            txtNotFound.setVisibility(View.VISIBLE);

            if(mRoteiro.size() > 0)
                txtNotFound.setVisibility(View.GONE);

            hideLoading();
            mRecycle.notifyDataSetChanged();
            return true;

        }catch (Exception e){
            LogTrace.logCatch(this,getClass(),e,true);
            hideLoading();
            mRecycle.notifyDataSetChanged();
        }

        return false;


    }

    // Accent-insensitive match of the query against store name, chain and address
    private List<Roteiro> filter(List<Roteiro> models, String query) {

        // The query is lowercased, and NFD splits each accented letter into a base letter plus a
        // combining mark; then every non-ASCII character is removed. The three fields get the same
        // treatment, so "São" becomes "sao" and matches an address containing "SAO PAULO".
        query = Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD);
        query = query.replaceAll("[^\\p{ASCII}]", "");

        List<Roteiro> filteredModelList = new ArrayList<Roteiro>();
        for (Roteiro model : models) {
            String textNomeLoja = Normalizer.normalize(model.getNomeLoja().toLowerCase(), Normalizer.Form.NFD);
            textNomeLoja = textNomeLoja.replaceAll("[^\\p{ASCII}]", "");

            String textDesRede = Normalizer.normalize(model.getDesRede().toLowerCase(), Normalizer.Form.NFD);
            textDesRede = textDesRede.replaceAll("[^\\p{ASCII}]", "");

            String textEndLoja = Normalizer.normalize(model.getEndLoja().toLowerCase(), Normalizer.Form.NFD);
            textEndLoja = textEndLoja.replaceAll("[^\\p{ASCII}]", "");


            // A row is kept when any of the three fields contains the trimmed query. A query of
            // only spaces trims to "", which every string contains, so every row is kept.
            if (textNomeLoja.contains(query.trim()) || textDesRede.contains(query.trim()) || textEndLoja.contains(query.trim())) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
