/*
 * Edits one NF of the info vendas collection: its number, date and value, plus the SKUs sold on
 * it. The ColetaInfoVendas arrives in the intent extras and carries no id when the NF is new.
 * gravar validates the three fields and then inserts or updates the NF, storing the new id on the
 * object. abreSku calls gravar before every SKU dialog, because the dialog needs the NF id. When
 * the dialog finishes, onFinishUserDialog reloads the SKU list. The save button returns to
 * ActivityListaInfoVendas only after a successful gravar, while the menu item returns without
 * saving. The Back key is swallowed.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.fragmento.FragmentoDialogInfoVendasSKU;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfoVendasDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ProdutoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleInfoVendasSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.DataDialogNormal;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.TextWatcherFormater;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Coleta de uma NF do info vendas ("coletaInfoVendas": nova, sem id, ou gravada): número, data e
 * valor, e a lista de SKUs com a quantidade vendida e o preço unitário. Volta para
 * ActivityListaInfoVendas.
 */
public class ActivityColetaInfoVendasNF extends AppCompatActivity implements FragmentoDialogInfoVendasSKU.RetornoResultadoFragmentDialog, View.OnClickListener {

    private Toolbar toolbar;
    private EditText edtNumNF, edtDataNF, edtVlrNF;
    private FloatingActionButton fabSalvar;
    private RecyclerView recyclerView;
    private RecycleInfoVendasSku mRecycle;
    private ArrayList<Produto> mLProdutos;

    private ColetaInfoVendas mColetaInfoVendas;
    private Pesquisa mPesquisa;
    /**
     * This connection is shared by carregaLista and gravar. Each of them opens it and closes it in
     * its own finally block.
     */
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_info_vendas_nf);

        try {
            iniciaControles();
            carregaLista();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.infovendas));
        setSupportActionBar(toolbar);

        // getExtras() must hold "coletaInfoVendas", otherwise setup fails in the catch in
        // onCreate. The object's id, null or set, decides between the new-NF path and the saved-NF
        // path in the rest of the class.
        mColetaInfoVendas = (ColetaInfoVendas) getIntent().getExtras().getSerializable("coletaInfoVendas");
        mPesquisa = new Pesquisa().init(this);

        edtNumNF = (EditText) findViewById(R.id.edtNumNF);
        edtDataNF = (EditText) findViewById(R.id.edtDataNF);
        edtDataNF.setOnClickListener(new DataDialogNormal(edtDataNF, this));
        edtVlrNF = (EditText) findViewById(R.id.edtVlrNF);
        // The formatter is attached before the saved value is written below, so that value also
        // passes through the TextWatcher.
        edtVlrNF.addTextChangedListener(new TextWatcherFormater(this, edtVlrNF));

        // NF já gravada: preenche os campos
        if (mColetaInfoVendas.getId() != null) {
            edtNumNF.setText(mColetaInfoVendas.getNumNF());
            edtDataNF.setText(mColetaInfoVendas.getDataNF());
            edtVlrNF.setText(mColetaInfoVendas.getVlrNF());
        }

        fabSalvar = (FloatingActionButton) findViewById(R.id.fabSalvar);
        fabSalvar.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLProdutos = new ArrayList<>();
        mRecycle = new RecycleInfoVendasSku(this, mLProdutos);
        recyclerView.setAdapter(mRecycle);
    }

    /**
     * Recarrega os SKUs com o que já foi vendido na NF
     */
    private void carregaLista() throws Exception {
        try {
            db = SqliteDataBaseHelper.openDB(this);
            mLProdutos.clear();
            // Products are queried with the NF id, which is null for an NF not yet saved. Each
            // onFinishUserDialog refreshes the list in place so mRecycle keeps the same list.
            mLProdutos.addAll(new ProdutoDAOHelper(db).selProdutosInfoVendasSku(mColetaInfoVendas.getId()));
            mRecycle.notifyDataSetChanged();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Grava a NF (insere a nova, atualiza a gravada). Retorna false se falta algum campo.
     */
    private boolean gravar() throws Exception {
        // The fields are checked in the order number, date, value. The check stops at the first
        // one that fails, and nothing is written in that case.
        if (!Util.validaEditText(edtNumNF, this) || !Util.validaEditText(edtDataNF, this) || !Util.validaEditText(edtVlrNF, this)) {
            return false;
        }
        mColetaInfoVendas.setCodPesquisa(mPesquisa.getId());
        mColetaInfoVendas.setNumNF(edtNumNF.getText().toString());
        mColetaInfoVendas.setDataNF(edtDataNF.getText().toString());
        mColetaInfoVendas.setVlrNF(edtVlrNF.getText().toString());
        // The flag is reset to 0 on every save, updates included.
        mColetaInfoVendas.setFlEnviada(0);
        try {
            db = SqliteDataBaseHelper.openDB(this);
            ColetaInfoVendasDAOHelper dao = new ColetaInfoVendasDAOHelper(db);
            if (mColetaInfoVendas.getId() == null) {
                // Keeping the returned id makes every later gravar take the update branch. For
                // example, the first SKU tap inserts the NF and stores id 7, and the next tap or
                // the save button updates row 7 instead of inserting a second NF.
                mColetaInfoVendas.setId(dao.insert(mColetaInfoVendas));
            } else {
                dao.update(mColetaInfoVendas);
            }
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
        return true;
    }

    /**
     * Abre o SKU para informar quantidade e preço; a NF nova é gravada antes, pois o SKU leva o id dela
     */
    public void abreSku(Produto produto) {
        try {
            // Invalid header fields block the SKU dialog. Valid edits to number, date or value get
            // saved as a side effect of opening a SKU.
            if (!gravar()) {
                return;
            }
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("produto", produto);
            // The NF object now carries its id, and the dialog uses it to tie the SKU's quantity
            // and price to this NF.
            mBundle.putSerializable("coletaInfoVendas", mColetaInfoVendas);

            FragmentoDialogInfoVendasSKU dialog = new FragmentoDialogInfoVendasSKU();
            dialog.setCancelable(false);
            dialog.setArguments(mBundle);
            dialog.show(getSupportFragmentManager());
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onFinishUserDialog() {
        try {
            carregaLista();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The && means voltar runs only when gravar saved. A failed validation keeps the user
            // on this screen.
            if (v == fabSalvar && gravar()) {
                voltar();
            }
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void voltar() {
        // CLEAR_TOP plus NEW_TASK together with finish() remove this screen, so the list is
        // started again and not resumed.
        Intent intent = new Intent(this, ActivityListaInfoVendas.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.voltar) {
            // Going back through the menu does not call gravar, so fields edited since the last
            // save are discarded.
            voltar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key is ignored; navigation goes through the menu
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
