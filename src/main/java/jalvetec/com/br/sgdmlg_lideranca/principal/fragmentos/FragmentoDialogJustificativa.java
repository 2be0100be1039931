/*
 * Shows a modal dialog in which the user picks a justification reason, writes a comment and, for
 * reasons that need one, takes a photo before saving. onCreateDialog builds the AlertDialog and
 * onCreateView inflates the layout into it. onActivityCreated reads the "codedata" and "roteiro"
 * arguments and fills the spinner from the database. onShow points both buttons at onClick. On
 * save, onClick checks the inputs, the GPS fix and the clock settings, then writes a check-in,
 * marks the route for collection and inserts a survey before opening the collection screen. An
 * exception on that path runs falhaInsert, which resets the status and deletes rows keyed by the
 * route's person and store, then logs out.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.fragmentos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.dao.CheckInOutDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.JustificativaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CheckInOut;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.servico.GPSTracker;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Support;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

/**
 * Acts as its own listener for the show event, for clicks on the buttons and the image, and for
 * spinner selection, so every handler reads and writes the same fields.
 */
public class FragmentoDialogJustificativa extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Created in onCreateDialog and then used by onCreateView, onShow and the dismiss calls, so
     * onCreateView relies on onCreateDialog having run first.
     */
    private AlertDialog				mAlertDialog;
    /**
     * Route taken from the "roteiro" argument; its store and person codes key every record written
     * on save and every delete in falhaInsert.
     */
    private Roteiro mRoteiro;
    private Login mLogin;
    private CheckInOut mCheckInOut;
    /**
     * Filled in stages: onActivityResult sets the photo path, and onClick adds the remaining
     * fields just before inserting it.
     */
    private Pesquisa mPesquisa;
    private View					mView;
    private ArrayList<Justificativa> lista;
    private AdapterJustificativa mAdapter;
    private Spinner spnMotivo;
    private EditText txtComentario;
    private Button btnGravar;
    private Button btnCancelar;
    private String tipo;
    private ImageView imgJustificativa;
    /**
     * Shared connection that onActivityCreated and onClick each reopen and close in a finally
     * block, so it is closed between events.
     */
    private SQLiteDatabase db = null;
    /**
     * Path returned by the camera helper in onClick, read back in onActivityResult to check that
     * the picture file exists.
     */
    private String foto = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The negative button also gets a null listener here; its real handling is attached in
        // onShow like the positive one.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(null).setNegativeButton(getResources().getString(R.string.cancelar), null);

        // Setando o OnClickListener como null impedimos que ao clicar o botão
        // ele se feche automaticamente.
        builder.setPositiveButton(getResources().getString(R.string.salvar), null);

        mAlertDialog = builder.create();

        // Configura um listener para capturar eventos do diálogo
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Aqui carregamos o arquivo XML do nosso layout
        mView = inflater.inflate(R.layout.fragmento_dialogo_justificativa, container, false);

        // setamos o layout carregado para o diálogo
        mAlertDialog.setView(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The spinner list is loaded while the connection is open; finally closes it even when
        // iniciaControles throws, and the exception is only logged, so the dialog still appears.
        try{
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        }catch (Exception ex){
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
        }finally {
            SqliteDataBaseHelper.closeDB(db);
        }

    }

    /**
     * Binds the views, then stops early with an error alert when no route was passed, which leaves
     * the spinner without an adapter; otherwise it loads the justification list. A missing
     * arguments bundle throws, and onActivityCreated logs it.
     */
    private void iniciaControles() throws Exception{
        spnMotivo = (Spinner) mView.findViewById(R.id.spnMotivo);
        spnMotivo.setOnItemSelectedListener(this);
        txtComentario = (EditText) mView.findViewById(R.id.coleta_txtComentario);
        imgJustificativa = (ImageView) mView.findViewById(R.id.imgjustificativa);
        imgJustificativa.setOnClickListener(this);
        // Created before any save so that the photo callback has an object to store the path in.
        mPesquisa = new Pesquisa();

        if(getArguments() == null)
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));

        tipo = getArguments().getString("codedata");
        mRoteiro = (Roteiro) getArguments().getSerializable("roteiro");
        mLogin = new Login().init(getContext());

        if(mRoteiro == null){
            Alerta.showErro(getContext(), getResources().getString(R.string.roteiro),
                    getResources().getString(R.string.erro_roteiro),
                    getResources().getString(R.string.voltar_roteiro),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Leaving the alert only dismisses this dialog; nothing is written.
                            mAlertDialog.dismiss();
                        }
                    });
            return;
         }

        // Must run before onActivityCreated closes db, since the helper is built on that
        // connection.
        lista = new JustificativaDAOHelper(db).selectColeta();
        mAdapter = new AdapterJustificativa(getContext(), lista);
        spnMotivo.setAdapter(mAdapter);

    }

    /**
     * The fixed tag means each call uses the same fragment tag.
     */
    public void show(FragmentManager manager) {
        // Usa o nome da classe como tag do fragmento.
        super.show(manager, getClass().getSimpleName());
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // Resolução
        Support.ajustaAlertDialog(mAlertDialog);
        // Salva
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The buttons exist only once the dialog is shown, so they are fetched here, and both
        // route to onClick instead of the dialog's default close.
        btnGravar.setOnClickListener(this);

        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        try {
            // Opened on every click, including photo and cancel clicks; each early return below
            // still goes through finally, which closes it.
            db = SqliteDataBaseHelper.openDB(getContext());
            if (v == btnGravar) {

                if (!Util.validaSpinnerJustificativa(spnMotivo, getContext(), "Tipo Justificativa")
                        || !Util.validaEditText(txtComentario, getContext(), 10)){
                    return;
                }

                // A photo is required only while onItemSelected has made the image visible,
                // meaning the chosen reason has flFoto 1, and onActivityResult has not yet stored
                // a file path.
                if(imgJustificativa.getVisibility() == View.VISIBLE && mPesquisa.getFoto() == null){
                    // Validation failures are only logged here; they do not reach the catch, which
                    // runs falhaInsert and logs out.
                    LogTrace.logCatch(getContext(), this.getClass(), new RuntimeException(getResources().getString(R.string.foto_obrigatoria)), true);
                    return;
                }

                Justificativa _justificativa = (Justificativa)spnMotivo.getSelectedItem();
                Location location = new GPSTracker(getContext()).getLocation();
                // Without a location fix the save stops before any database write.
                if(location == null){
                    LogTrace.logCatch(getContext(), this.getClass(), new RuntimeException(getResources().getString(R.string.erro_latlong_justificativa)), true);
                    return;
                }

                // Both clock checks must pass; otherwise an alert offers to open the date settings
                // and nothing is saved, so the user must press save again afterwards.
                if(!Util.dataHoraAutomaticas(getActivity())){
                    Alerta.showTime(getContext(), getString(R.string.atencao), getString(R.string.data_hora_aumtomaticas),
                            getString(R.string.configurar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            } catch (Exception ex) {
                                LogTrace.logCatch(getContext(), getActivity().getClass(), ex, true);
                            }
                        }
                    });
                    return;
                }

                if(!Util.format24Hours(getActivity())){
                    Alerta.showTime(getContext(), getString(R.string.atencao), getString(R.string.formato_hora),
                            getString(R.string.configurar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                            } catch (Exception ex) {
                                LogTrace.logCatch(getContext(), getActivity().getClass(), ex, true);
                            }
                        }
                    });
                    return;
                }

                // Built only after all checks pass, so a rejected save leaves no partial objects
                // behind.
                mCheckInOut = new CheckInOut();
                mCheckInOut.setCodLoja(mRoteiro.getCodLoja());
                mCheckInOut.setCodPessoa(mRoteiro.getCodPessoa());
                mCheckInOut.setDataCheckinOut(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                mCheckInOut.setLatitude(String.valueOf(location.getLatitude()));
                mCheckInOut.setLongitude(String.valueOf(location.getLongitude()));
                // Type 1 is the same value falhaInsert passes when deleting check-ins, so a
                // rollback targets this kind of record.
                mCheckInOut.setTipoCheckinOut(1);
                mCheckInOut.setNivelBateria(String.valueOf(Util.getBatteryLevel(getContext())));
                mCheckInOut.setFlEnviado(0);

                mPesquisa.setCodLoja(mRoteiro.getCodLoja());
                mPesquisa.setCodPessoa(mRoteiro.getCodPessoa());
                mPesquisa.setCodBU(mLogin.getCodBU());
                // A second timestamp is taken here, so the survey and check-in times can differ
                // slightly.
                mPesquisa.setData(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                mPesquisa.setFlEnviado(0);
                mPesquisa.setCodJustificativa(_justificativa.getCodJustificativa());
                mPesquisa.setDesJustificativa(txtComentario.getText().toString());

                RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(db);
                PesquisaDAOHelper pesquisaDAOHelper = new PesquisaDAOHelper(db);
                CheckInOutDAOHelper checkInOutDAOHelper = new CheckInOutDAOHelper(db);

                // Writes run in this order: check-in, route status 1, survey. If any of them
                // throws, the catch runs falhaInsert, which sets the status back to 0 and deletes
                // the survey and type 1 check-in for this person and store.
                checkInOutDAOHelper.insert(mCheckInOut);

                //Atualiza o status da Tabela Roteiro para usar a tela de Coleta
                roteiroDAOHelper.updateStatusColetaRoteiro(mRoteiro.getCodLoja(), 1);

                // The returned Pesquisa is handed to initPesquisa to open the collection screen.
                Pesquisa pesquisaGravada = pesquisaDAOHelper.insert(mPesquisa);

                // Opens the collection screen; this dialog is not dismissed here.
                new Pesquisa().initPesquisa(getContext(), pesquisaGravada, true,ActivityColeta.class);

            }else if(v == btnCancelar){
                // Cancel logs out through Roteiro before dismissing, without writing any record.
                new Roteiro().logout(getContext(),false, null);
                mAlertDialog.dismiss();
                return;
            }else if(v == imgJustificativa){

                BlackListAppUtil blackListAppUtil = new BlackListAppUtil(getContext());
                // The camera opens only if the blacklist check passes.
                if (!blackListAppUtil.validaBlackLIst())
                    return;

                // Request code 1; the result comes back through onActivityResult, which uses this
                // stored path.
                foto = Util.retornaCameraCelStringJ(this, getContext(), "Foto_Justificativa", 1);

            }
            return;
        } catch (Exception ex) {
            // Any exception from the save, cancel or photo branch ends here, so even a failure
            // outside the inserts triggers the rollback and logout.
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
            falhaInsert();
            return;
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }


    }

    /**
     * Opens its own local connection, separate from the db field that onClick closes in its
     * finally. Then it resets the route's collection status, deletes by person and store, and logs
     * out through Pesquisa.
     */
    private void falhaInsert(){
        SQLiteDatabase db = null;
        try{
            db = SqliteDataBaseHelper.openDB(getContext());
            RoteiroDAOHelper roteiroDAOHelper = new RoteiroDAOHelper(db);
            PesquisaDAOHelper pesquisaDAOHelper = new PesquisaDAOHelper(db);
            CheckInOutDAOHelper checkInOutDAOHelper = new CheckInOutDAOHelper(db);

            roteiroDAOHelper.updateStatusColetaRoteiro(mRoteiro.getCodLoja(), 0);
            pesquisaDAOHelper.delete(mRoteiro.getCodPessoa(), mRoteiro.getCodLoja());
            checkInOutDAOHelper.delete(mRoteiro.getCodPessoa(), mRoteiro.getCodLoja(), 1);
            new Pesquisa().logout(getContext(), false);

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Hides the image first and shows it again only when flFoto is 1, so switching from a photo
     * reason to another one hides it; a photo already stored in mPesquisa is kept.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try{

            Justificativa _justificativa = (Justificativa)adapterView.getItemAtPosition(i);
            imgJustificativa.setVisibility(View.GONE);

            // intValue throws if flFoto is null; the catch logs it and the image stays hidden.
            if(_justificativa.getFlFoto().intValue() == 1)
                imgJustificativa.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
        }
    }

    /**
     * Leaves the image's visibility as the last selection set it.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Runs for any result code and decides only by whether the file at foto exists, so a cancelled
     * capture leaves mPesquisa's photo unset; a null foto makes the File constructor throw, which
     * is caught and logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            File arquivo = new File(foto);
            if(!arquivo.isFile()){
            }else{
                // The path, a zero photo-sent flag and the preview are set together only when the
                // file exists.
                mPesquisa.setFoto(foto);
                mPesquisa.setFlFotoEnviada(0);
                Util.mostraImagem(imgJustificativa, foto);
            }

        }catch (Exception ex) {
            LogTrace.logCatch(getContext(), this.getClass(), ex, true);
        }

    }


    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
