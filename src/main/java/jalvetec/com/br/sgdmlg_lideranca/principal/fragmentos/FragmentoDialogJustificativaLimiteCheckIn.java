/*
 * Shows a dialog in which the user justifies a check-in or check-out outside the allowed time
 * interval, and stores that record locally. onCreateDialog builds the AlertDialog, onCreateView
 * puts the inflated layout into it, and onActivityCreated reads the bundle arguments and fills the
 * message, the title and the reason spinner from the database. onShow replaces the button handlers
 * so that onClick decides when the dialog closes. On save, onClick checks the input, the GPS
 * location and the device time settings, then inserts a CheckInOut row. For type 1 it also inserts
 * a Pesquisa row and sets the route status. Any exception there calls falhaInsert, which deletes
 * what was written.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.fragmentos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterJustificativa;
import jalvetec.com.br.sgdmlg_lideranca.dao.CheckInOutDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.JustificativaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.PesquisaDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CheckInOut;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.servico.GPSTracker;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskCheckinOnline;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.BlackListAppUtil;
import jalvetec.com.br.sgdmlg_lideranca.util.CompareRangeData;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogJustificativaLimiteCheckIn extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Each entry point opens this connection and closes it in its own finally block, so it is
     * never held between callbacks.
     */
    private SQLiteDatabase db = null;
    private Button btnGravar, btnCancelar;
    private Roteiro mRoteiro;
    private CheckInOut mCheckInOut;
    private Login mLogin;
    private View mView;
    private Pesquisa mPesquisa;
    private TextView txtInfo;
    private AlertDialog mAlertDialog;
    private Spinner spnMotivo;
    private EditText txtComentario;
    private ArrayList<Justificativa> lista;
    private AdapterJustificativa mAdapter;
    /**
     * mTipo 1 is treated as check-in in the title, the confirmation text and the Pesquisa branch;
     * any other value is treated as check-out.
     */
    private Integer diferencaRange, mTipo;
    /**
     * timeDefault and diferencaRange together make the interval shown in the message; both fall
     * back to empty or 0 when an argument is absent.
     */
    private String timeDefault, codeData;


    /**
     * The "x" title is overwritten in iniciaControles once mTipo is read. The buttons get null
     * listeners here because their real handlers are attached in onShow.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setTitle("x").setNegativeButton(getResources().getString(R.string.cancelar), null);
        builder.setPositiveButton(getResources().getString(R.string.salvar), null);
        mAlertDialog = builder.create();
        // The buttons exist only after the dialog is shown, so onShow is the earliest point at
        // which they can be fetched.
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }


    /**
     * The dialog is created before the view is inflated, so mAlertDialog is already set when
     * setView is called here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialogo_justificativa_limite_checkin, container, false);
        mAlertDialog.setView(mView);
        return mView;
    }

    /**
     * The database is open only while iniciaControles runs. The finally block closes it even when
     * an exception has been logged.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Reads the arguments "roteiro", "codedata", "tipo", "timedefault" and "diferencarange", then
     * binds the views. With no Roteiro it shows an error and returns early, so the spinner and
     * texts stay unset.
     */
    private void iniciaControles() throws Exception {
        mRoteiro = (Roteiro) (getArguments().getSerializable("roteiro"));
        mLogin = new Login().init(getContext());
        if (mRoteiro == null) {
            Alerta.showErro(getContext(), getResources().getString(R.string.roteiro),
                    getResources().getString(R.string.erro_roteiro), getResources().getString(R.string.voltar_roteiro),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                Intent mIntent = new Intent(getContext(), ActivityListaRoteiro.class);
                                // CLEAR_TOP brings back the route list instead of stacking a new
                                // copy, and finishing the host activity removes the screen with
                                // the missing route.
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                                getActivity().finish();
                            } catch (Exception ex) {
                                LogTrace.logCatch(getContext(), this.getClass(), ex, true);
                            }
                        }
                    });
            return;
        }

        txtInfo = (TextView) mView.findViewById(R.id.txtinfo);
        spnMotivo = (Spinner) mView.findViewById(R.id.spnMotivo);
        txtComentario = (EditText) mView.findViewById(R.id.coleta_txtComentario);
        mPesquisa = new Pesquisa();
        if (getArguments() == null) throw new RuntimeException(
                getResources().getString(R.string.erro_bundle));
        codeData = getArguments().getString("codedata", "");
        mTipo = getArguments().getInt("tipo", 0);
        timeDefault = getArguments().getString("timedefault", "");
        diferencaRange = getArguments().getInt("diferencarange", 0);

        // The "_INTERVALO" placeholder in the string resource is replaced with the range that
        // CompareRangeData computes from the default time and the difference.
        String msg = getResources().getString(R.string.txt_lbl_justificativa_limite_checkin).replace(
                "_INTERVALO",
                CompareRangeData.getRangeHourBetween(timeDefault, diferencaRange)
        );
        txtInfo.setText(msg);

        // The spinner lists only the Justificativa rows returned by selectAtraso, so an empty
        // result leaves nothing to select and the spinner validation in onClick decides.
        lista = new JustificativaDAOHelper(db).selectAtraso();
        mAdapter = new AdapterJustificativa(getContext(), lista);
        spnMotivo.setAdapter(mAdapter);

        // The "_CHECK" placeholder becomes "CHECKIN" when mTipo is 1, and "CHECKOUT" otherwise.
        mAlertDialog.setTitle(getResources().getString(
                R.string.txt_title_justificativa_limite_checkin).replace(
                "_CHECK", mTipo == 1 ? "CHECKIN" : "CHECKOUT"));
    }

    /**
     * Uses the class's simple name as the fragment tag, so callers need only pass a
     * FragmentManager.
     */
    public void show(FragmentManager mFragmentManager) {
        super.show(mFragmentManager, this.getClass().getSimpleName());
    }

    /**
     * Setting a View.OnClickListener on the fetched buttons replaces AlertDialog's default
     * handler, which would dismiss the dialog. Failed validation therefore keeps the dialog open.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnGravar.setOnClickListener(this);
        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    /**
     * Handles both dialog buttons on a connection opened per click. Any exception in the save path
     * is logged, then falhaInsert deletes the partial writes, and finally closes this connection.
     */
    @Override
    public void onClick(View v) {
        try {
            db = SqliteDataBaseHelper.openDB(getContext());
            if (v == btnGravar) {
                BlackListAppUtil mBlackListAppUtil = new BlackListAppUtil(getContext());
                // The checks short-circuit in order: blacklist, selected reason, then comment. If
                // any returns false, nothing is written and the dialog stays open.
                if (mBlackListAppUtil.validaBlackLIst() &&
                        Util.validaSpinnerJustificativa(spnMotivo, getContext(),
                                "Tipo Justificativa") &&
                        Util.validaEditText(txtComentario, getContext(), 0)) {
                    Justificativa justificativa = (Justificativa) spnMotivo.getSelectedItem();
                    Location location = new GPSTracker(getContext()).getLocation();
                    // A missing location is logged and nothing is stored, so there is nothing to undo.
                    if (location == null) {
                        LogTrace.logCatch(getContext(), getClass(), new RuntimeException(
                                getResources().getString(R.string.erro_latlong_justificativa)), true);
                        return;
                    }

                    // The time-settings checks run before anything is built. If automatic
                    // date/time is off, or the 24-hour format is not set, only an alert with a
                    // shortcut to the date settings is shown and nothing is stored.
                    if (!Util.dataHoraAutomaticas(
                            getActivity())) {
                        Alerta.showTime(getContext(), getString(R.string.atencao),
                                getString(R.string.data_hora_aumtomaticas),
                                getString(R.string.configurar),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            startActivity(new Intent(
                                                    Settings.ACTION_DATE_SETTINGS));
                                        } catch (Exception e) {
                                            LogTrace.logCatch(getContext(), getActivity().getClass(),
                                                    e, true);
                                        }
                                    }
                                });
                    } else if (!Util.format24Hours(getActivity())) {
                        Alerta.showTime(getContext(), getString(R.string.atencao),
                                getString(R.string.formato_hora),
                                getString(R.string.configurar),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            startActivity(new Intent(
                                                    Settings.ACTION_DATE_SETTINGS));
                                        } catch (Exception ex) {
                                            LogTrace.logCatch(getContext(), getActivity().getClass(),
                                                    ex, true);
                                        }
                                    }
                                });
                    } else {
                        // The record takes the store and person from the Roteiro, the reason code
                        // from the spinner and the free text from the comment. flEnviado 0 marks
                        // the row as not yet sent.
                        mCheckInOut = new CheckInOut();
                        mCheckInOut.setCodLoja(mRoteiro.getCodLoja());
                        mCheckInOut.setCodPessoa(mRoteiro.getCodPessoa());
                        // The timestamp includes milliseconds, for example "2020-01-02
                        // 13:04:05.678".
                        mCheckInOut.setDataCheckinOut(Util.retornaDataFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS"));
                        mCheckInOut.setLatitude(String.valueOf(location.getLatitude()));
                        mCheckInOut.setLongitude(String.valueOf(location.getLongitude()));
                        mCheckInOut.setTipoCheckinOut(mTipo);
                        mCheckInOut.setNivelBateria(String.valueOf(Util.getBatteryLevel(getContext())));
                        mCheckInOut.setCodJustificativa(justificativa.getCodJustificativa());
                        mCheckInOut.setDesJustificativa(txtComentario.getText().toString());
                        mCheckInOut.setFlEnviado(0);
                        RoteiroDAOHelper roteiroHelper = new RoteiroDAOHelper(db);
                        PesquisaDAOHelper pesquisaHelper = new PesquisaDAOHelper(db);
                        CheckInOutDAOHelper checkInOutHelper = new CheckInOutDAOHelper(db);
                        // The CheckInOut insert comes first. If the Pesquisa insert, initPesquisa
                        // or the route update then throws, the catch in onClick calls falhaInsert
                        // to delete this row again.
                        checkInOutHelper.insert(mCheckInOut);
                        // Only a check-in (mTipo 1) creates a Pesquisa with codJustificativa 0 and
                        // sets the route's collection status to 1. A check-out stores only the
                        // CheckInOut row.
                        if (mTipo == 1) {
                            mPesquisa = new Pesquisa();
                            mPesquisa.setCodLoja(mRoteiro.getCodLoja());
                            mPesquisa.setCodPessoa(mRoteiro.getCodPessoa());
                            mPesquisa.setCodBU(mLogin.getCodBU());
                            mPesquisa.setData(Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                            mPesquisa.setFlEnviado(0);
                            mPesquisa.setCodJustificativa(0);
                            // The Pesquisa returned by the insert is what initPesquisa works on.
                            Pesquisa idPesquisa = pesquisaHelper.insert(mPesquisa);
                            new Pesquisa().initPesquisa(getContext(), idPesquisa, false, null);
                            // Status 1 is set after the Pesquisa exists. falhaInsert sets the
                            // status back to 0 when a later step fails.
                            roteiroHelper.updateStatusColetaRoteiro(mRoteiro.getCodLoja(), 1);
                        }
                        // The confirmation text has "_CHECK" and "_LOJA" replaced with the check
                        // type and the store name. The fragment's own dialog is not dismissed
                        // here.
                        Alerta.show(getContext(), getResources().getString(R.string.atencao),
                                getResources().getString(R.string.confirma_checkin).replace(
                                        "_CHECK", mTipo == 1 ? "CHECKIN" : "CHECKOUT").replace(
                                        "_LOJA", mRoteiro.getNomeLoja().toString()), getResources().getString(
                                        R.string.sim),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // This runs when the user picks yes, after onClick's
                                            // finally block has already closed db, so it uses no
                                            // database connection from this fragment.
                                            new TaskCheckinOnline(getContext(), mTipo,
                                                    getResources().getString(R.string.enviando_checkinout)
                                            ).execute();
                                        } catch (Exception e) {
                                            LogTrace.logCatch(getContext(), this.getClass(), e,
                                                    true);
                                        }
                                    }
                                }, getResources().getString(R.string.nao),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismisses only the confirmation alert passed in as
                                        // dialog. The stored row stays unsent (flEnviado 0).
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            } else if (v == btnCancelar) {
                // Cancel calls Roteiro.logout with false and null, then dismisses the dialog
                // explicitly, because the replaced button handler no longer does it.
                new Roteiro().logout(getContext(), false, null);
                mAlertDialog.dismiss();
            }
        } catch (Exception ex) {
            LogTrace.logCatch(getContext(), getClass(), ex, true);
            falhaInsert();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Undoes a failed save by setting the route status to 0 and deleting Pesquisa rows by person
     * and store, and CheckInOut rows by person, store and mTipo. Matching is by these keys, not by
     * the id of the row just inserted, so every matching row is removed. It then calls
     * Pesquisa.logout.
     */
    private void falhaInsert() {
        SQLiteDatabase db = null;
        try {
            // This opens its own local connection, leaving onClick's connection for its finally
            // block to close.
            db = SqliteDataBaseHelper.openDB(getContext());
            RoteiroDAOHelper roteiroHelper = new RoteiroDAOHelper(db);
            PesquisaDAOHelper pesquisaHelper = new PesquisaDAOHelper(db);
            CheckInOutDAOHelper checkInOutHelper = new CheckInOutDAOHelper(db);
            roteiroHelper.updateStatusColetaRoteiro(mRoteiro.getCodLoja(), 0);
            pesquisaHelper.delete(mRoteiro.getCodPessoa(), mRoteiro.getCodLoja());
            checkInOutHelper.delete(mRoteiro.getCodPessoa(), mRoteiro.getCodLoja(), mTipo);
            new Pesquisa().logout(getContext(), false);
        } catch (Exception ex) {
            // Errors here are only logged, so a failed cleanup can leave some of the earlier
            // writes in place.
            LogTrace.logCatch(getContext(), getClass(), ex, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }
}
