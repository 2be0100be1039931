/*
 * Lists the Infomerchan items for the current Pesquisa and store, and runs their collection
 * through three dialogs: exposure, materials and SKUs. Task loads the list in the background and
 * replaces the contents of the list shared with RecycleInfomerchan. The recycler calls abreColeta
 * with the tapped row. With no saved collection, abreColeta opens the exposure dialog straight
 * away. With a saved one, it shows what was collected and lets the user pick a dialog. Each dialog
 * reports back through one of the onFinishUserDialog overloads, and every overload reloads the
 * list through carregaTask. The Back key is swallowed, and the menu returns to ActivityColeta.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.fragmento.FragmentoDialogColetaExposicao;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.fragmento.FragmentoDialogColetaMateriais;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.fragmento.FragmentoDialogColetaSku;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfomerchanMaterialDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaInfomerchanSkuDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.InfomerchanDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleInfomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchanMaterial;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaInfomerchanSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Infomerchan;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Lista os Infomerchan da loja e abre os dialogs da coleta: exposição (fotos antes/depois),
 * materiais e SKUs. Recarrega a lista quando um dialog grava.
 */
public class ActivityListaInfomerchan extends AppCompatActivity implements FragmentoDialogColetaExposicao.RetornoResultadoFragmentDialog,
        FragmentoDialogColetaMateriais.RetornoResultadoFragmentDialog, FragmentoDialogColetaSku.RetornoResultadoFragmentDialog {

    private Toolbar toolbar;
    private Pesquisa mPesquisa;
    private ProgressWheel loading;
    private TextView txtNotFound;
    private RecyclerView recyclerView;
    private RecycleInfomerchan mRecycle;
    private ArrayList<Infomerchan> mLInfomerchan;
    /**
     * This connection is used only by abreColeta, on the UI thread. Task declares its own db
     * field, which hides this one inside the task.
     */
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_materiais);
        try {
            iniciaControles();
            carregaTask();
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nome_app));
        toolbar.setSubtitle(getResources().getString(R.string.infomerchan));
        setSupportActionBar(toolbar);
        loading = (ProgressWheel) findViewById(R.id.loading);
        txtNotFound = (TextView) findViewById(R.id.txtNotFound);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLInfomerchan = new ArrayList<>();
        mRecycle = new RecycleInfomerchan(this, mLInfomerchan);
        recyclerView.setAdapter(mRecycle);
        // mPesquisa supplies both the Pesquisa id and the store code for the list query, and the
        // Pesquisa id for the material and SKU reads in abreColeta.
        mPesquisa = new Pesquisa().init(this);
    }

    /**
     * Each call starts a new Task. This happens once in onCreate and again after every dialog
     * result, which is why onPostExecute clears the list before filling it.
     */
    public void carregaTask() {
        new Task(this).execute();
    }

    /**
     * Sem coleta gravada abre a exposição, que cria a coleta; com coleta mostra os materiais e SKUs
     * coletados e deixa escolher o dialog.
     */
    public void abreColeta(Infomerchan infomerchan, final View row) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("infomerchan", infomerchan);
            final FragmentoDialogColetaExposicao exposicao = new FragmentoDialogColetaExposicao();
            exposicao.setArguments(bundle);
            exposicao.setCancelable(false);

            // An id of 0 on the attached ColetaInfomerchan means nothing has been saved for this
            // item yet. Only the exposure dialog is offered, since it is the one that creates the
            // collection.
            if (infomerchan.getColetaInfomerchan().getId() == 0) {
                // The row stops taking clicks before the dialog opens, so a second tap cannot open
                // a second dialog on top of it.
                row.setClickable(false);
                exposicao.show(getSupportFragmentManager(), row);
                return;
            }

            // This builds the message body. For example, materials A with quantity 2 and B with 5,
            // plus one SKU, give "Materiais:\nA: 2\nB: 5\n\nSKUs:\n" followed by that SKU's
            // description and a newline.
            StringBuilder coletado = new StringBuilder("Materiais:\n");
            try {
                db = SqliteDataBaseHelper.openDB(this);
                // The materials and SKUs are read from the current Pesquisa and this item's
                // codInfomerchan, so other items' data never shows up here.
                for (ColetaInfomerchanMaterial material : new ColetaInfomerchanMaterialDAOHelper(db).listaMateriais(mPesquisa.getId(), infomerchan.getCodInfomerchan())) {
                    coletado.append(material.getInfomerchan().getDesMaterial()).append(": ").append(material.getQtd()).append("\n");
                }
                coletado.append("\nSKUs:\n");
                for (ColetaInfomerchanSku sku : new ColetaInfomerchanSkuDAOHelper(db).listaSkus(mPesquisa.getId(), infomerchan.getCodInfomerchan())) {
                    coletado.append(sku.getProduto().getDesSku()).append("\n");
                }
            } finally {
                // The connection is closed before the alert appears. An exception from the reads
                // still closes it, then falls to the outer catch, and no alert is shown.
                SqliteDataBaseHelper.closeDB(db);
            }

            // Each of the three button listeners disables the row and opens its own dialog. All of
            // them share the same bundle, which carries only the Infomerchan.
            Alerta.show(this, infomerchan.getDesinfoMerchan(), coletado.toString(),
                    getResources().getString(R.string.infomerchan_exposicao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            row.setClickable(false);
                            exposicao.show(getSupportFragmentManager(), row);
                        }
                    },
                    getResources().getString(R.string.infomerchan_materiais), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new fragment is created on every click, while the exposure
                            // fragment above is created once per abreColeta call and reused by its
                            // button.
                            FragmentoDialogColetaMateriais materiais = new FragmentoDialogColetaMateriais();
                            materiais.setArguments(bundle);
                            materiais.setCancelable(false);
                            row.setClickable(false);
                            materiais.show(getSupportFragmentManager(), row);
                        }
                    },
                    getResources().getString(R.string.infomerchan_skus), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentoDialogColetaSku sku = new FragmentoDialogColetaSku();
                            sku.setArguments(bundle);
                            sku.setCancelable(false);
                            row.setClickable(false);
                            sku.show(getSupportFragmentManager(), row);
                        }
                    });
        } catch (Exception e) {
            LogTrace.logCatch(this, getClass(), e, true);
        }
    }

    /**
     * This is the exposure dialog's callback, which has no payload. It only reloads, so the row
     * picks up the collection id that the dialog saved.
     */
    @Override
    public void onFinishUserDialog() {
        carregaTask();
    }

    /**
     * The saved ColetaInfomerchanMaterial is not used here. Reloading the list is enough.
     */
    @Override
    public void onFinishUserDialog(ColetaInfomerchanMaterial coletaMateriais) {
        carregaTask();
    }

    /**
     * The saved ColetaInfomerchanSku is ignored too, and the list is reloaded from the database.
     */
    @Override
    public void onFinishUserDialog(ColetaInfomerchanSku coletaInfomerchanSku) {
        carregaTask();
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;
        public SQLiteDatabase db = null;
        private ArrayList<Infomerchan> mResultado = new ArrayList<>();

        public Task(Context mContext) {
            this.context = mContext;
            loading.setVisibility(View.VISIBLE);
            txtNotFound.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                // This filters by Pesquisa id and by the Pesquisa's store code, and the result
                // fills mResultado off the UI thread.
                mResultado.addAll(new InfomerchanDAOHelper(db).selListaInfomerchan(mPesquisa.getId(), mPesquisa.getCodLoja()));
                return !mResultado.isEmpty();
            } catch (Exception e) {
                LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);
            loading.setVisibility(View.GONE);
            txtNotFound.setVisibility(sucesso ? View.GONE : View.VISIBLE);
            // The list is cleared first because carregaTask runs again after every dialog. Without
            // it, each reload would append a duplicate copy of all the rows.
            mLInfomerchan.clear();
            mLInfomerchan.addAll(mResultado);
            mRecycle.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voltar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.voltar) {
            Intent it = new Intent(this, ActivityColeta.class);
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
        // Back key is ignored; navigation goes through the menu
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
