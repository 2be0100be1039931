/*
 * Shows the SKU rows of one BlackFriday record inside an AlertDialog. onCreateDialog builds the
 * alert, and onCreateView inflates the list layout into it. onActivityCreated reads the
 * "blackfriday" argument, shows its note number as the message and starts Task with its server
 * search code. Task reads the SKUs from SQLite off the UI thread, fills the list, and shows the
 * not-found text when nothing came back. The caller opens the dialog with show(manager, view); the
 * close button makes that view clickable again and dismisses the dialog.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.fragmento;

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
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleDialogBlackFridayListaSku;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFridaySku;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Listens for its own dialog's show event so it can take over the close button.
 */
public class FragmentoDialogBlackFridayListaSku extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private RecycleDialogBlackFridayListaSku mRecycle;
    private ArrayList<BlackFridaySku> mLista;

    private AlertDialog mAlertDialog;
    /**
     * mViewB is the view passed to show; it is made clickable again on close.
     */
    private View mView, mViewB;
    private Button btnCancelar;
    private ProgressWheel loading;
    private TextView txtNotFound;

    //region Controles

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.fechar), null);

        // Placeholder title; onShow replaces it with the Black Friday string.
        builder.setTitle("X");

        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragmento_dialog_info_vendas_lista_sku, container, false);

        // Places the inflated layout inside the alert built in onCreateDialog, which must already
        // have run because mAlertDialog is used here.
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            controles();

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getClass(), ex, true);
        }
    }

    private void controles() throws Exception {

        // The bundle is required. Without it, the RuntimeException is caught and logged in
        // onActivityCreated, and no list is set up.
        if (getArguments() == null)
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));

        BlackFriday mFormulario = (BlackFriday) getArguments().getSerializable("blackfriday");
        loading = (ProgressWheel) mView.findViewById(R.id.loading);
        txtNotFound = (TextView) mView.findViewById(R.id.txtNotFound);

        final RecyclerView rv = (RecyclerView) mView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        mLista = new ArrayList<>();

        mRecycle = new RecycleDialogBlackFridayListaSku(getContext(), mLista);
        rv.setAdapter(mRecycle);

        // A missing record under the "blackfriday" key leaves the list empty and starts no query.
        if (mFormulario != null) {
            mAlertDialog.setMessage(String.format("Numero Nota: %s", mFormulario.getNumeroNota()));
            // The query key is the record's server search code, not the note number shown in the
            // message.
            new Task(getContext()).execute(mFormulario.getCodPesquisaServidorInfoVendas());
        }
    }

    //endregion

    //region Dialog

    public void show(FragmentManager manager, View view) {
        super.show(manager, this.getClass().getSimpleName());
        // The view is stored after show is called and is read only when the close button is
        // clicked.
        mViewB = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button exists only once the dialog is shown. Setting its listener here makes a close
        // click run onClick, which re-enables mViewB before dismissing.
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
        mAlertDialog.setTitle(getResources().getString(R.string.blackfriday));
    }

    //endregion

    //region Loading

    private void showLoading() {

        loading.setVisibility(View.VISIBLE);
        txtNotFound.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    //endregion

    //region Onclick

    @Override
    public void onClick(View v) {
        if (v == btnCancelar) {
            if (mViewB != null) {
                mViewB.setClickable(true);
            }

            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }

    }

    //endregion

    //region Tasks

    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        private String mMensagem = "";
        private ArrayList<BlackFridaySku> mResultado = new ArrayList<>();

        public Task(Context context) {
            this.context = context;
            // Runs on the constructing thread, so the wheel shows before execute starts the
            // background read.
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                SQLiteDatabase db = SqliteDataBaseHelper.openDB(context);
                BlackFridayDAOHelper blackFridayDAOHelper = new BlackFridayDAOHelper(db);

                // Rows are read off the UI thread. mLista is filled and the adapter notified in
                // onPostExecute.
                mResultado.addAll(blackFridayDAOHelper.selectSku(params[0]));

                SqliteDataBaseHelper.closeDB(db);

                // Returns true only when at least one SKU is found. Empty and failed reads both
                // report false, and a failure leaves LogTrace's text in mMensagem.
                if (!mResultado.isEmpty())
                    return true;

            } catch (Exception ex) {
                mMensagem = LogTrace.logCatch(context, getClass(), ex, false);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideLoading();


            // The not-found text shows for both empty and failed reads.
            if (result) {
                txtNotFound.setVisibility(View.GONE);
            } else {

                txtNotFound.setVisibility(View.VISIBLE);
            }


            // Rows are appended and the adapter notified on the UI thread, after the wheel is
            // hidden.
            mLista.addAll(mResultado);
            mRecycle.notifyDataSetChanged();
        }
    }

    //endregion

    //region Interfaces


    public interface RetornoResultadoFragmentDialog {

        void onFinishUserDialog();
    }

    //endregion
}
