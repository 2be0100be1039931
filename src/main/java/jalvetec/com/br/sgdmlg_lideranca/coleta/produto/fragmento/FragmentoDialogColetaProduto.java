/*
 * Dialog for recording one product's collection entry: whether the SKU is present and, depending
 * on the product's link flags, its price, facings, stock and sales, saved to SQLite. The dialog is
 * built in onCreateDialog, gets its layout in onCreateView, and is filled in onActivityCreated
 * from the "produto" argument and the current Pesquisa. onShow takes over the two buttons; Save
 * validates, may ask to confirm an out-of-range price, and then calls gravarOsDados, which writes
 * the record and notifies the host activity. The visibility of the four input sections is shared
 * state: the switch sets it, and the save step reads it to decide which values to store.
 */
package jalvetec.com.br.sgdmlg_lideranca.coleta.produto.fragmento;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaProdutoDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Produto;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.TextWatcherFormater;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class FragmentoDialogColetaProduto extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Connection opened and closed separately by onActivityCreated and gravarOsDados; it is not
     * held open between them.
     */
    private SQLiteDatabase db = null;
    /**
     * mViewB is the caller's view, made clickable again when the dialog closes through Save or
     * Cancel.
     */
    private View mView, mViewB;
    private AlertDialog mAlertDialog;
    private Button btnGravar, btnCancelar;
    private Produto mProduto;
    private Pesquisa mPesquisa;
    private Switch sPresente;
    private LinearLayout lnPreco, lnFrentes, lnEstoque, lnVendas;
    private EditText edtPreco, edtFrentes, edtEstoque, edtVendas;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder =
                new AlertDialog.Builder(getContext())
                        .setIcon(null)
                        .setView(mView)
                        .setNegativeButton(getResources().getString(R.string.cancelar), null);
        mBuilder.setPositiveButton(getResources().getString(R.string.salvar), null);
        // Placeholder title, replaced by iniciaControles with "Sku: " plus the product's SKU
        // description.
        mBuilder.setTitle("x");
        mAlertDialog = mBuilder.create();
        mAlertDialog.setOnShowListener(this);
        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here and attached to the dialog that onCreateDialog already
        // built, so mAlertDialog must exist before this runs.
        mView = inflater.inflate(R.layout.fragmento_dialog_coleta_produto, container, false);
        mAlertDialog.setView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // The connection is closed in finally whether setup succeeds or throws; errors,
            // including a missing arguments bundle, are logged rather than rethrown.
            db = SqliteDataBaseHelper.openDB(getContext());
            iniciaControles();
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Every section starts GONE and is shown again below only when its conditions hold, so a
     * product left unmarked shows only the presence switch.
     */
    private void iniciaControles() throws Exception {
        lnPreco = mView.findViewById(R.id.lnpreco);
        lnPreco.setVisibility(View.GONE);
        lnFrentes = mView.findViewById(R.id.lnfrentes);
        lnFrentes.setVisibility(View.GONE);
        lnEstoque = mView.findViewById(R.id.lnestoque);
        lnEstoque.setVisibility(View.GONE);
        lnVendas = mView.findViewById(R.id.lnvendas);
        lnVendas.setVisibility(View.GONE);
        sPresente = mView.findViewById(R.id.spresente);
        sPresente.setOnCheckedChangeListener(this);
        edtPreco = mView.findViewById(R.id.edtpreco);
        edtPreco.addTextChangedListener(new TextWatcherFormater(getContext(), edtPreco));
        // The 12-character cap counts the formatting characters as well as the digits.
        edtPreco.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        edtFrentes = mView.findViewById(R.id.edtfrentes);
        edtEstoque = mView.findViewById(R.id.edtestoque);
        edtVendas = mView.findViewById(R.id.edtvendas);
        // The product comes only from the arguments bundle under "produto", so the dialog cannot
        // be set up without it.
        if(getArguments()==null)
        {
            throw new RuntimeException(getResources().getString(R.string.erro_bundle));
        }
        mProduto = (Produto) getArguments().getSerializable("produto");
        mPesquisa = new Pesquisa().init(getContext());
        // Without a current Pesquisa the fields are not filled. The alert's button reopens
        // ActivityListaRoteiro, with CLEAR_TOP removing the activities above it, and finishes the
        // current activity.
        if(mPesquisa==null)
        {
            Alerta.showErro(
                    getContext(),
                    getResources().getString(R.string.roteiro),
                    getResources().getString(R.string.erro_roteiro),
                    getResources().getString(R.string.voltar_roteiro),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                Intent mIntent = new Intent(getContext(), ActivityListaRoteiro.class);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mIntent);
                                getActivity().finish();
                            }
                            catch (Exception e)
                            {
                                LogTrace.logCatch(getContext(), getClass(), e, true);
                            }
                        }
                    }
            );
            return;
        }
        // A section is visible only when FlPresente is 1 and the matching VinculoProduto flag is
        // 1; stock and sales also need FlConcorrente to be 0. For example, FlPresente=1,
        // FlPreco=1, FlEstoque=1 and FlConcorrente=1 show price but hide stock. A field is filled
        // only when the product is present and the value is non-null; otherwise it is left empty.
        sPresente.setChecked(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1);
        lnPreco.setVisibility(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getVinculoProduto().getFlPreco() != null && mProduto.getVinculoProduto().getFlPreco() == 1 ? View.VISIBLE : View.GONE);
        edtPreco.setText(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getColetaProduto().getPreco()!=null ? mProduto.getColetaProduto().getPreco().toString() : "");
        lnFrentes.setVisibility(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getVinculoProduto().getFlFrentes() != null && mProduto.getVinculoProduto().getFlFrentes() == 1 ? View.VISIBLE : View.GONE);
        edtFrentes.setText(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getColetaProduto().getFrentes()!=null ? mProduto.getColetaProduto().getFrentes().toString() : "");
        lnEstoque.setVisibility(mProduto.getFlConcorrente() == 0 && mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getVinculoProduto().getFlEstoque() != null && mProduto.getVinculoProduto().getFlEstoque() == 1 ? View.VISIBLE : View.GONE);
        edtEstoque.setText(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getColetaProduto().getEstoque()!=null ? mProduto.getColetaProduto().getEstoque().toString() : "");
        lnVendas.setVisibility(mProduto.getFlConcorrente() == 0 && mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getVinculoProduto().getFlVendas() != null && mProduto.getVinculoProduto().getFlVendas() == 1 ? View.VISIBLE : View.GONE);
        edtVendas.setText(mProduto.getColetaProduto().getFlPresente() != null && mProduto.getColetaProduto().getFlPresente() == 1 && mProduto.getColetaProduto().getVendas()!=null ? mProduto.getColetaProduto().getVendas().toString() : "");
        mAlertDialog.setTitle("Sku: "+mProduto.getDesSku());
    }

    /**
     * Use this overload. The plain show leaves mViewB null, and the view is then not made
     * clickable again when the dialog closes.
     */
    public void show(FragmentManager supportFragment, View viewB)
    {
        super.show(supportFragment, getClass().getSimpleName());
        mViewB = viewB;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Replacing the listeners on the dialog's own buttons stops the automatic dismiss, so the
        // dialog stays open when validation fails. It closes only through the explicit dismiss
        // calls.
        btnGravar = ((AlertDialog) mAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        btnGravar.setOnClickListener(this);
        btnCancelar = ((AlertDialog) mAlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try
        {
            // The four edit texts are all checked, including the hidden ones, and saving goes
            // ahead only if every check passes.
            if(v == btnGravar) {
                if(Util.validaEditText(edtPreco, getContext()) && Util.validaEditText(edtFrentes, getContext()) && Util.validaEditText(edtEstoque, getContext()) && Util.validaEditText(edtVendas, getContext()))
                {
                    // An empty price counts as 0.0. Brazilian format is parsed by dropping "R$",
                    // the no-break space the pt-BR currency format puts after it and thousands
                    // dots, and turning the comma into a point: "R$ 1.234,56" gives 1234.56.
                    Double preco = edtPreco.getText().toString().length() <= 0 ? 0.0 : Double.parseDouble(String.valueOf(edtPreco.getText().toString().replace("R$", "").replace("\u00A0", "").replace(".","").replace(",",".")));
                    // Price outside the configured min/max range asks for confirmation before saving
                    if(sPresente.isChecked() && mProduto.getFlConcorrente() == 0 && mProduto.getVinculoProduto().getFlPreco() == 1 && mProduto.getVinculoProduto().getPrecoMinimo().toString().length()>=1 && !mProduto.getVinculoProduto().getPrecoMinimo().toString().equals("0") && mProduto.getVinculoProduto().getPrecoMaximo().toString().length()>=1 && !mProduto.getVinculoProduto().getPrecoMaximo().toString().equals("0") && (preco < Double.parseDouble(mProduto.getVinculoProduto().getPrecoMinimo()) || preco > Double.parseDouble(mProduto.getVinculoProduto().getPrecoMaximo())))
                    {
                        // Example: minimum "5.00", maximum "10.00", typed "R$ 12,00" gives 12.0 >
                        // 10.0, so this alert appears. The range check is skipped when either
                        // bound is empty or exactly "0", when the product is a competitor, or when
                        // the switch is off.
                        Alerta.show(
                                getContext(),
                                getResources().getString(R.string.atencao),
                                getResources().getString(R.string.alerta_banda_preco).replace("_DIGITADO", String.valueOf(preco)).replace("_MINIMA", String.valueOf(Double.parseDouble(mProduto.getVinculoProduto().getPrecoMinimo().toString()))).replace("_MAXIMA", String.valueOf(Double.parseDouble(mProduto.getVinculoProduto().getPrecoMaximo().toString()))),
                                getResources().getString(R.string.gravar),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try
                                        {
                                            // Choosing to save here writes the out-of-range price
                                            // unchanged.
                                            gravarOsDados();
                                        }
                                        catch (Exception e)
                                        {
                                            LogTrace.logCatch(getContext(), getClass(), e, true);
                                        }
                                    }
                                },
                                getResources().getString(R.string.cancelar),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }
                        );

                    }
                    else
                    {
                        // Reached when the price is within range or the range check does not
                        // apply.
                        gravarOsDados();
                    }
                }
            }
            else if(v == btnCancelar)
            {
                // Cancel writes nothing; it only restores the caller's view and closes the dialog.
                if (mViewB != null) {
                    mViewB.setClickable(true);
                }
                mAlertDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        }
    }

    /**
     * Each parse or write error propagates to the caller, which logs it. The finally block closes
     * the connection, and the dialog stays open.
     */
    private void gravarOsDados() throws Exception {
        db = SqliteDataBaseHelper.openDB(getContext());
        try {
        ColetaProdutoDAOHelper mColetaProdutoDAOHelper = new ColetaProdutoDAOHelper(db);

        mProduto.getColetaProduto().setCodPesquisa(mPesquisa.getId());
        mProduto.getColetaProduto().setFlPresente(sPresente.isChecked() ? 1 : 0);
        // Hidden sections store null, so values typed before the switch was turned off are
        // dropped. The price is stored as the field's text, not as the parsed Double used for the
        // range check.
        mProduto.getColetaProduto().setPreco(lnPreco.getVisibility() == View.VISIBLE ? edtPreco.getText().toString() : null);
        // Integer.parseInt throws NumberFormatException on text that is not a whole number, which
        // aborts the save before anything is written.
        mProduto.getColetaProduto().setFrentes(lnFrentes.getVisibility() == View.VISIBLE ? Integer.parseInt(edtFrentes.getText().toString()) : null);
        mProduto.getColetaProduto().setEstoque(lnEstoque.getVisibility() == View.VISIBLE ? Integer.parseInt(edtEstoque.getText().toString()) : null);
        mProduto.getColetaProduto().setVendas(lnVendas.getVisibility() == View.VISIBLE ? Integer.parseInt(edtVendas.getText().toString()) : null);
        mProduto.getColetaProduto().setCodMarca(mProduto.getCodMarca());
        mProduto.getColetaProduto().setCodCategoria(mProduto.getCodCategoria());
        mProduto.getColetaProduto().setCodSubCategoria(mProduto.getCodSubCategoria());
        mProduto.getColetaProduto().setCodSku(mProduto.getCodSku());
        // Every save marks the record as not sent, so an edited entry is sent again.
        mProduto.getColetaProduto().setFlEnviado(0);

        // Deleting before inserting replaces any earlier record for this product, so there is one
        // record per save. The insert's returned row id is converted through its string form into
        // the int id.
        mColetaProdutoDAOHelper.delete(mProduto.getColetaProduto());
        mProduto.getColetaProduto().setId(Integer.parseInt(String.valueOf(mColetaProdutoDAOHelper.insert(mProduto.getColetaProduto()))));
        mProduto.getColetaProduto().setStatus(2);

        ((RetornoResultadoFragmentDialog) getActivity()).onFinishUserDialog();
        if (mViewB != null) {
            mViewB.setClickable(true);
        }
        mAlertDialog.dismiss();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Turning the switch on shows each section whose link flag is 1; stock and sales also need a
     * non-competitor product. Turning it off hides all four, and gravarOsDados then saves nulls
     * for them. The edit texts keep their text either way.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if(isChecked)
            {
                if(mProduto.getVinculoProduto().getFlPreco() == 1)
                    lnPreco.setVisibility(View.VISIBLE);
                if(mProduto.getVinculoProduto().getFlFrentes() == 1)
                    lnFrentes.setVisibility(View.VISIBLE);
                if(mProduto.getVinculoProduto().getFlEstoque() == 1 && mProduto.getFlConcorrente() == 0)
                    lnEstoque.setVisibility(View.VISIBLE);
                if(mProduto.getVinculoProduto().getFlVendas() == 1 && mProduto.getFlConcorrente() == 0)
                    lnVendas.setVisibility(View.VISIBLE);
            }
            else
            {
                lnPreco.setVisibility(View.GONE);
                lnFrentes.setVisibility(View.GONE);
                lnEstoque.setVisibility(View.GONE);
                lnVendas.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogTrace.logCatch(getContext(), getClass(), e, true);
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    /**
     * Callback for the host activity, called after a successful save and before the dialog is
     * dismissed.
     */
    public interface RetornoResultadoFragmentDialog {
        void onFinishUserDialog();
    }
}
