/*
 * Shows a dialog with a list of forms for the team promoter, narrowed by the Formulario passed in
 * the arguments under "formulario". onCreateDialog builds an AlertDialog with a close button;
 * onCreateView inflates the list layout into it, and onActivityCreated sets up the controls and
 * starts a Task. onShow takes over the close button and sets the real title. Task reads rows
 * through selectM on a background thread and appends them to the adapter's list on the main
 * thread. show adds the fragment with a transaction and keeps a view that becomes clickable again
 * when the dialog is closed.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.formulario.fragmento;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.MinhaEquipeFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogoMinhaEquipeListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * OnShowListener is needed because the dialog's buttons can only be fetched once it is shown;
 * OnClickListener then handles the close button.
 */
public class FragmentoDialogMinhaEquipeListaFormulario extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Used as the fragment tag in show.
     */
    private String TAG = "MINHA_EQUIPE_FORMULARIO_MINHA_EQUIPE";
    private View mView;
    private ArrayList<Formulario> mLista;
    private RecycleDialogoMinhaEquipeListaFormulario mRecycle;
    private SQLiteDatabase db = null;
    private Button btnGravar, btnCancelar;
    private AlertDialog mAlertDialog;
    private ProgressWheel loading;
    private TextView txtNotFound;
    /**
     * The view passed to show; onClick sets it back to clickable when the dialog is closed.
     */
    private View mViewB;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The negative button starts with no listener; onShow attaches this fragment's listener to
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setIcon(null).
                setNegativeButton(getResources().getString(R.string.fechar), null);

        // A placeholder title is set before creation; onShow replaces it with the localized
        // string.
        builder.setTitle("X");

        // onCreateView uses mAlertDialog, which DialogFragment creates through this method before
        // the content view is inflated.
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario, container, false);
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The connection is closed in finally right after setup; Task opens its own connection
            // for the query.
            db = SqliteDataBaseHelper.openDB(getContext());

            iniciaControles();

        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {

        // With no arguments the exception is caught and logged in onActivityCreated, so no Task
        // starts and the list stays empty.
        if (getArguments() == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        // formulario is null when the key is absent; the call below then passes 0 for both of its
        // codes.
        Formulario formulario = (Formulario) getArguments().getSerializable("formulario");

        loading = (ProgressWheel) mView.findViewById(R.id.loading);
        txtNotFound = (TextView) mView.findViewById(R.id.txtNotFound);

        RecyclerView mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv);

        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mLista = new ArrayList<Formulario>();

        mRecycle = new RecycleDialogoMinhaEquipeListaFormulario(getActivity(), mLista);

        mRecyclerView.setAdapter(mRecycle);

        MinhaEquipe minhaEquipe = new MinhaEquipe().init(getContext());

        // The arguments go in the order promoter code, form code, form type code, each falling
        // back to 0 when its source is null. Task's constructor calls showLoading, so loading and
        // txtNotFound must be assigned above.
        new Task(getContext()).execute((minhaEquipe != null ? minhaEquipe.getCodPromotor() : 0), (formulario != null ?formulario.getCodFormulario() : 0), (formulario != null ?formulario.getCodTipoFormulario() : 0));

    }

    /**
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved. mViewB is stored even if the transaction threw.
     */
    public void show(FragmentManager fragmentManager, View view) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            LogTrace.logCatch(getActivity(), getClass(), e, true);
        }

        mViewB = view;
    }

    /**
     * Setting a click listener on the fetched button replaces the dialog's default dismiss on
     * click, so onClick must dismiss the dialog itself.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        btnCancelar = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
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
    public void onClick(View view) {

        try {
            db = SqliteDataBaseHelper.openDB(getContext());

            // Only the close button is handled: the dialog is dismissed if it is still showing,
            // and the stored view is made clickable again.
            if (view == btnCancelar) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }

                if (mViewB != null) {
                    mViewB.setClickable(true);
                }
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

    /**
     * Task is an inner class so it can reach the fragment's views, list and adapter.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {
        public SQLiteDatabase db = null;
        private Context context;
        private String mMensagem = "";
        private ArrayList<Formulario> mResultado = new ArrayList<Formulario>();

        public Task(Context context) {
            this.context = context;

            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            boolean res = false;


            try {
                db = SqliteDataBaseHelper.openDB(context);

                MinhaEquipeFormularioDAOHelper dao = new MinhaEquipeFormularioDAOHelper(db);

                // selectM receives the promoter code, a fixed 0, the form code and the form type
                // code, in that order.
                mResultado.addAll(dao.selectM(arg0[0], 0, arg0[1], arg0[2]));

                if (!mResultado.isEmpty()) {
                    res = true;
                }

            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context, context.getClass(), e, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db);
            }


            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideLoading();

            // The not-found text stays visible when there are no rows or the query threw, since
            // both give false.
            txtNotFound.setVisibility(View.VISIBLE);

            if (result) {
                txtNotFound.setVisibility(View.GONE);
            }


            // The rows are appended on the main thread, and then the adapter is notified so the
            // new items are drawn.
            mLista.addAll(mResultado);
            mRecycle.notifyDataSetChanged();

        }
    }
}
