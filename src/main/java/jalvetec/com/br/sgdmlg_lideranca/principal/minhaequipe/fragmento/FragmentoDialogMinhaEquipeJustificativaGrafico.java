/*
 * Shows a full-screen dialog with a pie chart of justification data for the promoter that
 * MinhaEquipe.init returns, titled with that promoter's name. Once the activity is created, the
 * inner Task reads the chart rows from local SQLite on a background thread through
 * EfetividadeRetroativoDAOHelper.selectGrafico, using the promoter code. Task then builds a
 * PieChart with GraficoPier on the UI thread and adds it to the container. A progress wheel is
 * shown while the query runs. The single Close button dismisses the dialog and re-enables the view
 * passed to show.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.graficos.GraficoPier;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.GraficoMEJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogMinhaEquipeJustificativaGrafico extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private SQLiteDatabase db = null;
    private String TAG = "MINHA_EQUIPE_JUST_GRAFICO";
    private AlertDialog mAlertDialog;
    private View mViewB;
    private View mView;
    private ProgressWheel loading;
    private RelativeLayout mContainer;

    private Button btnCancelar;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only a neutral Close button is created, with a null listener here; its real handler is
        // attached in onShow.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyleDialog_2)
                .setIcon(null)
                .setNeutralButton(getResources().getString(R.string.fechar), null);

        mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_minha_equipe_justificativa_grafico, container, false);
        // The support DialogFragment calls onCreateDialog first, so mAlertDialog exists when the
        // layout is set as its content.
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // The window is resized in onStart because by then the dialog has been shown and its
            // window set up, which lets it fill the screen.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            iniciaControles();
        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getClass(), ex, true);
        }
    }

    private void iniciaControles() throws Exception {
        loading = (ProgressWheel) mView.findViewById(R.id.loading);
        mContainer = (RelativeLayout) mView.findViewById(R.id.mcontainer);

        MinhaEquipe minhaEquipe = new MinhaEquipe().init(getContext());
        if (minhaEquipe != null) {
            // The same MinhaEquipe instance supplies the title here and the promoter code that
            // becomes params[0] in Task.
            mAlertDialog.setTitle(minhaEquipe.getNomePromotor().toString());
        }


        Task task = new Task(getContext());
        task.execute(minhaEquipe.getCodPromotor());

    }

    public void show(FragmentManager fm, View view) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, TAG);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            LogTrace.logCatch(getActivity(), getClass(), ex, true);
        }

        // The view passed to show, which the Close button makes clickable again.
        this.mViewB = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The neutral button exists only after the dialog is shown, so it is looked up and wired
        // here.
        btnCancelar = (Button) mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        try {
            if (view == btnCancelar) {

                if (mViewB != null)
                    mViewB.setClickable(true);

                if(mAlertDialog != null)
                    mAlertDialog.dismiss();
            }

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getClass(), ex, true);
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    private View retornaTabela(Context context, ArrayList<GraficoMEJustificativa> mGrafico) throws Exception {
        View view = new View(context);

        if (mGrafico == null)
            return view;
        if (mGrafico.size() <= 0)
            return view;



        return view;
    }


    /**
     * An inner class, so it can reach the enclosing fragment's loading wheel and container from
     * its UI-thread callbacks.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {

        private Context context;
        /**
         * When the query throws, this is replaced by the text that LogTrace.logCatch returns.
         */
        private String mMensagem = "Erro ao atualizar o grafico";
        ArrayList<GraficoMEJustificativa> mGrafico;

        public Task(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();

            // Clearing the container first keeps a second run from stacking a new chart on top of
            // the old one.
            if (mContainer != null) {
                mContainer.removeAllViews();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            SQLiteDatabase db1 = null;
            try {

                // The background thread opens its own connection, db1, and the finally block
                // closes it on success or failure.
                db1 = SqliteDataBaseHelper.openDB(context);
                EfetividadeRetroativoDAOHelper helper = new EfetividadeRetroativoDAOHelper(db1);
                mGrafico = helper.selectGrafico(params[0]);

                // A null result returns false and nothing is drawn, while an empty list still
                // returns true and reaches GraficoPier.
                if (mGrafico != null)
                    return true;
            } catch (Exception ex) {
                mMensagem = LogTrace.logCatch(context, context.getClass(), ex, false);
            } finally {
                SqliteDataBaseHelper.closeDB(db1);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress wheel is hidden before the result is checked, so it also disappears
            // after a failure.
            hideLoading();

            try {
                if (result) {

                    GraficoPier graficoPier = new GraficoPier(context);

                    PieChart pieChart = graficoPier.addData(mGrafico);

                    mContainer.addView(pieChart);
                }
            } catch (Exception ex) {
                LogTrace.logCatch(context, context.getClass(), ex, true);
            }


        }
    }

}
