/*
 * Shows, inside an AlertDialog with a single close button, the Formulario rows stored in SQLite
 * for the current Pesquisa and for the Formulario passed in the "formulario" argument.
 * onCreateDialog builds the dialog, onCreateView inflates the layout into it, and
 * onActivityCreated reads the arguments, wires the RecyclerView and starts Task. Task queries in
 * the background and appends the rows to the same list the adapter holds. onShow takes over the
 * close button so that closing goes through onClick, which makes the view handed to show(...)
 * clickable again. When no Pesquisa is available, an error alert offers to go back to
 * ActivityListaRoteiro.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.fragmento;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogoListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogListaFormulario extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {
    private SQLiteDatabase db = null;

    public interface RetornoResultadoFragmentDialog {
        public void onFinishUserDialog();
    }


    private Formulario mFormulario;
    private Pesquisa mPesquisa;
    private View mView;
    private AlertDialog mAlertDialog;
    private EditText edtQuantidade;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecycleDialogoListaFormulario mRecycle;
    private ArrayList<Formulario> mLista;


    private View mViewB;
    private Button btnCancelar;
    private Button btnGravar;

    private ProgressWheel loading;
    private TextView txtNotFound;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.fechar), null);

        // onShow replaces this title text once the dialog is on screen.
        builder.setTitle("X");

        mAlertDialog = builder.create();
        // The buttons can only be reached after the dialog is shown, so the close button is wired
        // in onShow rather than here.
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario, container, false);
        // DialogFragment calls onCreateDialog before onCreateView, so mAlertDialog is already set
        // when the inflated layout is attached to it.
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any failure here, including a missing arguments bundle, is logged instead of thrown, and
        // the dialog stays open with an unfilled list.
        try {
            db = SqliteDataBaseHelper.openDB(getContext());

            iniciaControles();

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Precondition: the fragment must have been given arguments holding a Serializable under
     * "formulario"; otherwise the RuntimeException below aborts setup before any list view is
     * wired.
     */
    private void iniciaControles() throws Exception {

        edtQuantidade = (EditText) mView.findViewById(R.id.qtdShare);


        if (getArguments() == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        mFormulario = (Formulario) getArguments().getSerializable("formulario");
        mPesquisa = new Pesquisa().init(getContext());

        // The list is set up only when a Pesquisa exists, because the query in Task reads its id
        // and store code.
        if (mPesquisa != null) {
            // These views must be found before Task is built, because the Task constructor calls
            // showLoading.
            loading = (ProgressWheel) mView.findViewById(R.id.loading);
            txtNotFound = (TextView) mView.findViewById(R.id.txtNotFound);

            recyclerView = (RecyclerView) mView.findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);

            mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);

            // The adapter keeps this list object, so Task appends to mLista and then notifies
            // instead of handing over a new list.
            mLista = new ArrayList();
            mRecycle = new RecycleDialogoListaFormulario(getActivity(), mLista);
            recyclerView.setAdapter(mRecycle);

            new Task(getContext()).execute();


        } else {
            Alerta.showErro(getContext(),
                    getResources().getString(R.string.atencao),
                    getResources().getString(R.string.erro_pesquisa),
                    getResources().getString(R.string.voltar_roteiro), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Leaves for the route list with a slide-from-left transition.
                                SendIntent.with().mClassFrom(getActivity())
                                        .mClassTo(ActivityListaRoteiro.class)
                                        .mType(R.integer.slide_from_left).go();
                            } catch (Exception ex) {
                                LogTrace.logCatch(getContext(), getClass(), ex, true);
                            }
                        }
                    });
        }
    }

    /**
     * The given view is kept so the close button can make it clickable again; it may be null,
     * which onClick allows for.
     */
    public void show(FragmentManager manager, View view) {
        super.show(manager, this.getClass().getSimpleName());
        mViewB = view;

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A listener set directly on the button replaces the dialog's own dismiss handling, which
        // is why onClick calls dismiss itself.
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);

        mAlertDialog.setTitle(getResources().getString(R.string.formulario));

    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    /**
     * This leaves txtNotFound alone; onPostExecute decides whether it shows.
     */
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            // The close button is the only view that uses this listener.
            if (v == btnCancelar) {
                if (mViewB != null) {
                    mViewB.setClickable(true);
                }
                mAlertDialog.dismiss();
            }
        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * The constructor touches views, so Task must be created on the main thread after
     * iniciaControles has found loading and txtNotFound.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;

        public SQLiteDatabase db = null;
        private String mMensagem = "";

        private ArrayList<Formulario> mFormularioTask;

        public Task(Context context) {
            this.context = context;
            showLoading();
        }


        @Override
        protected Boolean doInBackground(Integer... params) {
            try {

                db = SqliteDataBaseHelper.openDB(context);

                FormularioDAOHelper mFormularioDAOHelper = new FormularioDAOHelper(db);
                // This runs off the main thread. Rows go into the adapter's list in onPostExecute,
                // right before notifyDataSetChanged.
                mFormularioTask = mFormularioDAOHelper.selectM(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario.getCodFormulario(), 1);

                // True only when at least one row came back. A failed query logs the error and
                // falls through to the false below.
                return mFormularioTask.isEmpty() ? false : true;
            } catch (Exception ex) {
                mMensagem = LogTrace.logCatch(context, this.getClass(), ex, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // False covers both an empty result and a failed query, and both show the not-found
            // text. mFormularioTask is read only on true, so it is never null here.
            if (result) {
                mLista.addAll(mFormularioTask);
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }

            // The adapter is notified in both branches so the RecyclerView matches mLista.
            mRecycle.notifyDataSetChanged();
        }
    }
}
