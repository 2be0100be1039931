/*
 * Lets the user pick a start and end hour for a store and submit it for inclusion in the team. The
 * store arrives in the fragment arguments under "lojaminhaequipe", and its banner, state/city and
 * name are shown. Both spinners list the HORAS_ROTEIRO codes after a SELECIONE placeholder. The
 * positive button checks both spinners, requires the end code to exceed the start code, fills the
 * store with the hours and the logged user's code, and after a yes/no confirmation runs
 * TaskIncluirLoja with this fragment as callback. onRetorno then either notifies the host and
 * closes the dialog or shows the returned message.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterCodeData;
import jalvetec.com.br.sgdmlg_lideranca.dao.CodeDataDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MensagemJson;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskIncluirLoja;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackIncluirLoja;

public class FragmentoDialogMinhaEquipeIncluirLoja extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, OnCallBackIncluirLoja {

    /**
     * Opened and closed inside each method that uses it (onActivityCreated, onClick, onRetorno),
     * never held open between calls.
     */
    private SQLiteDatabase db = null;
    private View mView;
    private String TAG = "MINHA_EQUIPE_INCLUIR_LOJAS";
    private AlertDialog mAlertDialog;

    private Spinner spnHoraIni, spnHoraFim;

    private Button btnEnviar, btnCancelar;

    /**
     * Set by show and made clickable again when the dialog is cancelled or the inclusion succeeds.
     */
    private View viewB;
    /**
     * Read from the arguments, then given the hour codes and superior code in onClick before being
     * sent and handed back to the host.
     */
    private LojasMinhaEquipe mLojaMinhaEquipe;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).
                setIcon(null);
        builder.setNegativeButton(getResources().getString(R.string.cancelar), null);
        // Both buttons get null listeners here; onShow replaces them, so the dialog closes only
        // through onClick or onRetorno and not automatically.
        builder.setPositiveButton(getResources().getString(R.string.incluir_loja), null);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialogo_incluir_lojas, container, false);
        mAlertDialog.setView(mView);
        return mView;
    }

    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog(LojasMinhaEquipe mLojaMinhaEquipe);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // The database must be open before iniciaControles, which reads the hour list from it;
            // finally closes it whether or not that succeeds.
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        }catch (Exception e){
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    private void iniciaControles() throws Exception {
        spnHoraIni = (Spinner) mView.findViewById(R.id.spnhoraini);
        spnHoraFim = (Spinner) mView.findViewById(R.id.spnhorafim);

        CodeDataDAOHelper codeDataDAOHelper = new CodeDataDAOHelper(db);

        ArrayList<CodeData> codeDataLista = new ArrayList<>();
        // The placeholder, with code 0, sits at position 0 of the list both spinners use.
        codeDataLista.add(selecioneCodeData());
        codeDataLista.addAll(codeDataDAOHelper.lista("HORAS_ROTEIRO"));

        AdapterCodeData codeDataAdapterIni, adapterCodeDataFim;
        codeDataAdapterIni = new AdapterCodeData(getContext(), codeDataLista);
        // Separate adapters wrap the same list.
        adapterCodeDataFim = new AdapterCodeData(getContext(), codeDataLista);

        spnHoraIni.setAdapter(codeDataAdapterIni);
        spnHoraFim.setAdapter(adapterCodeDataFim);

        TextView tvNome = (TextView) mView.findViewById(R.id.nome);

        if(getArguments() != null) mLojaMinhaEquipe = (LojasMinhaEquipe) getArguments().getSerializable("lojaminhaequipe");

        if(mLojaMinhaEquipe != null){
            // Html.fromHtml renders the <b> labels and <br> breaks; a null banner, state, city or
            // name throws and is logged by onActivityCreated.
            String ufCidade = "<b>Bandeira: </b>" + mLojaMinhaEquipe.getDesBandeira().toString();
                   ufCidade += "<br><b>Uf/Cidade: </b>" + mLojaMinhaEquipe.getDesUf().toString() + "/" +
                            mLojaMinhaEquipe.getDesCidade().toString() ;

            ufCidade += "<br><b>Loja: </b>" + mLojaMinhaEquipe.getNomeLoja().toString();

            tvNome.setText(Html.fromHtml(ufCidade));
        }

    }

    public void show(FragmentManager fragmentManager, View viewb){
        try{
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, TAG);
            // commitAllowingStateLoss lets the dialog be added after the activity saved its state,
            // without it being restored later.
            ft.commitAllowingStateLoss();
        }catch (IllegalStateException e){
            LogTrace.logCatch(getActivity(), getClass(), e, true);
        }
        this.viewB = viewb;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Buttons exist only once the dialog is shown, so their listeners are attached here.
        btnEnviar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnEnviar.setOnClickListener(this);

        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try{
            // Opened on every click, Cancel included, and closed in finally; the confirmation
            // listeners below run later, after it is closed, and do not use it.
            db = SqliteDataBaseHelper.openDB(getContext());
            if(v == btnEnviar){
                // Both spinner checks must pass before any selection is read.
                if( (Util.validaSpinner(spnHoraIni, getContext(), "Hora Inicio")) && Util.validaSpinner(spnHoraFim, getContext(), "Hora Fim") ) {
                    CodeData codeDataIni = (CodeData) spnHoraIni.getSelectedItem();
                    CodeData codeDataFim = (CodeData) spnHoraFim.getSelectedItem();

                    // Compares codes, not descriptions: start 2 with end 5 passes, while 5 with 5
                    // or 5 with 2 shows the start/end warning.
                    if(codeDataFim.getCodigo() > codeDataIni.getCodigo()){
                        Login login = new Login().init(getContext());
                        LoginDAOHelper loginDAOHelper = new LoginDAOHelper(db);
                        // If Login.init yields null, the login stored in the database is read
                        // instead.
                        login = login == null ? loginDAOHelper.select() : login;

                        mLojaMinhaEquipe.setCodHoraInicio(codeDataIni.getCodigo());
                        mLojaMinhaEquipe.setCodHoraFim(codeDataFim.getCodigo());
                        // The store is changed in place before confirmation, so answering No
                        // leaves these values set on it.
                        mLojaMinhaEquipe.setCodSuperior(login.getCodPessoa());

                        Alerta.showT(getContext(), getContext().getResources().getString(R.string.incluir_loja), getResources().getString(R.string.minha_equipe_enviar_loja), getResources().getString(R.string.sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    TaskIncluirLoja taskIncluirLoja = new TaskIncluirLoja(FragmentoDialogMinhaEquipeIncluirLoja.this, mLojaMinhaEquipe);
                                    // The task reports back through onRetorno on this fragment.
                                    taskIncluirLoja.execute();
                                }catch (Exception e){
                                    LogTrace.logCatch(getContext(), getContext().getClass(), e, true);
                                }
                            }
                        }, getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                }catch (Exception e){
                                    LogTrace.logCatch(getContext(), getContext().getClass(), e, true);
                                }
                            }
                        });
                    } else {
                        Alerta.show(getContext(), getContext().getResources().getString(R.string.atencao), getContext().getResources().getString(R.string.minha_equipe_valida_hora_inicio_fim));
                    }
                }
            } else if(v == btnCancelar){
                // Cancel closes the dialog without notifying the host.
                if( mAlertDialog.isShowing() ) mAlertDialog.dismiss();
                if(viewB != null) viewB.setClickable(true);
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Builds a fresh placeholder entry on each call.
     */
    public CodeData selecioneCodeData(){
        CodeData codeData = new CodeData();
        codeData.setCodigo(0);
        codeData.setDescricao("SELECIONE");
        return codeData;
    }

    @Override
    public void onRetorno(boolean sucesso, MensagemJson mMensagem) {
        try{
            db = SqliteDataBaseHelper.openDB(getContext());
            // The send button is set clickable whatever the outcome.
            btnEnviar.setClickable(true);
            // On success the context is cast to RetornoResultadoFragmentDialog and given the
            // updated store; a host that does not implement it throws ClassCastException, which is
            // logged below, and the rest of this branch is skipped.
            if(sucesso){
                ((RetornoResultadoFragmentDialog)getContext()).onFinishUserDialog(mLojaMinhaEquipe);
                if(viewB != null) viewB.setClickable(true);

                if(mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();
            } else {
                // The message's status becomes the alert title and its description the body.
                Alerta.show(getContext(), mMensagem.getStatus(), mMensagem.getDescricao().toString());
            }

        }catch (Exception e){
            LogTrace.logCatch(getContext(), getContext().getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

	/**
	 * No-argument callback from OnCallBackIncluirLoja; this dialog does nothing with it.
	 */
	@Override
	public void onRetorno() {
	}
}
