/*
 * Collects two mandatory photos for one BlackFriday record passed in the arguments: a seller photo
 * (type 1) and a promoter photo (type 2). It stores them locally and then offers to send the
 * record. onCreateDialog builds the AlertDialog and onCreateView puts the inflated layout into it.
 * onActivityCreated loads the record and any photos already stored, and onShow takes over both
 * buttons. onClick saves, cancels or starts the camera, and onActivityResult accepts or reverts
 * each captured path. The send task reports back through onRetorno(boolean, String). The photo
 * path fields are shared by all of these, and each path that closes the dialog also makes mViewB
 * clickable again.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.blackfriday.fragmento;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.BlackFridayDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.BlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ColetaBlackFridayFotos;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskEnviarDadosBlackFriday;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBK;

/**
 * The class is its own listener for the buttons, the images and the dialog show event. Its
 * OnCallBackBK methods are the channel through which TaskEnviarDadosBlackFriday returns its
 * result.
 */
public class FragmentoDialogColetaFotoBlackFriday extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, OnCallBackBK {

    private View mView;
    private ImageView imgFotoVendedor;
    private ImageView imgFotoPromotor;
    private Button btnGravar;
    private Button btnCancelar;
    /**
     * Row view from the caller's list, passed in through show(viewB). It stays null if the
     * inherited show is used, which is why every use is null-checked.
     */
    private View mViewB;
    /**
     * List position read from the arguments. It is handed back to the host through
     * OnCallBackBK.onRetorno(int) when the dialog closes by cancel or by a successful send.
     */
    private int posicao;
    private SQLiteDatabase db=null;
    private BlackFriday blackFriday;

    /**
     * An empty string means no photo yet; onClick refuses to save while either of the two paths is
     * empty.
     */
    private String mFotoVendedor = "";
    private String mFotoVendedorTemp = "";
    private String mFotoPromotor = "";
    private String mFotoPromotorTemp = "";

    private AlertDialog mAlertDialog;

    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons get null listeners here. onShow replaces them with this class, so a click
        // no longer closes the dialog by itself and a failed validation can keep it open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(null)
                .setView(mView)
                .setNegativeButton(getResources().getString(R.string.cancelar), null);

        builder.setPositiveButton(getResources().getString(R.string.enviar), null);

        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(this);

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmento_dialog_coleta_blackfriday, container, false);
        // mView is still null when onCreateDialog builds the dialog, so the layout is set on the
        // already created AlertDialog here.
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Any failure, including missing arguments, is logged through LogTrace instead of
            // propagating out of the lifecycle call.
            controles();
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    private void controles() throws Exception {

        // The arguments must carry a Serializable BlackFriday under "blackfriday" and an int under
        // "posicao".
        if (getArguments() == null) {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }

        TextView txtDados = (TextView) mView.findViewById(R.id.dados);
        imgFotoVendedor = (ImageView) mView.findViewById(R.id.img_foto_vendedor);
        imgFotoPromotor = (ImageView) mView.findViewById(R.id.img_foto_promotor);

        imgFotoVendedor.setOnClickListener(this);
        imgFotoPromotor.setOnClickListener(this);

        blackFriday = (BlackFriday) getArguments().getSerializable("blackfriday");
        posicao = getArguments().getInt("posicao");
        // A flEnviado of 1 marks a record that was already sent, so the row is made clickable
        // again and the dialog is dismissed.
        if(blackFriday.getFlEnviado() == 1){
            if (mViewB != null) {
                mViewB.setClickable(true); //habilita click no recycle do fragmento
            }
            dismiss(); //fecha dialog
        }
        if (blackFriday != null) {

            SQLiteDatabase database = SqliteDataBaseHelper.openDB(getContext());
            BlackFridayDAOHelper blackFridayDAOHelper = new BlackFridayDAOHelper(database);

            //seta fotos coletadas se houver
            ArrayList<ColetaBlackFridayFotos> lista = blackFridayDAOHelper.selectFotos(blackFriday.getCodPesquisaServidorInfoVendas());
            // Type 1 rows fill the seller photo and type 2 rows fill the promoter photo; other
            // types are ignored. If a type appears more than once, the last row read wins.
            for (ColetaBlackFridayFotos coletaBlackFridayFotos : lista) {
                switch (coletaBlackFridayFotos.getTipo()){
                    case 1: {
                        // The Temp copy keeps the last saved or captured path. A cancelled camera capture in
                        // onActivityResult falls back to it, and it stays empty when nothing was
                        // saved.
                        mFotoVendedorTemp = mFotoVendedor = coletaBlackFridayFotos.getFoto();
                        Util.mostraImagem(imgFotoVendedor, mFotoVendedor);
                        break;
                    }
                    case 2: {
                        mFotoPromotorTemp = mFotoPromotor = coletaBlackFridayFotos.getFoto();
                        Util.mostraImagem(imgFotoPromotor, mFotoPromotor);
                        break;
                    }
                }
            }

            // The connection is only needed for the photo lookup, so it is closed before the
            // summary text is built.
            SqliteDataBaseHelper.closeDB(database);

            // Builds a small HTML block with each field as a red label followed by its value, one
            // per line, for example "Cod. Pesquisa: 123" on the first line. Html.fromHtml then
            // renders it into the text view.
            StringBuilder sb = new StringBuilder()
                    .append(String.format("<small><font color='red'>Cod. Pesquisa: </font>%s</small>", blackFriday.getCodPesquisaServidorInfoVendas()))
                    .append(String.format("<br/><small><font color='red'>Vendedor: </font>%s</small>", blackFriday.getNomeVendedor()))
                    .append(String.format("<br/><small><font color='red'>Cpf: </font>%s</small>", blackFriday.getCpfVendedor()))
                    .append(String.format("<br/><small><font color='red'>N° Nota: </font>%s</small>", blackFriday.getNumeroNota()))
                    .append(String.format("<br/><small><font color='red'>Data: </font>%s</small>", blackFriday.getDtaNota()));
            txtDados.setText(Html.fromHtml(sb.toString()));
        }
    }

    /**
     * Shows the dialog tagged with the class's simple name and keeps viewB so its clickability can
     * be restored on close.
     */
    public void show(FragmentManager fragmentManager, View viewB){
        super.show(fragmentManager, getClass().getSimpleName());
        mViewB = viewB;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // AlertDialog only returns its buttons once the dialog has been shown, which is why they
        // are wired here and not in onCreateDialog.
        btnGravar = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnGravar.setOnClickListener(this);

        btnCancelar = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        try {

            if (v == btnGravar) {

                // The seller photo is checked first, then the promoter photo. Each failure shows
                // an alert and returns before the database is opened.
                if (mFotoVendedor.length() <= 0) {
                    Alerta.show(getContext(), getResources().getString(R.string.atencao), getResources().getString(R.string.foto_obrigatoria_vendedor));
                    return;
                }

                if (mFotoPromotor.length() <= 0) {
                    Alerta.show(getContext(), getResources().getString(R.string.atencao), getResources().getString(R.string.foto_obrigatoria_promotor));
                    return;
                }

                db = SqliteDataBaseHelper.openDB(getContext());
                BlackFridayDAOHelper blackFridayDAOHelper = new BlackFridayDAOHelper(db);
                // Two rows are built, type 1 for the seller and type 2 for the promoter. Both are
                // keyed by the survey code and flagged 0 for not yet sent.
                ColetaBlackFridayFotos coletaBlackFridayFotosV = new ColetaBlackFridayFotos();
                coletaBlackFridayFotosV.setCodPesquisaServidorInfoVendas(blackFriday.getCodPesquisaServidorInfoVendas());
                coletaBlackFridayFotosV.setTipo(1);
                coletaBlackFridayFotosV.setFoto(mFotoVendedor);
                coletaBlackFridayFotosV.setFlEnviado(0);

                ColetaBlackFridayFotos coletaBlackFridayFotosP = new ColetaBlackFridayFotos();
                coletaBlackFridayFotosP.setCodPesquisaServidorInfoVendas(blackFriday.getCodPesquisaServidorInfoVendas());
                coletaBlackFridayFotosP.setTipo(2);
                coletaBlackFridayFotosP.setFoto(mFotoPromotor);
                coletaBlackFridayFotosP.setFlEnviado(0);

                //deleta fotos se houver
                blackFridayDAOHelper.deletar(blackFriday.getCodPesquisaServidorInfoVendas());

                blackFridayDAOHelper.insert(coletaBlackFridayFotosV);
                blackFridayDAOHelper.insert(coletaBlackFridayFotosP);

                // The same two objects become the record's photo list, and that list travels with
                // blackFriday into the send task.
                ArrayList<ColetaBlackFridayFotos> lista = new ArrayList<>();
                lista.add(coletaBlackFridayFotosV);
                lista.add(coletaBlackFridayFotosP);

                if (blackFriday.getmListaFotos() != null && blackFriday.getmListaFotos().size() > 0) {
                    blackFriday.getmListaFotos().clear();
                }

                blackFriday.setmListaFotos(lista);

                // Asks before sending. Yes starts TaskEnviarDadosBlackFriday with this fragment as
                // callback, so the result arrives in onRetorno(boolean, String). No only closes
                // the prompt, leaving the photos saved locally and this dialog open.
                Alerta.show(getContext(),
                        getContext().getResources().getString(R.string.blackfriday),
                        getContext().getResources().getString(R.string.deseja_enviar_dados_blackfriday),
                        getContext().getResources().getString(R.string.sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TaskEnviarDadosBlackFriday task = new TaskEnviarDadosBlackFriday(FragmentoDialogColetaFotoBlackFriday.this);
                                task.execute(blackFriday);
                            }
                        },
                        getContext().getResources().getString(R.string.nao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // This runs as soon as the prompt is shown and does not wait for the user's
                // answer.
                SqliteDataBaseHelper.closeDB(db);

            } else if (v == btnCancelar) {
                // The host context must implement OnCallBackBK; otherwise the cast throws and the
                // catch below logs it.
                OnCallBackBK onCallBackRota = (OnCallBackBK) getContext();
                onCallBackRota.onRetorno(posicao);
                if (mViewB != null) {
                    mViewB.setClickable(true); //habilita click no recycle do fragmento
                }
                mAlertDialog.dismiss(); //fecha dialog

            } else if (v.getId() == R.id.img_foto_vendedor) {
                // The returned path is stored at once, before the camera comes back, and
                // onActivityResult then keeps it or reverts it to the Temp copy. The 1 here and
                // the 2 below line up with the request codes onActivityResult switches on.
                mFotoVendedor = Util.retornaCameraCelStringFra(this, getContext(), "Foto_BlackFriday_Vendedor", 1);
            } else if (v.getId() == R.id.img_foto_promotor) {
                mFotoPromotor = Util.retornaCameraCelStringFra(this, getContext(), "Foto_BlackFriday_Promotor", 2);
            }

        } catch(Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            //1 = foto do vendedor, 2 = foto do promotor
            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        // RESULT_OK alone is not enough: the path becomes the new fallback and is
                        // displayed only when a regular file exists there.
                        File file = new File(mFotoVendedor);
                        if (file.isFile()) {
                            mFotoVendedorTemp = mFotoVendedor;
                            Util.mostraImagem(imgFotoVendedor, mFotoVendedor);
                        }
                    }

                    // On cancel, the path reverts to the last saved or captured one, so the mandatory check in
                    // onClick sees the previous state instead of an unused path.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        mFotoVendedor = mFotoVendedorTemp;
                    }

                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        File file = new File(mFotoPromotor);
                        if (file.isFile()) {
                            mFotoPromotorTemp = mFotoPromotor;
                            Util.mostraImagem(imgFotoPromotor, mFotoPromotor);
                        }
                    }

                    if (resultCode == Activity.RESULT_CANCELED) {
                        mFotoPromotor = mFotoPromotorTemp;
                    }

                    break;
            }
        } catch(Exception e) {
            LogTrace.logCatch(getActivity(), getClass(), e, true);
        }

    }

    /**
     * This is the send task's result. On success the record is marked as sent, the host is told
     * the position, the row is re-enabled and the dialog closes.
     */
    @Override
    public void onRetorno(boolean sucesso, String msgRetorno) {

        try {

            if(sucesso){
                blackFriday.setFlEnviado(1);
                OnCallBackBK onCallBackRota = (OnCallBackBK) getContext();
                onCallBackRota.onRetorno(posicao);
                if (mViewB != null) {
                    mViewB.setClickable(true); //habilita click no recycle do fragmento
                }
                mAlertDialog.dismiss(); //fecha dialog
            }else{
                // On failure the dialog stays open so the user can try again. The returned message
                // is parsed as HTML and shown as plain text.
                Alerta.show(getContext(),
                        getContext().getResources().getString(R.string.erro),
                        String.valueOf(Html.fromHtml(msgRetorno)));
            }

        } catch (Exception e) {
            LogTrace.logCatch(getActivity(), getClass(), e, true);
        }

    }

    /**
     * The other OnCallBackBK callbacks have no use in this dialog and do nothing.
     */
    @Override
    public void onRetorno(int posicao)
    {}
    @Override
    public void onRetorno(){}
    @Override
    public void onRetornoSinc(boolean sucesso, String msgRetorno) {}
    @Override
    public void onRetorno(String dta, String codLoja, Login login) {}
    @Override
    public void onRetorno(String tipo, String acao, ArrayList<Formulario> lista){}
}
