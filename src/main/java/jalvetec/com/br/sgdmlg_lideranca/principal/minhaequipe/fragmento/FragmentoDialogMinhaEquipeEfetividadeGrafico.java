/*
 * Shows a full-screen landscape dialog with a combined chart of retroactive effectiveness data for
 * the current team's promoter. onActivityCreated reads the promoter code and starts the inner
 * Task. The Task clears the chart container, queries the local SQLite database off the main thread
 * and, when rows come back, builds the chart and adds it to the container. The caller opens the
 * dialog through show and passes a view that is made clickable again when Close is pressed. That
 * click also dismisses the dialog and notifies the host activity through
 * RetornoResultadoFragmentDialog.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.EfetividadeRetroativoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.graficos.GraficoCombinado;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.EfetividadeRetroativaGrafico;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogMinhaEquipeEfetividadeGrafico extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private String TAG = "MINHA_EQUIPE_EFETIVIDADE_GRAFICO";

    private SQLiteDatabase db = null;

    private AlertDialog mAlertDialog;
    private View mView;

    /**
     * Chart holder from the inflated layout; the Task empties it before loading and appends the
     * chart after.
     */
    private LinearLayout mContainer; private ProgressWheel loading;

    private Button btnCancelar;

    private View mViewB;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.
                Builder(getActivity(), R.style.MyAlertDialogStyleDialog_2).setIcon(null);
        // The null listener is replaced in onShow, so closing goes through onClick instead of
        // AlertDialog's default auto-dismiss.
        builder.setNeutralButton(getResources().getString(R.string.fechar), null);

        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies to the whole host activity, not only the dialog, and runs on every start.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Done in onStart because the dialog window exists only after creation; MATCH_PARENT
            // on both axes makes it fill the screen.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_minha_equipe_efetividade_grafico, container, false);
        // The fragment's layout becomes the AlertDialog's content, since onCreateDialog built the
        // dialog without a view.
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            iniciaControles();
        }catch (Exception e){
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    private void iniciaControles() throws Exception {
        mContainer = (LinearLayout) mView.findViewById(R.id.mcontainer);

        MinhaEquipe equipe = new MinhaEquipe().init(getContext());

        // The team's promoter code is the Task's single parameter, read back as params[0].
        new FragmentoDialogMinhaEquipeEfetividadeGrafico.Task(getContext()).execute(equipe.getCodPromotor());
    }

    public void show(FragmentManager fragmentManager, View pViewImprimir){
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, TAG);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of it not being restored.
            ft.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            LogTrace.logCatch(getActivity(), getClass(), e, true);
        }
        // The committed transaction runs later on the main thread, so this field is set before
        // onShow or onClick can run.
        mViewB = pViewImprimir;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button exists only once the dialog is shown, which is why its listener is wired here
        // rather than in onCreateDialog.
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try{
            if(v == this.btnCancelar){
                if(mViewB != null) mViewB.setClickable(true);
                // After dismissing, the activity is cast to RetornoResultadoFragmentDialog and
                // notified; an activity that does not implement it throws ClassCastException,
                // which the catch below logs.
                if(mAlertDialog != null) mAlertDialog.dismiss();
                ((RetornoResultadoFragmentDialog)getActivity()).onFinishUserDialog();
            }
        }catch (Exception e){
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }

    /**
     * Inner, non-static task, so it reaches the fragment's mContainer directly; its result is true
     * only when the query returned at least one row.
     */
    public class Task extends AsyncTask<Integer, Void, Boolean> {
        private Context context;
        private String mMensagem = "Erro ao atualizar o grafico";
        ArrayList<EfetividadeRetroativaGrafico> mGrafico;

        public Task(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first keeps a rerun from stacking a second chart beside the old one.
            if(mContainer != null) mContainer.removeAllViews();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            SQLiteDatabase database = null;
            try {
                database = SqliteDataBaseHelper.openDB(context);

                EfetividadeRetroativoDAOHelper efetividadeRetroativoDAOHelper =  new EfetividadeRetroativoDAOHelper(database);
                // Runs on a background thread; the list stays in mGrafico for onPostExecute.
                mGrafico = efetividadeRetroativoDAOHelper.selectGraficoEfetividade(params[0]);

                if(!mGrafico.isEmpty()){
                    return true;
                }
            } catch (Exception e) {
                // If the query throws, the logged error text replaces the default message and the
                // task returns false.
                mMensagem =  LogTrace.logCatch(context, getClass(), e, false);
            } finally {
                // Runs on every path, whether success, empty or error, so the database is closed
                // before onPostExecute.
                SqliteDataBaseHelper.closeDB(database);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                // On false, from an empty result or an error, the container stays empty because
                // onPreExecute cleared it.
                if(result) {
                    GraficoCombinado graficoCombinado = new GraficoCombinado();
                    CombinedChart mChart = graficoCombinado.addData(context, mGrafico);
                    mContainer.addView(mChart);
                }
            }catch (Exception e){
                LogTrace.logCatch(context, getClass(), e, true);
            }
        }
    }
}
