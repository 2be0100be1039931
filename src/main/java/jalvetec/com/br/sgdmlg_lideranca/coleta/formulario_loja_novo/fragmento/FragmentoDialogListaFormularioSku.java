/*
 * Shows a dialog that lists SKU form rows for the current survey. The AlertDialog is built in
 * onCreateDialog and receives the inflated layout in onCreateView. onActivityCreated then reads
 * the "formulariosku" argument and the current Pesquisa, wires the RecyclerView to the shared list
 * mLista, and starts Task, which queries SQLite off the UI thread and appends its results in
 * onPostExecute. onShow hands the close button to onClick, which dismisses the dialog and makes
 * the view given to show clickable again.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.fragmento;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import jalvetec.com.br.sgdmlg_lideranca.dao.FormularLojaNovoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogoListaFormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogListaFormularioSku extends DialogFragment
        implements DialogInterface.OnShowListener, View.OnClickListener{

    private View mView;

    private AlertDialog mAlertDialog;
    private Button btnGravar, btnCancelar;
    /**
     * Also used as the fragment tag when show adds this dialog to the FragmentManager.
     */
    private String TAG = "FORMULARIO_SKU";
    private SQLiteDatabase db = null;
    /**
     * The view passed to show; cancelling sets it clickable again, and when it is null there is
     * nothing to re-enable.
     */
    private View mViewB;
    private Pesquisa mPesquisa;
    private FormularioSku mFormularioSku;
    private RecycleDialogoListaFormularioSku mRecycle;
    private ArrayList<FormularioSku> mLista;
    private TextView txtNotFound;
    private ProgressWheel loading;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.fechar), null);
        // onShow replaces this title with R.string.formulario_sku once the dialog is displayed.
        builder.setTitle("X");
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario,
                container, false);

        // Relies on onCreateDialog having already built mAlertDialog, because the fragment creates
        // its dialog before inflating the view; the layout becomes the dialog's content.
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The handler logs any failure from iniciaControles, including the RuntimeException
            // thrown when no arguments were given; finally closes this connection on every path.
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        }catch(Exception e){
            LogTrace.logCatch(getContext(),getClass(),e,true);
        }finally{
            SqliteDataBaseHelper.closeDB(db);
        }
    }


    private void iniciaControles() throws Exception {

        if( getArguments() == null ){
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        // Expects a Serializable FormularioSku under "formulariosku"; its form and SKU codes feed
        // the query in Task.
        mFormularioSku  = (FormularioSku) getArguments().getSerializable("formulariosku");
        mPesquisa       = new Pesquisa().init(getContext());

        // When no Pesquisa is available the list is never set up; the alert's button returns to
        // ActivityListaRoteiro, clearing the activities above it, and finishes the host activity.
        if( mPesquisa == null ){
            Alerta.showErro(getContext(), getResources().getString(R.string.atencao), getResources().getString(R.string.erro_pesquisa), getResources().getString(R.string.voltar_roteiro), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityOptions t = ActivityOptions.makeCustomAnimation(getContext(), R.anim.slide_from_left, R.anim.slide_to_right);
                    Intent intent = new Intent(getActivity(), ActivityListaRoteiro.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent,t.toBundle());
                    getActivity().finish();
                }
            });
            return;
        }

        // loading and txtNotFound must be looked up before Task is constructed, because its
        // constructor calls showLoading, which touches both views.
        loading = (ProgressWheel)mView.findViewById(R.id.loading);

        txtNotFound = (TextView)mView.findViewById(R.id.txtNotFound);

        //-- configura o recycleview
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mLista = new ArrayList<>();
        // The adapter keeps mLista, so new rows reach the screen by adding to this same list and
        // notifying it, not by replacing the list.
        mRecycle = new RecycleDialogoListaFormularioSku(getActivity(), mLista);
        recyclerView.setAdapter(mRecycle);

        //-- carrega recyclerview de forma assicrona
        Task task = new Task(getContext());
        task.execute();

    }

    /**
     * Inner class that reads mPesquisa and mFormularioSku in the background and changes mLista and
     * mRecycle only in onPostExecute, which runs on the UI thread.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private String mMensagem = "";
        private ArrayList<FormularioSku> mCarregados = new ArrayList<>();
        public SQLiteDatabase db    = null;
        private Context context;

        //-- executa processo antes de entrar em background
        public Task(Context context) {
            this.context = context;
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try{
                db = SqliteDataBaseHelper.openDB(context);

                FormularLojaNovoDAOHelper dao = new FormularLojaNovoDAOHelper(db);
                // Rows are collected here and appended to mLista, the list the adapter holds, in onPostExecute.
                mCarregados.addAll(dao.selectMSku(mPesquisa.getId(), mPesquisa.getCodLoja(), mFormularioSku.getCodFormulario(), 4, mFormularioSku.getCodSku()));
                if(!mCarregados.isEmpty()) {
                    return true;
                }
            } catch (Exception e) {
                mMensagem = LogTrace.logCatch(context,getClass(),e,false);
            }finally {
                SqliteDataBaseHelper.closeDB(db);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean retorno) {
            super.onPostExecute(retorno);
            hideLoading();
            // Visible by default and hidden only after a non-empty load, so an empty result and a
            // failed query both show the not-found text.
            txtNotFound.setVisibility(View.VISIBLE);

            if (retorno) {
                txtNotFound.setVisibility(View.GONE);
            }
            // Runs even on failure; mCarregados is then empty and the list stays as it was.
            mLista.addAll(mCarregados);
            mRecycle.notifyDataSetChanged();
        }
    }

    /**
     * Commits with state loss allowed, so the call does not throw once the host has saved its
     * state; an IllegalStateException from the transaction is logged, and mViewB is stored either
     * way.
     */
    public void show(FragmentManager fm, View v) {

        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, TAG);
            ft.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            LogTrace.logCatch(getActivity(),getClass(),e,true);
        }
        this.mViewB = v;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // The button exists only once the dialog is shown. Replacing its listener bypasses the
        // builder's default dismissal, so closing goes through onClick, which also re-enables
        // mViewB.
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);

        mAlertDialog.setTitle(getResources().getString(R.string.formulario_sku));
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

        try{
            db = SqliteDataBaseHelper.openDB( getContext());

            if( v == btnCancelar) {
                if (mViewB != null) {
                    mViewB.setClickable(true);
                }
                mAlertDialog.dismiss();
            }

        }catch(Exception e){
            LogTrace.logCatch(getContext(),this.getClass(),e,true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }
}
