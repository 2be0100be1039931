/*
 * Robolectric tests that drive the store-visit collection screens from login to the saved data.
 * Each test signs in, syncs, picks a store from the route list, and checks in on the map with a
 * simulated GPS fix placed just beside the store's coordinates. It then opens one collection
 * screen and checks both what the UI shows and the rows written to SQLite. The helpers at the end
 * answer camera and gallery requests with a small JPEG file, find list rows by text and by status
 * colour, and find dialogs by fragment tag. They also read single values through queries whose
 * first parameter is the current survey id. Row lookups return nothing while a list's loading view
 * is visible, so assertions wait for reloads through aguarda conditions instead of reading the
 * list once.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.coleta.floorshare.ActivityListaFloorShare;
import jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao.ActivityColetaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.coleta.fotoExecucao.ActivityListaFotoExecucao;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infomerchan.ActivityListaInfomerchan;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.ActivityColetaInfoVendasNF;
import jalvetec.com.br.sgdmlg_lideranca.coleta.infovendas.ActivityListaInfoVendas;
import jalvetec.com.br.sgdmlg_lideranca.coleta.positivacao.ActivityListaMateriais;
import jalvetec.com.br.sgdmlg_lideranca.coleta.produto.ActivityListaColetaProduto;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityMapa;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

import static org.junit.Assert.*;

/** Coletas da visita à loja (floor share, produtos, POP, fotos de execução, info vendas, Infomerchan). */
public class TesteColetaItens extends TesteBase {

    @Test
    public void lojaSemOsFlagsNaoMostraAsColetas() throws Exception {
        // This store is opened by name rather than through the MAGAZINE CENTRO helper, and every
        // one of the six collection buttons must be hidden on its collection screen.
        ActivityColeta coleta = abreColeta("ELETRO LAR PORTAO");
        for (int botao : new int[]{R.id.fabfloorshare, R.id.fabproduto, R.id.fabpositivacaopop, R.id.fabfotoexecucao, R.id.fabinfovendas, R.id.fabinfomerchan})
            visivel(coleta.findViewById(botao), false);
    }

    @Test
    public void floorShareGravaAContagemEACategoriaFicaConcluida() throws Exception {
        ActivityListaFloorShare lista = abreColeta(R.id.fabfloorshare, ActivityListaFloorShare.class);
        RecyclerView rv = lista.findViewById(R.id.rv);
        // Before anything is counted, the category row must show the not-started colour; the list
        // opens at the category level.
        linha(rv, "LAVANDERIA", R.color.nao_iniciado);
        // Tapping the category reloads the list with its brands, and tapping the ALFA brand opens
        // the count dialog.
        linha(rv, "LAVANDERIA").performClick();
        linha(rv, "ALFA").performClick();
        AlertDialog d = dialogo(lista, "FragmentoDialogFloorShare");
        // The count field starts empty because nothing has been stored yet for this category and
        // brand.
        assertEquals("", ((EditText) d.findViewById(R.id.qtdShare)).getText().toString());
        ((EditText) d.findViewById(R.id.qtdShare)).setText("7");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // valor binds the current survey id to the first placeholder, and the row is matched on
        // the two level codes written in the query.
        assertEquals("7", valor("select quantidade from TB_Coleta_Floor_Share where codPesquisa = ? and codPrimeiroNivel = 2 and codSegundoNivel = 1"));
        // Saving the count marks the brand row as concluded without leaving the brand level.
        linha(rv, "ALFA", R.color.concluido);

        // The back menu item climbs from brands to categories.
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        // The condition needs both the brand row gone and the category row back, because the list
        // is rebuilt off the main thread and can briefly show either level.
        aguarda(() -> procura(rv, "ALFA") == null && procura(rv, "LAVANDERIA") != null);
        // The category takes the concluded colour after its one counted brand, while the untouched
        // REFRIGERACAO row stays not started.
        linha(rv, "LAVANDERIA", R.color.concluido);
        linha(rv, "REFRIGERACAO", R.color.nao_iniciado);
    }

    @Test
    public void floorShareMostraSoAsCategoriasEMarcasDaLoja() throws Exception {
        ActivityListaFloorShare lista = abreColeta(R.id.fabfloorshare, ActivityListaFloorShare.class);
        RecyclerView rv = lista.findViewById(R.id.rv);
        // The store's category list has exactly two rows, and TELEVISORES is not among them.
        assertEquals(2, itens(rv));
        assertNull(procura(rv, "TELEVISORES"));
        // Inside REFRIGERACAO the brand level also has two rows, with BETA present and GAMA
        // absent.
        linha(rv, "REFRIGERACAO").performClick();
        linha(rv, "BETA");
        assertEquals(2, itens(rv));
        assertNull(procura(rv, "GAMA"));
    }

    @Test
    public void produtoGravaPresencaEPrecoEVoltarSobeUmNivel() throws Exception {
        ActivityListaColetaProduto lista = abreColeta(R.id.fabproduto, ActivityListaColetaProduto.class);
        RecyclerView rv = lista.findViewById(R.id.rv);
        // TELEVISORES must not appear at the first level of the product list for this store.
        assertNull(procura(rv, "TELEVISORES"));
        // abreSku descends REFRIGERACAO, GELADEIRA and ALFA before tapping the SKU row.
        AlertDialog d = abreSku(lista, "GELADEIRA ALFA 375L");
        assertEquals("Sku: GELADEIRA ALFA 375L", titulo(d));
        // The price block stays hidden until the presence switch is turned on.
        visivel(d.findViewById(R.id.lnpreco), false);
        // One click on the presence switch reveals price, fronts and stock, but the sales field
        // stays hidden for this SKU.
        d.findViewById(R.id.spresente).performClick();
        visivel(d.findViewById(R.id.lnpreco), true);
        visivel(d.findViewById(R.id.lnfrentes), true);
        visivel(d.findViewById(R.id.lnestoque), true);
        visivel(d.findViewById(R.id.lnvendas), false);
        ((EditText) d.findViewById(R.id.edtpreco)).setText("219990");
        ((EditText) d.findViewById(R.id.edtfrentes)).setText("4");
        ((EditText) d.findViewById(R.id.edtestoque)).setText("12");
        // A price inside the band saves directly, so the SKU dialog is closed by the time the next
        // assertion runs.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        // The typed digits are read as cents: 219990 is stored as the formatted text R$ 2.199,90
        // with a non-breaking space. Sales was never filled, so it is stored as null.
        assertEquals("1|R$\u00A02.199,90|4|12|null", valor("select flPresente || '|' || preco || '|' || frentes || '|' || estoque || '|' || ifnull(vendas, 'null') from TB_Coleta_Produto where codPesquisa = ? and codSku = 30001"));
        // The SKU row turns concluded once its collection exists.
        linha(rv, "GELADEIRA ALFA 375L", R.color.concluido);

        // voltar: SKU -> marca -> subcategoria (GELADEIRA tem dois SKUs, um coletado)
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        // After going back one level, the SKU rows are gone and the brand rows (ALFA, BETA) are
        // listed.
        aguarda(() -> procura(rv, "375L") == null && procura(rv, "BETA") != null);
        // ALFA is concluded because its only collected SKU is done.
        linha(rv, "ALFA", R.color.concluido);
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        // A second back reaches the subcategory level, which the condition detects by BETA
        // disappearing and FREEZER showing.
        aguarda(() -> procura(rv, "BETA") == null && procura(rv, "FREEZER") != null);
        // GELADEIRA shows the started colour because only part of its SKUs were collected, while
        // FREEZER, with none, stays not started.
        linha(rv, "GELADEIRA", R.color.iniciado);
        linha(rv, "FREEZER", R.color.nao_iniciado);
    }

    @Test
    public void precoForaDaBandaPedeConfirmacao() throws Exception {
        ActivityListaColetaProduto lista = abreColeta(R.id.fabproduto, ActivityListaColetaProduto.class);
        AlertDialog d = abreSku(lista, "GELADEIRA ALFA 375L");
        d.findViewById(R.id.spresente).performClick();
        ((EditText) d.findViewById(R.id.edtpreco)).setText("150000");
        ((EditText) d.findViewById(R.id.edtfrentes)).setText("2");
        ((EditText) d.findViewById(R.id.edtestoque)).setText("3");
        // 150000 is read as 1500.0, which is below the band minimum of 1999.0, so saving asks for
        // confirmation instead of writing.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message prints the typed price and the band limits as raw doubles, not in the
        // currency format.
        assertEquals("O preço 1500.0 está fora da banda (mínimo 1999.0, máximo 2499.0). Deseja gravar assim mesmo?", mensagemUltimoDialogo());
        // Refusing writes nothing for the survey and leaves the SKU dialog open with its fields,
        // so it can be saved again.
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertNull(valor("select preco from TB_Coleta_Produto where codPesquisa = ?"));
        assertTrue(d.isShowing());

        // Saving again and accepting the warning stores the out-of-band price as R$ 1.500,00.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals("R$\u00A01.500,00", valor("select preco from TB_Coleta_Produto where codPesquisa = ? and codSku = 30001"));

        // Dentro da banda grava sem perguntar.
        d = abreSku(lista, "GELADEIRA ALFA 375L");
        ((EditText) d.findViewById(R.id.edtpreco)).setText("249900");
        // The list is already at the SKU level, so abreSku only taps the SKU. 249900 is 2499.0,
        // exactly the band maximum, and it saves with no confirmation prompt.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new price replaces the stored one.
        assertEquals("R$\u00A02.499,00", valor("select preco from TB_Coleta_Produto where codPesquisa = ? and codSku = 30001"));
        // A single row for the survey shows that the second save updated the existing SKU row
        // instead of adding another.
        assertEquals("1", valor("select count(*) from TB_Coleta_Produto where codPesquisa = ?"));
    }

    @Test
    public void materialPopAusenteGravaOMotivo() throws Exception {
        ActivityListaMateriais lista = abreColeta(R.id.fabpositivacaopop, ActivityListaMateriais.class);
        RecyclerView rv = lista.findViewById(R.id.rv);
        // This store's material list has two rows, and DISPLAY DE BALCAO is not one of them.
        assertEquals(2, itens(rv));
        assertNull(procura(rv, "DISPLAY DE BALCAO"));
        linha(rv, "FAIXA DE GONDOLA").performClick();
        AlertDialog d = dialogo(lista, "FragmentoDialogColetaPositivacao");
        assertEquals("Material: FAIXA DE GONDOLA", titulo(d));
        // Two clicks on the presence switch leave it at absent, which shows the reason block and
        // hides the present block.
        d.findViewById(R.id.spoppresente).performClick();
        d.findViewById(R.id.spoppresente).performClick();
        visivel(d.findViewById(R.id.lnPositivacaoNao), true);
        visivel(d.findViewById(R.id.lnPositivacaoSim), false);
        ((Spinner) d.findViewById(R.id.spnMotivoPositivacao)).setSelection(1);
        // Spinner position 1 is stored as reason code 2; with the material absent, flPresente is 0
        // and no photo is stored.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0|2|null", valor("select flPresente || '|' || codMotivo || '|' || ifnull(foto, 'null') from TB_Coleta_PositivacaoPop where codPesquisa = ? and codPositivacaoPop = 2"));
        // Only the material that was answered turns concluded; WOBBLER keeps the not-started
        // colour.
        linha(rv, "FAIXA DE GONDOLA", R.color.concluido);
        linha(rv, "WOBBLER", R.color.nao_iniciado);
    }

    @Test
    public void materialPopPresenteExigeFoto() throws Exception {
        ActivityListaMateriais lista = abreColeta(R.id.fabpositivacaopop, ActivityListaMateriais.class);
        RecyclerView rv = lista.findViewById(R.id.rv);
        linha(rv, "WOBBLER").performClick();
        AlertDialog d = dialogo(lista, "FragmentoDialogColetaPositivacao");
        d.findViewById(R.id.spoppresente).performClick();
        visivel(d.findViewById(R.id.lnPositivacaoSim), true);
        ((EditText) d.findViewById(R.id.edtObservacaoPositivacao)).setText("Bem exposto");
        // Saving a present material without a photo shows a warning and writes nothing for the
        // survey.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Foto obrigatória!", mensagemUltimoDialogo());
        assertNull(valor("select id from TB_Coleta_PositivacaoPop where codPesquisa = ?"));
        // Dismissing the warning leaves the material dialog open, so the photo can be taken in the
        // same dialog.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        // Tapping the photo area starts a camera request, which tiraFoto answers with a JPEG at
        // the requested path.
        d.findViewById(R.id.imgFotoPositivacao).performClick();
        String foto = tiraFoto(lista);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored photo path is the absolute path tiraFoto wrote, alongside presence 1,
        // situation code 1 and the typed note.
        assertEquals("1|1|" + foto + "|Bem exposto", valor("select flPresente || '|' || codSituacao || '|' || foto || '|' || obs from TB_Coleta_PositivacaoPop where codPesquisa = ? and codPositivacaoPop = 1"));
        linha(rv, "WOBBLER", R.color.concluido);
    }

    @Test
    public void fotoExecucaoGravaListaEAltera() throws Exception {
        ActivityListaFotoExecucao lista = abreColeta(R.id.fabfotoexecucao, ActivityListaFotoExecucao.class);
        // With no execution photos yet, the list shows its empty-state view.
        aguarda(() -> lista.findViewById(R.id.txtNotFound).getVisibility() == View.VISIBLE);
        lista.findViewById(R.id.fabAdicionar).performClick();
        ActivityColetaFotoExecucao coleta = abre(ActivityColetaFotoExecucao.class, aguardaTela(lista, ActivityColetaFotoExecucao.class));
        // A new collection opens with the first type and the first brand already selected.
        assertEquals("EXPOSICAO", mostrado(coleta.findViewById(R.id.spnTipo)));
        assertEquals("ALFA", mostrado(coleta.findViewById(R.id.spnMarca)));
        ((Spinner) coleta.findViewById(R.id.spnMarca)).setSelection(1);
        // One camera round trip adds one thumbnail to the screen's photo list before anything is
        // saved.
        coleta.findViewById(R.id.fabFoto).performClick();
        String foto = tiraFoto(coleta);
        assertEquals(1, ((RecyclerView) coleta.findViewById(R.id.rv)).getAdapter().getItemCount());
        coleta.findViewById(R.id.fabSalvar).performClick();
        // Brand position 1 is stored as code 2, and the photo row points back to its parent record
        // through idColetaFotoExecucao.
        assertEquals("2|1|1|" + foto, valor("select e.codMarca || '|' || e.codTipoExecucao || '|' || e.codLocalExposicao || '|' || f.pathFoto from TB_Coleta_Foto_Execucao e join TB_Coleta_Foto_Execucao_Fotos f on f.idColetaFotoExecucao = e.id where e.codPesquisa = ?"));

        // Saving closes the collection and returns to the list, which now shows the record with
        // its photo count.
        ActivityListaFotoExecucao lista2 = abre(ActivityListaFotoExecucao.class, aguardaTela(coleta, ActivityListaFotoExecucao.class));
        RecyclerView rv = lista2.findViewById(R.id.rv);
        linha(rv, "EXPOSICAO - 1 foto(s)").performClick();
        ActivityColetaFotoExecucao edicao = abre(ActivityColetaFotoExecucao.class, aguardaTela(lista2, ActivityColetaFotoExecucao.class));
        // Editing reloads the stored brand and the existing photo instead of starting blank.
        assertEquals("BETA", mostrado(edicao.findViewById(R.id.spnMarca)));
        assertEquals(1, ((RecyclerView) edicao.findViewById(R.id.rv)).getAdapter().getItemCount());
        ((Spinner) edicao.findViewById(R.id.spnLocal)).setSelection(2);
        // Saving the edit updates the same record: the count stays 1, local position 2 becomes
        // code 3, and the record still has one photo.
        edicao.findViewById(R.id.fabSalvar).performClick();
        assertEquals("1", valor("select count(*) from TB_Coleta_Foto_Execucao where codPesquisa = ?"));
        assertEquals("3|1", valor("select e.codLocalExposicao || '|' || count(f.id) from TB_Coleta_Foto_Execucao e join TB_Coleta_Foto_Execucao_Fotos f on f.idColetaFotoExecucao = e.id where e.codPesquisa = ?"));
    }

    @Test
    public void fotoExecucaoRespeitaMinimoEMaximoDoTipo() throws Exception {
        ActivityListaFotoExecucao lista = abreColeta(R.id.fabfotoexecucao, ActivityListaFotoExecucao.class);
        lista.findViewById(R.id.fabAdicionar).performClick();
        ActivityColetaFotoExecucao coleta = abre(ActivityColetaFotoExecucao.class, aguardaTela(lista, ActivityColetaFotoExecucao.class));
        Spinner tipo = coleta.findViewById(R.id.spnTipo);
        // Type position 2 is ANTES E DEPOIS, and choosing it shows an instruction dialog that must
        // be dismissed before taking photos.
        tipo.setSelection(2);
        aguarda(() -> "Tire a foto do antes e a foto do depois da execução.".equals(mensagemUltimoDialogo()));
        assertEquals("ANTES E DEPOIS", mostrado(tipo));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        coleta.findViewById(R.id.fabFoto).performClick();
        tiraFoto(coleta);
        // With one photo the save is refused by a snackbar naming the minimum of 2, and no record
        // is written.
        coleta.findViewById(R.id.fabSalvar).performClick();
        assertEquals("Tire no mínimo 2 foto(s)!", snack(coleta));
        assertNull(valor("select id from TB_Coleta_Foto_Execucao where codPesquisa = ?"));

        coleta.findViewById(R.id.fabFoto).performClick();
        tiraFoto(coleta);
        // After the second photo, a third tap only shows the maximum-reached snackbar.
        coleta.findViewById(R.id.fabFoto).performClick();
        assertEquals("Limite máximo de 2 foto(s) atingido!", snack(coleta));
        // No new camera request was started, so the limit blocks the request itself and not only
        // the result.
        assertNull(pedido(coleta, MediaStore.ACTION_IMAGE_CAPTURE));

        coleta.findViewById(R.id.fabSalvar).performClick();
        // The saved record has type code 3 and exactly the two allowed photos.
        assertEquals("3|2", valor("select e.codTipoExecucao || '|' || count(f.id) from TB_Coleta_Foto_Execucao e join TB_Coleta_Foto_Execucao_Fotos f on f.idColetaFotoExecucao = e.id where e.codPesquisa = ?"));
    }

    @Test
    public void infoVendasIncluiNFComSkuAlteraEExclui() throws Exception {
        ActivityListaInfoVendas lista = abreColeta(R.id.fabinfovendas, ActivityListaInfoVendas.class);
        lista.findViewById(R.id.fabAdicionar).performClick();
        ActivityColetaInfoVendasNF nf = abre(ActivityColetaInfoVendasNF.class, aguardaTela(lista, ActivityColetaInfoVendasNF.class));
        ((EditText) nf.findViewById(R.id.edtNumNF)).setText("000555");
        // Tapping the date field opens a DatePickerDialog.
        nf.findViewById(R.id.edtDataNF).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android months are zero-based, so month 4 with day 10 in 2024 shows as 10/05/2024.
        data.updateDate(2024, 4, 10);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date listener write the field before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) nf.findViewById(R.id.edtVlrNF)).setText("439980");
        assertEquals("10/05/2024", ((EditText) nf.findViewById(R.id.edtDataNF)).getText().toString());

        RecyclerView skus = nf.findViewById(R.id.rv);
        // The SKU list under the invoice does not offer GELADEIRA BETA 400L.
        assertNull(procura(skus, "GELADEIRA BETA 400L"));
        linha(skus, "GELADEIRA ALFA 375L").performClick();
        // Quantity 2 at 219990 (R$ 2.199,90) is stored when the dialog is confirmed, and the join
        // proves the SKU row is tied to the invoice. The invoice value 439980 is stored as R$
        // 4.399,80.
        AlertDialog d = dialogo(nf, "FragmentoDialogInfoVendasSKU");
        ((EditText) d.findViewById(R.id.qtdVendida)).setText("2");
        ((EditText) d.findViewById(R.id.edtValorUnitario)).setText("219990");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("000555|10/05/2024|R$\u00A04.399,80|30001|2|R$\u00A02.199,90", valor("select n.numNF || '|' || n.dataNF || '|' || n.vlrNF || '|' || s.codSku || '|' || s.qtdVendida || '|' || s.vlrPrecoUnitario from TB_Coleta_InfoVendas n join TB_Coleta_InfoVendas_SKU s on s.idColetaInfoVendas = n.id where n.codPesquisa = ?"));
        // The SKU row's combined text joins its name and a Qtd/Preço line built from the saved
        // values.
        assertEquals("GELADEIRA ALFA 375L\nQtd: 2 Preço: R$\u00A02.199,90", texto(linha(skus, "Qtd: 2")));
        linha(skus, "GELADEIRA ALFA 375L", R.color.concluido);
        // Saving the invoice returns to the invoice list.
        nf.findViewById(R.id.fabSalvar).performClick();

        // A lista mostra a NF; o diálogo dela lista os SKUs vendidos e deixa alterar ou excluir.
        ActivityListaInfoVendas lista2 = abre(ActivityListaInfoVendas.class, aguardaTela(nf, ActivityListaInfoVendas.class));
        RecyclerView rv = lista2.findViewById(R.id.rv);
        // The invoice row shows number, date and formatted value, with the concluded colour.
        linha(rv, "NF 000555 - 10/05/2024 - R$\u00A04.399,80", R.color.concluido);
        linha(rv, "NF 000555").performClick();
        // Tapping the invoice opens an options dialog that lists the sold SKUs.
        AlertDialog opcoes = dialogo(lista2, "FragmentoDialogInfoVendasListaSku");
        assertEquals("O que deseja fazer com a NF 000555 ?", ((TextView) opcoes.findViewById(android.R.id.message)).getText().toString());
        linha(opcoes.findViewById(R.id.rv), "GELADEIRA ALFA 375L");
        // The positive button reopens the invoice for editing, prefilled with its stored number.
        opcoes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityColetaInfoVendasNF alteracao = abre(ActivityColetaInfoVendasNF.class, aguardaTela(lista2, ActivityColetaInfoVendasNF.class));
        assertEquals("000555", ((EditText) alteracao.findViewById(R.id.edtNumNF)).getText().toString());
        ((EditText) alteracao.findViewById(R.id.edtNumNF)).setText("000556");
        alteracao.findViewById(R.id.fabSalvar).performClick();
        // One invoice remains, now numbered 000556, so the edit replaced the number in place.
        assertEquals("1|000556", valor("select count(*) || '|' || max(numNF) from TB_Coleta_InfoVendas where codPesquisa = ?"));

        ActivityListaInfoVendas lista3 = abre(ActivityListaInfoVendas.class, aguardaTela(alteracao, ActivityListaInfoVendas.class));
        linha(lista3.findViewById(R.id.rv), "NF 000556").performClick();
        // The neutral button asks for a delete confirmation naming the invoice.
        dialogo(lista3, "FragmentoDialogInfoVendasListaSku").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Deseja realmente excluir a NF 000556 ?", mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the invoice and its sold-SKU rows; the second count has no survey
        // filter, so it covers the whole SKU table.
        assertEquals("0|0", valor("select (select count(*) from TB_Coleta_InfoVendas where codPesquisa = ?) || '|' || (select count(*) from TB_Coleta_InfoVendas_SKU)"));
        // With its only invoice gone, the list returns to the empty-state view.
        aguarda(() -> lista3.findViewById(R.id.txtNotFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void infomerchanGravaExposicaoMateriaisESkus() throws Exception {
        ActivityListaInfomerchan lista = abreColeta(R.id.fabinfomerchan, ActivityListaInfomerchan.class);
        RecyclerView rv = lista.findViewById(R.id.rv);
        // Two Infomerchan items are listed, and ILHA DE LAVADORAS starts not started.
        assertEquals(2, itens(rv));
        linha(rv, "ILHA DE LAVADORAS", R.color.nao_iniciado);

        // Sem coleta, o toque abre a exposição: foto do antes pela galeria e observação.
        linha(rv, "ILHA DE LAVADORAS").performClick();
        // With no collection, tapping the row opens the exposure dialog directly, and its
        // before-photo comes from the gallery.
        AlertDialog exposicao = dialogo(lista, "FragmentoDialogColetaExposicao");
        exposicao.findViewById(R.id.imImgFotoAntes).performClick();
        String antes = escolheFoto(lista);
        ((EditText) exposicao.findViewById(R.id.imEdtObservacao)).setText("Ilha montada");
        exposicao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exposure row stores the item code, the picked file's path and the note.
        assertEquals("2|" + antes + "|Ilha montada", valor("select codInfomerchan || '|' || fotoAntes || '|' || observacao from TB_Coleta_Infomerchan where codPesquisa = ?"));
        // An exposure alone leaves the item only started.
        linha(rv, "ILHA DE LAVADORAS", R.color.iniciado);

        // Com coleta, o toque mostra o coletado e deixa escolher materiais ou SKUs.
        linha(rv, "ILHA DE LAVADORAS").performClick();
        // Once a collection exists, tapping the row shows a summary dialog whose neutral button
        // leads to materials.
        clicaDialogo(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog materiais = dialogo(lista, "FragmentoDialogColetaMateriais");
        ((Spinner) materiais.findViewById(R.id.imSpnMateriais)).setSelection(1);
        ((EditText) materiais.findViewById(R.id.imEdtQtd)).setText("3");
        materiais.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Spinner position 1 is stored as material code 3 with quantity 3.
        assertEquals("3|3", valor("select codMaterial || '|' || qtd from TB_Coleta_Infomerchan_Material where codPesquisa = ?"));

        linha(rv, "ILHA DE LAVADORAS").performClick();
        // The negative button of the same summary dialog leads to the SKU picker instead.
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog sku = dialogo(lista, "FragmentoDialogColetaSku");
        // Category, subcategory and SKU are chained spinners, and each choice reloads the next
        // one, so each is picked only after its adapter is filled.
        selecionaUltimo(sku.findViewById(R.id.imSpnCategoria));
        selecionaUltimo(sku.findViewById(R.id.imSpnSubCategoria));
        selecionaUltimo(sku.findViewById(R.id.imSpnSku));
        sku.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The last SKU reached through the cascade is stored as code 30004.
        assertEquals("30004", valor("select codSku from TB_Coleta_Infomerchan_Sku where codPesquisa = ?"));
        // With exposure, materials and SKUs collected, the item turns concluded.
        linha(rv, "ILHA DE LAVADORAS", R.color.concluido);

        linha(rv, "ILHA DE LAVADORAS").performClick();
        // The summary lists each material with its quantity and each SKU by name, under separate
        // headings.
        assertEquals("Materiais:\nTESTEIRA: 3\n\nSKUs:\nLAVADORA ALFA 12KG\n", mensagemUltimoDialogo());
    }

    // ---------------------------------------------------------------- auxiliares

    /** Entra, sincroniza, abre o roteiro, toca a loja, faz o check-in no mapa (na porta dela) e devolve a tela da coleta. */
    private ActivityColeta abreColeta(String loja) throws Exception {
        // Location and camera permissions are granted up front, so the map and photo steps can run
        // without permission prompts.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        ContentResolver cr = app.getContentResolver();
        // A sticky battery broadcast at level 80 of 100, automatic time on and a 24-hour clock are
        // set before login.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, 1);
        Settings.System.putString(cr, Settings.System.TIME_12_24, "24");

        ActivityPrincipal principal = entra("supervisor", "123456");
        sincroniza(principal);
        principal.onNavigationItemSelected(new RoboMenuItem(R.id.nav_roteiro));
        ActivityListaRoteiro roteiro = abre(ActivityListaRoteiro.class, aguardaTela(principal, ActivityListaRoteiro.class));
        linha(roteiro.findViewById(R.id.rv), loja).performClick();
        // Accepting the dialog after tapping the store leads to the map screen.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        Intent intentMapa = aguardaTela(roteiro, ActivityMapa.class);
        // GPS is enabled before the map activity is created.
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityMapa mapa = abre(ActivityMapa.class, intentMapa);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates come from the route loaded by new Roteiro().init(app). Adding 0.0001
        // degrees of latitude places the fix about 11 metres from the store.
        Roteiro escolhido = new Roteiro().init(app);
        aqui.setLatitude(Double.parseDouble(escolhido.getLatitude()) + 0.0001);
        aqui.setLongitude(Double.parseDouble(escolhido.getLongitude()));
        aqui.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time, and idling the main looper delivers it to the
        // map before check-in is pressed.
        Shadows.shadowOf(lm).simulateLocation(aqui);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Saving on the map and accepting the dialog performs the check-in and starts the
        // collection screen.
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        return abre(ActivityColeta.class, aguardaTela(mapa, ActivityColeta.class));
    }

    /** Chega à coleta da loja 1001, toca o botão da coleta (visível só com o flag da loja) e abre a tela que ele inicia. */
    private <T extends Activity> T abreColeta(int botao, Class<T> tela) throws Exception {
        // MAGAZINE CENTRO is the store whose collection buttons the tests expect to be shown.
        ActivityColeta coleta = abreColeta("MAGAZINE CENTRO");
        // Visibility is asserted before the click, so a hidden button fails here instead of
        // silently doing nothing.
        visivel(coleta.findViewById(botao), true);
        coleta.findViewById(botao).performClick();
        return abre(tela, aguardaTela(coleta, tela));
    }

    /** Desce categoria, subcategoria e marca até o SKU (a partir do nível em que a lista está) e abre o diálogo dele. */
    private AlertDialog abreSku(ActivityListaColetaProduto lista, String sku) throws Exception {
        RecyclerView rv = lista.findViewById(R.id.rv);
        String[] caminho = {"REFRIGERACAO", "GELADEIRA", "ALFA"};
        // The loop starts at the list's current nivel, so levels already descended are skipped. At
        // nivel 3, as in the second call in precoForaDaBandaPedeConfirmacao, only the SKU row is
        // tapped.
        for (int nivel = lista.nivel; nivel < 3; nivel++) linha(rv, caminho[nivel]).performClick();
        linha(rv, sku).performClick();
        // The SKU dialog is found by its fragment tag once it is showing.
        return dialogo(lista, "FragmentoDialogColetaProduto");
    }

    /** Responde ao pedido de câmera da tela com uma foto gravada no arquivo pedido; devolve o caminho. */
    private String tiraFoto(Activity tela) throws Exception {
        // pedido skips and consumes other started activities until it finds the camera request, so
        // a missing request fails the assertion below.
        ShadowActivity.IntentForResult pedido = pedido(tela, MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(pedido);
        // Only the last segment of the EXTRA_OUTPUT URI is used, and the file is written under the
        // app's external Pictures directory with that name.
        Uri destino = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File foto = new File(tela.getExternalFilesDir(Environment.DIRECTORY_PICTURES), destino.getLastPathSegment());
        gravaJpeg(foto);
        // The result carries an empty Intent because the image is already in the requested file.
        // Idling the looper lets the screen process it.
        Shadows.shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return foto.getAbsolutePath();
    }

    /** Responde ao pedido de galeria da tela com uma foto; devolve o caminho. */
    private String escolheFoto(Activity tela) throws Exception {
        ShadowActivity.IntentForResult pedido = pedido(tela, Intent.ACTION_PICK);
        assertNotNull(pedido);
        // nanoTime gives each picked image a distinct file name in the cache directory.
        File foto = new File(tela.getCacheDir(), "galeria_" + System.nanoTime() + ".jpg");
        gravaJpeg(foto);
        // Unlike the camera path, the gallery result hands the file back as the Intent's data URI.
        Shadows.shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return foto.getAbsolutePath();
    }

    /** O próximo pedido de resultado com a ação dada, ou null (o registro de telas iniciadas é global). */
    private ShadowActivity.IntentForResult pedido(Activity tela, String acao) {
        // Each call to getNextStartedActivityForResult removes an entry, so non-matching requests
        // are consumed along the way. The method returns null once the queue is empty.
        ShadowActivity.IntentForResult pedido = Shadows.shadowOf(tela).getNextStartedActivityForResult();
        while (pedido != null && !acao.equals(pedido.intent.getAction()))
            pedido = Shadows.shadowOf(tela).getNextStartedActivityForResult();
        return pedido;
    }

    private static void gravaJpeg(File arquivo) throws Exception {
        // Parent directories are created first so that FileOutputStream can open the file.
        arquivo.getParentFile().mkdirs();
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            // An 8x8 bitmap compressed as JPEG at quality 80 gives a real image file to whatever
            // reads it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, saida);
        }
    }

    /** Texto do último Snackbar mostrado na tela. */
    private static String snack(Activity tela) {
        // Idling first lets a pending snackbar attach to the window before the view tree is
        // searched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ArrayList<TextView> textos = new ArrayList<>();
        junta(tela.getWindow().getDecorView(), textos);
        // Views are gathered in depth-first order and the last one found is returned; null means
        // no snackbar text exists.
        return textos.isEmpty() ? null : textos.get(textos.size() - 1).getText().toString();
    }

    private static void junta(View v, ArrayList<TextView> textos) {
        // A view with the snackbar text id is collected before its children are visited.
        if (v.getId() == R.id.snackbar_text) textos.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) junta(((ViewGroup) v).getChildAt(i), textos);
    }

    /** O que o Spinner mostra do item escolhido. */
    private static String mostrado(Spinner spinner) {
        // The adapter renders the selected position with no recycled view, and texto flattens that
        // view's text.
        return texto(spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner));
    }

    /** Escolhe o último item do Spinner e espera o efeito (os spinners em cascata se recarregam). */
    private void selecionaUltimo(Spinner spinner) throws InterruptedException {
        // The adapter must hold more than one item, because a cascaded spinner is still empty or
        // reloading until then.
        aguarda(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        spinner.setSelection(spinner.getAdapter().getCount() - 1);
        // 500 ms of looper time is allowed for the selection to reload the next spinner.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String titulo(AlertDialog d) {
        // The title view uses the AppCompat alert title id, since these dialogs are support
        // AlertDialogs.
        return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Quantos itens a lista carregada tem. */
    private int itens(RecyclerView rv) throws InterruptedException {
        // The count is read only after the loading view is no longer visible, so a list still
        // being rebuilt is not counted.
        aguarda(() -> rv.getRootView().findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return rv.getAdapter().getItemCount();
    }

    /** A linha (mrow) da lista cujo texto contém o trecho, esperando a lista carregar. */
    private View linha(RecyclerView rv, String trecho) throws InterruptedException {
        // The condition waits until the row appears; the row is then looked up again and returned.
        aguarda(() -> procura(rv, trecho) != null);
        return procura(rv, trecho);
    }

    /** Espera a linha com o trecho mostrar a cor de status dada. */
    private void linha(RecyclerView rv, String trecho, int corStatus) throws InterruptedException {
        // Both sides are compared as resolved colour ints, so the condition keeps waiting until
        // the status bar changes colour.
        aguarda(() -> procura(rv, trecho) != null && cor(procura(rv, trecho)) == cor(corStatus));
    }

    /** A linha com o trecho na lista já carregada (a tarefa da tela refaz a lista fora da thread principal), ou null. */
    private static View procura(RecyclerView rv, String trecho) {
        View carregando = rv.getRootView().findViewById(R.id.loading);
        // While the loading view is visible the list may hold stale rows, so the lookup reports
        // nothing.
        if (carregando != null && carregando.getVisibility() == View.VISIBLE) return null;
        // Only children currently attached to the RecyclerView are searched, and the first one
        // containing the text is returned.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (contemTexto(rv.getChildAt(i), trecho)) return rv.getChildAt(i);
        return null;
    }

    private static boolean contemTexto(View v, String trecho) {
        // The match is a substring test on the row's combined text, so a short fragment such as
        // Qtd: 2 finds the row.
        return texto(v).contains(trecho);
    }

    /** Os textos da view e das filhas, juntos. */
    private static String texto(View v) {
        // A TextView returns its own text; other groups join their children's texts with no
        // separator.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texto(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Cor da faixa de status da linha. */
    private static int cor(View linha) {
        // The status strip's background must be a ColorDrawable; its colour is compared with a
        // resolved resource colour.
        return ((ColorDrawable) linha.findViewById(R.id.imgstatus).getBackground()).getColor();
    }

    private static int cor(int recurso) {
        // The resource is resolved against the test application's resources.
        return RuntimeEnvironment.getApplication().getResources().getColor(recurso);
    }

    /** O AlertDialog do DialogFragment mostrado com a etiqueta dada. */
    private AlertDialog dialogo(AppCompatActivity tela, String etiqueta) throws InterruptedException {
        // A one-element array lets the lambda store the fragment it found for use after the wait.
        final DialogFragment[] f = new DialogFragment[1];
        // The wait needs the fragment to be found by tag, its dialog to be created and that dialog
        // to be showing.
        aguarda(() -> (f[0] = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(etiqueta)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return (AlertDialog) f[0].getDialog();
    }

    /** Primeiro valor da consulta, com a pesquisa (visita) atual como primeiro parâmetro. */
    private String valor(String sql, Object... outros) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(RuntimeEnvironment.getApplication());
        try {
            String[] args = new String[outros.length + 1];
            // The current survey id always takes the first placeholder, and extra arguments follow
            // in order as strings.
            args[0] = String.valueOf(new Pesquisa().init(RuntimeEnvironment.getApplication()).getId());
            for (int i = 0; i < outros.length; i++) args[i + 1] = String.valueOf(outros[i]);
            Cursor c = db.rawQuery(sql, args);
            // Only the first column of the first row is read; an empty result gives null, which
            // the tests use to check that nothing was saved.
            String r = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return r;
        } finally {
            // The database is closed in finally, so a failing query does not leave it open.
            SqliteDataBaseHelper.closeDB(db);
        }
    }
}
