/*
 * Collects execution photos for the current survey. Brand, exposure-location and execution-type
 * spinners are filled from SQLite, photos appear in a horizontal RecyclerView backed by
 * mLFotoExecucaoFoto, and two floating buttons either take a photo or save. A ColetaFotoExecucao
 * passed in the intent switches to edit mode: the spinners are preselected, its photos are loaded,
 * and saving deletes and reinserts the record under the same id. The camera path is kept in mFoto
 * until onActivityResult, and both mFoto and the photo list survive recreation through the saved
 * instance state.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.fragmento.FragmentoDialogFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFotoExecucaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.TipoExecucaoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaFotoExecucaoFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.TipoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityColetaFotoExecucao extends AppCompatActivity implements FragmentoDialogFloorShare.RetornoResultadoFragmentDialog, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Pesquisa mPesquisa;
    private LinearLayout lnrecycle;
    private ColetaFotoExecucao mColetaFotoExecucao;
    private Spinner spnMarca, spnTipo, spnLocal;
    private FloatingActionButton fabFoto, fabSalvar;
    private ArrayList<CodeData> mListaMarca;
    private ArrayList<CodeData> mListaLocal;
    private ArrayList<TipoExecucao> mTipoExecucaos;
    /**
     * Shared with mRecycle; every change to it is followed by notifyDataSetChanged so the strip
     * redraws.
     */
    private ArrayList<ColetaFotoExecucaoFotos> mLFotoExecucaoFoto;
    /**
     * Path returned when the camera is launched and read by onActivityResult as the new photo's
     * path, so it must survive recreation while the camera is open.
     */
    private String mFoto;
    private Toolbar toolbar;
    private SQLiteDatabase db = null;
    private RecycleFotoExecucao mRecycle;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_foto_execucao);

        try{
            // iniciaControles must run first, because it creates mLFotoExecucaoFoto and mRecycle,
            // which the restore below uses.
            iniciaControles();

            if(savedInstanceState != null){
                mFoto = savedInstanceState.getString("mFoto");
                ArrayList<ColetaFotoExecucaoFotos> fotos = (ArrayList<ColetaFotoExecucaoFotos>) savedInstanceState.getSerializable("mLFotoExecucaoFoto");
                if(fotos != null){
                    // Clearing first replaces any photos that iniciaControles loaded from the
                    // intent's record, so a recreated screen keeps the user's current list without
                    // duplicates.
                    mLFotoExecucaoFoto.clear();
                    mLFotoExecucaoFoto.addAll(fotos);
                    mRecycle.notifyDataSetChanged();
                }
            }
        }catch(Exception e){
            LogTrace.logCatch(this,getClass(),e,true);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mFoto", mFoto);
        // The list is written as Serializable, so its ColetaFotoExecucaoFotos items must be
        // Serializable too.
        outState.putSerializable("mLFotoExecucaoFoto", mLFotoExecucaoFoto);
    }

    @Override
    public void onFinishUserDialog() {
        // Callback from the dialog interface; it only redraws the photo strip.
        mRecycle.notifyDataSetChanged();
    }

    private void iniciaControles() {
        try{
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.nome_app));
            toolbar.setSubtitle(getResources().getString(R.string.foto_execucao));
            setSupportActionBar(toolbar);

            // A missing or null extra means a new record; if getExtras() itself is null, the
            // handler below logs the failure and the rest of the setup is skipped.
            mColetaFotoExecucao = (ColetaFotoExecucao) getIntent().getExtras().getSerializable("coletaFotoExecucao");

            lnrecycle = (LinearLayout)findViewById(R.id.lnrecycle);

            spnMarca = (Spinner)findViewById(R.id.spnMarca);
            spnTipo = (Spinner)findViewById(R.id.spnTipo);
            spnTipo.setOnItemSelectedListener(this);
            spnLocal = (Spinner)findViewById(R.id.spnLocal);

            fabFoto = (FloatingActionButton)findViewById(R.id.fabFoto);
            fabFoto.setOnClickListener(this);

            fabSalvar = (FloatingActionButton)findViewById(R.id.fabSalvar);
            fabSalvar.setOnClickListener(this);

            recyclerView = (RecyclerView) findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);

            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager );

            mLFotoExecucaoFoto = new ArrayList<>();

            mRecycle = new RecycleFotoExecucao(this, mLFotoExecucaoFoto);
            recyclerView.setAdapter(mRecycle);

            mPesquisa = new Pesquisa().init(this);

            db = SqliteDataBaseHelper.openDB(this);

            CodeDataDAOHelper codDao = new CodeDataDAOHelper(db);

            //---     spnMarca
            mListaMarca = codDao.lista("MARCAS");
            ArrayAdapter<CodeData> adapterMarca = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mListaMarca);
            adapterMarca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnMarca.setAdapter(adapterMarca);

            //---     spnLocal
            mListaLocal = codDao.lista("TIPO_LOCAL_EXPOSICAO");
            ArrayAdapter<CodeData> adapterLocal = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mListaLocal);
            adapterLocal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnLocal.setAdapter(adapterLocal);

            //---     spnTipo
            mTipoExecucaos = new TipoExecucaoDAOHelper(db).sel();
            ArrayAdapter<TipoExecucao> adapterTipo = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTipoExecucaos);
            adapterTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnTipo.setAdapter(adapterTipo);

            // Edit mode is entered whenever a record came in with the intent.
            if(mColetaFotoExecucao != null && String.valueOf(mColetaFotoExecucao.getCodTipoExecucao()) != null){

                // These loops don't break, so the last matching entry wins; with no match the
                // spinner keeps its first item.
                for(int k = 0; k < mListaMarca.size(); k++) {
                    if (mListaMarca.get(k).getCodigo().equals(mColetaFotoExecucao.getCodMarca())) {
                        spnMarca.setSelection(k);
                    }
                }

                for(int k = 0; k < mListaLocal.size(); k++) {
                    if (mListaLocal.get(k).getCodigo().equals(mColetaFotoExecucao.getCodLocalExposicao())) {
                        spnLocal.setSelection(k);
                    }
                }

                for(int k = 0; k < mTipoExecucaos.size(); k++) {
                    if (mTipoExecucaos.get(k).getCodTipoExecucao().equals(mColetaFotoExecucao.getCodTipoExecucao())) {
                        spnTipo.setSelection(k);
                    }
                }

                mLFotoExecucaoFoto.addAll(mColetaFotoExecucao.getColetaFotoExecucaoFotosArrayList());

                mRecycle.notifyDataSetChanged();
            }

        }catch(Exception e){
            LogTrace.logCatch(this,getClass(),e,true);
        }
    }

    @Override
    public void onClick(View view) {

        try{
            db = SqliteDataBaseHelper.openDB(this);

            ColetaFotoExecucaoDAOHelper dao = new ColetaFotoExecucaoDAOHelper(db);

            // Read before branching because both buttons use them; tipo supplies the photo limits.
            CodeData marca = (CodeData) spnMarca.getSelectedItem();
            TipoExecucao tipo = (TipoExecucao) spnTipo.getSelectedItem();
            CodeData local = (CodeData) spnLocal.getSelectedItem();

            if( view == fabSalvar){

                // Any failing validator stops the save before the photo count is checked.
                if( !Util.validaSpinnerFotoExecucaoCodeData(spnMarca,    this,  "MARCA")            ||
                    !Util.validaSpinnerFotoExecucaoTipo(spnTipo,        this,   "TIPO EXECUÇÃO")  ||
                    !Util.validaSpinnerFotoExecucaoCodeData(spnLocal,     this,   "LOCAL")           ){
                    return;
                }

                //-- valida tipo x qtd fotos q pode salvar
                if(mLFotoExecucaoFoto.size() < tipo.getQtdFotoMin()){

                    Snackbar snackbar   = Snackbar.make(view, getResources().getString(R.string.msg_foto_limite_minimo).replace("_MINIMO", String.valueOf(tipo.getQtdFotoMin())), Snackbar.LENGTH_LONG);
                    View sbView         = snackbar.getView();

                    sbView.setBackgroundResource(R.color.vermelho);

                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_snaker_fechar_branco, 0);
                    textView.setGravity(Gravity.CENTER);
                    snackbar.show();

                    return;
                }

                ColetaFotoExecucao item = new ColetaFotoExecucao();

                item.setCodPesquisa(mPesquisa.getId());
                item.setCodMarca(marca.getCodigo());
                item.setCodLocalExposicao(local.getCodigo());
                item.setCodTipoExecucao(tipo.getCodTipoExecucao());
                // The item holds mLFotoExecucaoFoto itself, so the DAO receives exactly the photos
                // shown in the strip.
                item.setColetaFotoExecucaoFotosArrayList(mLFotoExecucaoFoto);

                // An edit is saved as a delete followed by an insert under the original id; a new
                // record is only inserted.
                if(mColetaFotoExecucao != null && String.valueOf(mColetaFotoExecucao.getCodTipoExecucao()) != null) {
                    item.setId(mColetaFotoExecucao.getId());
                    dao.delete(item);
                    dao.insert(item);
                }else{
                    dao.insert(item);
                }

                // Returns to the list, clearing the activities above it, and finishes this screen.
                Intent it = new Intent(ActivityColetaFotoExecucao.this, ActivityListaFotoExecucao.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                finish();
                Snackbar.make(view, R.string.msg_cadastro_sucesso, Snackbar.LENGTH_LONG).show();;
            }else if(view == fabFoto){

                if(!new BlackListAppUtil(this).validaBlackLIst()){
                    return;
                }

                String msgErro = "";

                // Type code 0 blocks the camera with the required-field message; otherwise the
                // maximum applies. With QtdFotoMax 3 and three photos, 3 >= 3 blocks a fourth.
                if(tipo.getCodTipoExecucao() == 0) {
                    msgErro = getResources().getString(R.string.msg_foto_campo_obrigatorio);
                }else if(mLFotoExecucaoFoto.size() >=  tipo.getQtdFotoMax()){
                    msgErro = getResources().getString(R.string.msg_foto_limite_maximo).replace("_MAXIMO", String.valueOf(tipo.getQtdFotoMax()));
                }

                // msgErro stays empty when both checks pass, so this test fails and the camera
                // call below runs.
                if(msgErro.toString().length() > 5){
                    Snackbar snackbar   = Snackbar.make(view, msgErro, Snackbar.LENGTH_LONG);
                    View sbView         = snackbar.getView();

                    sbView.setBackgroundResource(R.color.vermelho);

                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_snaker_fechar_branco, 0);
                    textView.setGravity(Gravity.CENTER);
                    snackbar.show();
                    return;
                }

                // The 1 is the request code handled in onActivityResult; the returned string is
                // kept for that callback.
                mFoto = Util.retornaCameraCelString(this, this, "Foto_Execucao", 1);
            }

        }catch(Exception e){
            LogTrace.logCatch(this,getClass(),e,true);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode,  Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 1 adds a photo; any other result leaves the
        // list unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1 : {

                    try{

                        // The new entry takes the path held in mFoto, has FlEnviada set to 0, and
                        // is appended to the end of the strip.
                        ColetaFotoExecucaoFotos item = new ColetaFotoExecucaoFotos();
                        item.setPathFoto(mFoto);
                        item.setFlEnviada(0);
                        mLFotoExecucaoFoto.add(item);

                        mRecycle.notifyDataSetChanged();

                    }catch(Exception e){
                        LogTrace.logCatch(this,getClass(),e,true);
                    }

                } break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Same navigation as after a save, but nothing is written.
        if (item.getItemId() == R.id.voltar) {
            Intent it = new Intent(ActivityColetaFotoExecucao.this, ActivityListaFotoExecucao.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning without calling super keeps the default back handling from running, so the
        // user leaves through the menu item or by saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // ignora o botão voltar
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try{

            TipoExecucao tipo = (TipoExecucao) parent.getItemAtPosition(position);

            // Type code 3 only shows an informational alert; the selection and the photos stay as
            // they are.
            if(tipo != null && tipo.getCodTipoExecucao() == 3){
                Alerta.show(this, getResources().getString(R.string.txt_importante), getResources().getString(R.string.txt_mensagem_tipo_execucao_antes_depois));
            }

        }catch(Exception e){
            LogTrace.logCatch(this,getClass(),e,true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
