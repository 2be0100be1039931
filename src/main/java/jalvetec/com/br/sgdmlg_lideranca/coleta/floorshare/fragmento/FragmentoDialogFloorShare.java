/*
 * Edits the quantity for one floor-share link, passed in the arguments under "vinculoFloorShare",
 * and saves it to SQLite. onCreateDialog builds the AlertDialog. onCreateView puts the inflated
 * layout into it. onActivityCreated loads the survey and the argument, then fills in the field and
 * the title. onShow replaces the button handlers so that saving can validate before closing. The
 * host activity must implement RetornoResultadoFragmentDialog, because onClick casts getActivity()
 * to it after a save.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.fragmento;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFloorShareDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.VinculoFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogFloorShare extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private SQLiteDatabase db = null;

    private EditText edtQuantidade;
    private View mView;
    private AlertDialog mAlertDialog;
    private Pesquisa mPesquisa;
    private Button btnGravar, btnCancelar;
    private VinculoFloorShare mVinculoFloorShare;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);

        // Both buttons start with null listeners. onShow replaces their click handlers, so the
        // dialog closes only when onClick dismisses it.
        mBuilder.setPositiveButton(getResources().getString(R.string.salvar), null);
        // Placeholder title, replaced in iniciaControles by the category and brand of the link.
        mBuilder.setTitle("x");
        mAlertDialog = mBuilder.create();
        mAlertDialog.setOnShowListener(FragmentoDialogFloorShare.this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialog_floor_share, container, false);
        // Runs after onCreateDialog, so mAlertDialog already exists when the layout is attached to
        // it.
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The connection is closed in finally even if initialization throws. Errors are logged
            // here rather than passed on.
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }


    }

    private void iniciaControles() throws Exception {
        mPesquisa = new Pesquisa().init(getContext());

        edtQuantidade = (EditText) mView.findViewById(R.id.qtdShare);

        if (this.getArguments() != null) {
            mVinculoFloorShare = (VinculoFloorShare) this.getArguments().getSerializable("vinculoFloorShare");
        } else {
            // Without arguments there is no link to edit. The exception is caught and logged in
            // onActivityCreated.
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        // When no survey is loaded, an error dialog is shown. Its button returns to the route list
        // and finishes the host activity, and the field and title are left unfilled.
        if (mPesquisa == null) {
            Alerta.showErro(getContext(),
                    getResources().getString(R.string.atencao),
                    getResources().getString(R.string.erro_pesquisa),
                    getResources().getString(R.string.voltar_roteiro),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getContext(), ActivityListaRoteiro.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
            return;
        } else {
            // A negative stored quantity, such as -1, leaves the field empty. Zero or more is
            // shown in the field as the starting value.
            if (mVinculoFloorShare.getColetaFloorShare().getQuantidade() >= 0) {
                edtQuantidade.setText(mVinculoFloorShare.getColetaFloorShare().getQuantidade().toString());
            }
        }

        mAlertDialog.setTitle(mVinculoFloorShare.getDesCategoria() + " - " + mVinculoFloorShare.getDesMarca());
    }

    public void show(FragmentManager fragmentManager) {
        // Uses the class's simple name as the fragment tag.
        super.show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public void onShow(DialogInterface dialog) {
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the handler after the dialog is shown overrides AlertDialog's built-in dismiss
        // on click.
        btnGravar.setOnClickListener(this);

        btnCancelar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            db = SqliteDataBaseHelper.openDB(getContext());

            // Compared by identity with the buttons captured in onShow.
            if (v == btnGravar) {
                // If validation fails, the dialog stays open and nothing is saved.
                if (Util.validaEditText(edtQuantidade, getContext())) {

                    mVinculoFloorShare.getColetaFloorShare().setCodPesquisa(mPesquisa.getId());
                    // Non-numeric text makes parseInt throw. The exception is logged, and the
                    // dialog stays open.
                    mVinculoFloorShare.getColetaFloorShare().setQuantidade(Integer.parseInt(edtQuantidade.getText().toString()));
                    mVinculoFloorShare.setStatusColeta(2);


                    ColetaFloorShareDAOHelper coletaFloorShareDAOHelper = new ColetaFloorShareDAOHelper(db);
                    // Removes the stored record for this link before inserting the new values.
                    coletaFloorShareDAOHelper.delete(mVinculoFloorShare);
                    coletaFloorShareDAOHelper.insert(mVinculoFloorShare);

                    // If the host does not implement the interface, the cast throws after the rows
                    // were already written. The exception is logged, and the dialog stays open.
                    RetornoResultadoFragmentDialog retornoResultadoFragmentDialog = (RetornoResultadoFragmentDialog) getActivity();
                    retornoResultadoFragmentDialog.onFinishUserDialog();

                    mAlertDialog.dismiss();
                }
            } else if (v == btnCancelar) {
                mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }


    /**
     * Callback the host activity implements so it can refresh its list after a successful save.
     */
    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }
}
