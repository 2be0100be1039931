/*
 * Dialog that lists the forms linked to one Formulario passed in its arguments, read from SQLite
 * in the background. onCreateDialog builds an AlertDialog with a close button, onCreateView puts
 * the inflated layout into it, and onActivityCreated reads the arguments. It then chooses the
 * Pesquisa and the adapter by form type, sets up the RecyclerView and starts Task. onShow takes
 * over the close button, so onClick can make the view given to show clickable again before it
 * dismisses. Task fills mLista, the list the adapter was built over, on the UI thread.
 */
package jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.fragmento;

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
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogoListaFormularioP;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogoListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogListaFormularioS extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private SQLiteDatabase db = null;
    private AlertDialog mAlertDialog;
    private Button btnCancelar;
    private View mView;
    private View mViewB;
    private Formulario mFormulario;
    private Button btnGravar;
    private EditText edtQuantidade;
    private Pesquisa mPesquisa;
    private ProgressWheel loading;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mRecycle;
    private ArrayList<Formulario> mLista;
    private TextView txtNotFound;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The negative button gets a null listener here. Its real handler is attached in onShow.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.fechar), null);
        // The title set at build time is replaced in onShow by the formulario string.
        builder.setTitle("X");
        mAlertDialog = builder.create();
        // Registering this as the OnShowListener makes onShow run once the dialog, and so its
        // buttons, exist.
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A DialogFragment calls onCreateDialog before onCreateView, so mAlertDialog already
        // exists here. setView makes the inflated layout the dialog's content.
        mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario, container, false);
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            // Exceptions from iniciaControles, such as missing arguments, are caught and logged
            // here. The dialog still shows, but without a loaded list.
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {
        edtQuantidade = (EditText) mView.findViewById(R.id.qtdShare);
        // Without arguments there is no Formulario to query. The RuntimeException ends the setup
        // and is logged by onActivityCreated.
        if (getArguments() == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }
        // The Formulario must be stored in the arguments as a Serializable under the key
        // "formulario". Its form code and type drive both the query and the choice of adapter.
        mFormulario = (Formulario) getArguments().getSerializable("formulario");
        // Formulários do promotor (tipo 2) usam a pesquisa do promotor; os de domínio (tipo 3), a da visita.
        mPesquisa = mFormulario.getCodTipoFormulario() == 2 ? new Pesquisa().initFormulario(getContext()) : new Pesquisa().init(getContext());
        // With no Pesquisa, an error alert is shown whose button leads to ActivityListaRoteiro.
        // The return skips the list setup and the Task, so loading and txtNotFound are never
        // looked up.
        if (mPesquisa == null) {
            Alerta.showErro(getContext(),
                    getResources().getString(R.string.atencao),
                    getResources().getString(R.string.erro_pesquisa),
                    getResources().getString(R.string.voltar_roteiro),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                SendIntent.with().
                                        mClassFrom(getActivity()).
                                        mClassTo(ActivityListaRoteiro.class).
                                        mType(R.integer.slide_from_left).
                                        go();
                            } catch (Exception e) {
                                // A failure while navigating away is logged and shown instead of
                                // propagating out of the click.
                                LogTrace.logCatch(getContext(), getClass(), e, true);
                            }
                        }
                    });
            return;
        }
        loading = (ProgressWheel) mView.findViewById(R.id.loading);
        txtNotFound = (TextView) mView.findViewById(R.id.txtNotFound);
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mLista = new ArrayList<Formulario>();
        // Type 2 gets RecycleDialogoListaFormularioP and any other type gets
        // RecycleDialogoListaFormularioS. Both are built over the same mLista.
        mRecycle = mFormulario.getCodTipoFormulario() == 2 ? new RecycleDialogoListaFormularioP(getActivity(), mLista) : new RecycleDialogoListaFormularioS(getActivity(), mLista);
        recyclerView.setAdapter(mRecycle);
        // Task is created last because its constructor calls showLoading, which needs loading and
        // txtNotFound found above.
        new Task(getContext()).execute();
    }

    // método público para mandar chamar o show
    public void show(FragmentManager manager, View viewB) {
        // The fragment is added under its simple class name as tag, and viewB is kept so onClick
        // can make it clickable again.
        super.show(manager, getClass().getSimpleName());
        mViewB = viewB;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // The buttons are read in onShow because AlertDialog creates them only when it is shown.
        // Setting this as the click listener replaces the button's built-in dismiss, so onClick
        // has to dismiss the dialog itself.
        btnCancelar = (Button) mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
        mAlertDialog.setTitle(getResources().getString(R.string.formulario));
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            if (v == btnCancelar) {
                // mViewB is null when the dialog was opened through the inherited show without a
                // view. In that case the dialog is only dismissed.
                if (mViewB != null) {
                    mViewB.setClickable(true);
                }
                mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }

    public class Task extends AsyncTask<Integer, Void, Boolean> {

        public SQLiteDatabase db = null;
        private ArrayList<Formulario> mFormularioTask;
        private String mMensagem = "";
        private Context context;

        /**
         * Like the activity's Task, it shows the wheel as soon as it is constructed, on the
         * creating thread.
         */
        public Task(Context context) {
            this.context = context;
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                db = SqliteDataBaseHelper.openDB(context);
                // selectM filters by the Pesquisa id and store code, plus the code and type of the
                // Formulario taken from the arguments.
                mFormularioTask = new FormularioDAOHelper(db).selectM(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormulario.getCodFormulario(), mFormulario.getCodTipoFormulario());

                // The result is true only when rows came back. If selectM throws, mFormularioTask
                // stays null and the method returns false after the catch.
                return mFormularioTask.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            // On the UI thread, txtNotFound shows both for an empty result and for a failed query.
            if (aBoolean) {
                txtNotFound.setVisibility(View.GONE);
            } else {
                txtNotFound.setVisibility(View.VISIBLE);
            }
            // The null check covers a query that threw before mFormularioTask was assigned.
            // Otherwise the rows are appended to mLista, and the adapter is told to redraw.
            if (mFormularioTask != null) {
                mLista.addAll(mFormularioTask);
            }
            mRecycle.notifyDataSetChanged();
        }
    }
}
