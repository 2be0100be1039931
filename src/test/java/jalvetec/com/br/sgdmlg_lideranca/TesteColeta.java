/*
 * Robolectric tests drive the store visit through the app's real screens: check-in and checkout on
 * the map, the store's form lists and question screens, the grade screen, the justification dialog
 * with its photo, sending to a stub server, and the Domínio PDV evaluation of a promoter. Most
 * steps take the intent the current screen started (aguardaTela) and open the next activity with
 * it (abre), so each screen is built from what the app itself produced. The helpers at the bottom
 * find views by text inside lists and the question container, type or tap, and idle the main
 * looper so posted work finishes before each assertion. Some tests read or write the SQLite
 * database through the app's own DAO classes, opening and closing the connection around each use.
 */
package jalvetec.com.br.sgdmlg_lideranca;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.coleta.ActivityColeta;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityColetaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityListaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario.ActivityValidaNotaFormulario;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityColetaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityListaFormularioLojaNovo;
import jalvetec.com.br.sgdmlg_lideranca.coleta.formulario_loja_novo.ActivityListaFormularioLojaNovoSku;
import jalvetec.com.br.sgdmlg_lideranca.dao.ColetaFormularioDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dao.RoteiroDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.ActivityColetaAvaliacoes;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.ActivityListaPromotores;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityColetaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.dominiopdv.formularioS.ActivityListaFormularioS;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityListaRoteiro;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityMapa;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.FormularioPerguntas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Pesquisa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Roteiro;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import stubserver.ServidorSubstituto;

import static org.junit.Assert.*;

/**
 * A visita à loja (ActivityColeta), seus formulários, a nota, o envio e o Domínio PDV.
 * O app roda em aparelhos em português do Brasil (máscara de preço e nota com vírgula decimal).
 */
@Config(qualifiers = "pt-rBR")
public class TesteColeta extends TesteBase {

    /**
     * ARGB colours compared with the ColorDrawable background of a row's status image (see cor).
     * The tests show LG on a form or Sku not yet started, AMARELO on a form left partway, VERDE on
     * a concluded form or Sku, and CONCLUIDO on a store or promoter whose data was sent.
     */
    private static final int LG = 0xFFD3D3D3, AMARELO = 0xFFFFFF00, VERDE = 0xFF00FF00, CONCLUIDO = 0xFF43A047;

    // ---- Jobs ----

    @Test
    public void abreAVisitaComBotoesConformeFormularioECheckout() throws Exception {
        // The stored visit for MAGAZINE CENTRO carries store code 1001, which is also the folder
        // the justification photo is uploaded to in the send test.
        ActivityColeta coleta = visita("MAGAZINE CENTRO");
        assertEquals(Integer.valueOf(1001), new Pesquisa().init(coleta).getCodLoja());
        FloatingActionButton formulario = coleta.findViewById(R.id.fabformulario), checkout = coleta.findViewById(R.id.fabcheckout);
        assertEquals(R.drawable.menu_questionario, icone(formulario));
        assertEquals(R.drawable.menu_checkout, icone(checkout));
        // Before checkout, both buttons show their plain icons and can still be tapped.
        assertTrue(formulario.isClickable() && checkout.isClickable());
        visivel(coleta.findViewById(R.id.fabfloorshare), true);

        // Checkout pelo mapa e todos os formulários da loja concluídos: os dois botões mostram "ok".
        coleta = checkout(coleta);
        // Each of forms 101, 102 and 103 gets a header row for the current visit; the row is read
        // back and updated with status 2, the value the other tests read as concluded.
        Pesquisa p = new Pesquisa().init(coleta);
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(coleta);
        ColetaFormularioDAOHelper dao = new ColetaFormularioDAOHelper(db);
        for (int codFormulario : new int[]{101, 102, 103}) {
            Formulario f = new Formulario();
            f.setCodFormulario(codFormulario);
            FormularioPerguntas q = new FormularioPerguntas();
            q.setFormularioColetaCabecalho(dao.select(dao.insert(f, p.getId())));
            dao.updateConcluidoOuAlterado(q, 2);
        }
        SqliteDataBaseHelper.closeDB(db);
        // Reopened with an empty intent, the screen can only take its icons from stored state.
        // With checkout done and every form concluded, both buttons switch to their ok icons and
        // checkout can no longer be tapped.
        coleta = abre(ActivityColeta.class, new Intent());
        formulario = coleta.findViewById(R.id.fabformulario);
        checkout = coleta.findViewById(R.id.fabcheckout);
        assertEquals(R.drawable.menu_questionario_ok, icone(formulario));
        assertEquals(R.drawable.menu_checkout_ok, icone(checkout));
        assertFalse(checkout.isClickable());
    }

    /**
     * Covers both special form kinds of the store list: one answered per Sku, and one that accepts
     * several answers.
     */
    @Test
    public void preencheOsFormulariosDaLojaPorSkuEMultiplasRespostas() throws Exception {
        ActivityListaFormularioLojaNovo lista = listaFormularios(visita("MAGAZINE CENTRO"));
        RecyclerView rv = lista.findViewById(R.id.rv);
        assertEquals(LG, cor(linha(rv, R.id.nome, "PESQUISA DE LOJA").findViewById(R.id.imgstatus)));
        // Three forms are listed for the store.
        assertEquals(3, rv.getAdapter().getItemCount());

        // Formulário por Sku: a lista dos Skus, com busca sem acentos por Sku ou categoria.
        clica(linha(rv, R.id.nome, "PESQUISA POR SKU").findViewById(R.id.mrow));
        ActivityListaFormularioLojaNovoSku skus = abre(ActivityListaFormularioLojaNovoSku.class, aguardaTela(lista, ActivityListaFormularioLojaNovoSku.class));
        RecyclerView rvSku = skus.findViewById(R.id.rv);
        // The Sku list fills asynchronously, so the test waits until both Skus are shown.
        aguarda(() -> rvSku.getAdapter().getItemCount() == 2);
        // The search view comes from the toolbar menu. "béta", typed with an accent, matches one
        // Sku, so matching ignores accents. The query is cleared without submitting before the
        // category term, which then matches both Skus.
        SearchView busca = (SearchView) ((android.support.v7.widget.Toolbar) skus.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buscar).getActionView();
        busca.setQuery("béta", true);
        assertEquals(1, rvSku.getAdapter().getItemCount());
        busca.setQuery("", false);
        busca.setQuery("refrigeração", true);
        assertEquals(2, rvSku.getAdapter().getItemCount());

        // The Sku form has a selection question followed by a numeric one, and each save moves on
        // to the next question.
        clica(linha(rvSku, R.id.nome, "GELADEIRA BETA DUPLEX 400L").findViewById(R.id.mrow));
        ActivityColetaFormularioLojaNovo q = abre(ActivityColetaFormularioLojaNovo.class, aguardaTela(skus, ActivityColetaFormularioLojaNovo.class));
        aguardaPergunta(q, "O PRODUTO ESTA EXPOSTO?");
        marca(q, "SIM");
        salva(q);
        aguardaPergunta(q, "QUANTIDADE EM ESTOQUE");
        escreve(q, "12");
        salva(q);
        // A última pergunta fecha o formulário e volta à lista de Skus, com o Sku concluído.
        skus = abre(ActivityListaFormularioLojaNovoSku.class, aguardaTela(q, ActivityListaFormularioLojaNovoSku.class));
        RecyclerView rvSku2 = skus.findViewById(R.id.rv);
        assertEquals(VERDE, cor(linha(rvSku2, R.id.nome, "GELADEIRA BETA DUPLEX 400L").findViewById(R.id.imgstatus)));
        assertEquals(LG, cor(linha(rvSku2, R.id.nome, "GELADEIRA ALFA FROST FREE 375L").findViewById(R.id.imgstatus)));
        // Exactly one header row exists for form 103. It holds Sku 30003 with status 2, so answers
        // are stored per Sku and the form counts as concluded for that Sku only.
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(skus);
        Cursor c = db.rawQuery("SELECT codSku, status FROM TB_Formulario_Coleta_Cabecalho WHERE codFormulario = 103", null);
        assertTrue(c.moveToFirst());
        assertEquals(30003, c.getInt(0));
        assertEquals(2, c.getInt(1));
        assertEquals(1, c.getCount());
        c.close();
        SqliteDataBaseHelper.closeDB(db);

        // Formulário de múltiplas respostas: respondido uma vez, a lista mostra o contador e o
        // diálogo das respostas reabre a resposta.
        lista = abre(ActivityListaFormularioLojaNovo.class, new Intent());
        clica(linha(lista.findViewById(R.id.rv), R.id.nome, "CONTATOS DA LOJA").findViewById(R.id.mrow));
        q = abre(ActivityColetaFormularioLojaNovo.class, aguardaTela(lista, ActivityColetaFormularioLojaNovo.class));
        aguardaPergunta(q, "NOME DO CONTATO");
        escreve(q, "Paulo Souza");
        salva(q);
        aguardaPergunta(q, "CPF DO CONTATO");
        // The CPF field masks the digits while they are typed, so 52998224725 reads
        // 529.982.247-25.
        escreve(q, "52998224725");
        assertEquals("529.982.247-25", campo(q).getText().toString());
        salva(q);
        aguardaPergunta(q, "TELEFONE");
        escreve(q, "41999990001");
        salva(q);
        aguardaPergunta(q, "DATA DE ANIVERSARIO");
        // DatePicker months start at zero, so month 4 becomes "05" and (1990, 4, 15) reads
        // 15/05/1990.
        escolheData(q, 1990, 4, 15);
        assertEquals("15/05/1990", campo(q).getText().toString());
        salva(q);
        lista = abre(ActivityListaFormularioLojaNovo.class, aguardaTela(q, ActivityListaFormularioLojaNovo.class));
        View contatos = linha(lista.findViewById(R.id.rv), R.id.nome, "CONTATOS DA LOJA");
        // After one answer, the row shows the mrowmultiplos area with counter "1". Tapping mrowm
        // opens the answers dialog, found by its fragment tag.
        visivel(contatos.findViewById(R.id.mrowmultiplos), true);
        assertEquals("1", ((TextView) contatos.findViewById(R.id.txtcontador)).getText().toString());
        clica(contatos.findViewById(R.id.mrowm));
        DialogFragment dialogo = (DialogFragment) lista.getSupportFragmentManager().findFragmentByTag("FragmentoDialogListaFormulario");
        RecyclerView respostas = dialogo.getDialog().findViewById(R.id.rv);
        // Answers are labelled "1º Resposta", "2º …". Opening one goes to ActivityColetaFormulario
        // rather than the LojaNovo question screen, with the stored name already in the field.
        clica(linha(respostas, R.id.nome_2, "1º Resposta").findViewById(R.id.mrow));
        ActivityColetaFormulario reaberto = abre(ActivityColetaFormulario.class, aguardaTela(lista, ActivityColetaFormulario.class));
        aguardaPergunta(reaberto, "NOME DO CONTATO");
        assertEquals("Paulo Souza", campo(reaberto).getText().toString());
    }

    /**
     * A form of type 1 ends on the grade screen once its last question is saved, and afterwards it
     * belongs to the type-1 list.
     */
    @Test
    public void formularioTipo1TerminaNaNotaEVoltaALista() throws Exception {
        ActivityListaFormularioLojaNovo lista = listaFormularios(visita("MAGAZINE CENTRO"));
        clica(linha(lista.findViewById(R.id.rv), R.id.nome, "PESQUISA DE LOJA").findViewById(R.id.mrow));
        ActivityColetaFormularioLojaNovo q = abre(ActivityColetaFormularioLojaNovo.class, aguardaTela(lista, ActivityColetaFormularioLojaNovo.class));
        // Both selection questions are answered SIM, which yields the grade checked below.
        respondePesquisaDeLoja(q, "SIM", "SIM");

        ActivityValidaNotaFormulario nota = abre(ActivityValidaNotaFormulario.class, aguardaTela(q, ActivityValidaNotaFormulario.class));
        TextView mensagem = nota.findViewById(R.id.txtMensagem);
        // The message is filled in asynchronously, so the test waits for any text before comparing
        // it.
        aguarda(() -> mensagem.getText().length() > 0);
        // 2 acertos em 5 respostas: nota 4 de 10.
        assertEquals(nota.getString(R.string.resultado_ruim).replace("@NOTA", String.format("%.2f", 4.0)), mensagem.getText().toString());
        assertEquals(R.drawable.ic_face_sad, icone(nota.findViewById(R.id.imgFace)));

        // Voltar leva à lista dos formulários tipo 1; o formulário concluído reabre na 1ª pergunta.
        nota.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        ActivityListaFormulario tipo1 = abre(ActivityListaFormulario.class, aguardaTela(nota, ActivityListaFormulario.class));
        View linha = linha(tipo1.findViewById(R.id.rv), R.id.nome, "PESQUISA DE LOJA");
        assertEquals(VERDE, cor(linha.findViewById(R.id.imgstatus)));
        clica(linha.findViewById(R.id.mrow));
        ActivityColetaFormulario reaberto = abre(ActivityColetaFormulario.class, aguardaTela(tipo1, ActivityColetaFormulario.class));
        aguardaPergunta(reaberto, "A LOJA ESTA ORGANIZADA?");
        // The reopened form marks the earlier SIM with the green check image in the alternatives
        // list.
        assertEquals(R.drawable.ic_checked_verde, icone(linha(acha(reaberto.findViewById(R.id.containerFormulario), RecyclerView.class), R.id.nomeForm, "SIM").findViewById(R.id.imgStatus)));

        // A foto respondida ficou no cabeçalho da pesquisa com o caminho do arquivo.
        Pesquisa p = new Pesquisa().init(reaberto);
        // The join picks question 1015 (the photo) for the current visit's headers. The header has
        // status 2 and the answer text is the path of an existing file.
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(reaberto);
        Cursor c = db.rawQuery("SELECT cc.status, cr.desResposta FROM TB_Formulario_Coleta_Cabecalho cc JOIN TB_Formulario_Coleta_Respostas cr ON cr.idCabecalho = cc.id WHERE cc.codPesquisa = ? AND cr.codPergunta = 1015", new String[]{String.valueOf(p.getId())});
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        assertTrue(new File(c.getString(1)).isFile());
        c.close();
        SqliteDataBaseHelper.closeDB(db);
    }

    /**
     * A justification is refused until the comment is long enough and a photo is taken. Once it is
     * accepted, the visit's form and checkout actions are locked.
     */
    @Test
    public void justificaDeDentroDaVisita() throws Exception {
        ActivityColeta coleta = visita("MAGAZINE CENTRO");
        DialogFragment dialogo = abreJustificativa(coleta, "LOJA FECHADA");
        EditText comentario = dialogo.getDialog().findViewById(R.id.coleta_txtComentario);
        comentario.setText("curto");
        // "curto" is too short: the field gets an error and the dialog stays open.
        clicaBotao(dialogo, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(comentario.getError());
        comentario.setText("Loja fechada para balanco");
        clicaBotao(dialogo, DialogInterface.BUTTON_POSITIVE);
        // With a valid comment but no photo, the photo-required message appears, the dialog stays
        // open and the visit still has justification code 0.
        assertEquals(coleta.getString(R.string.foto_obrigatoria), mensagemUltimoDialogo());
        assertTrue(dialogo.getDialog().isShowing());
        assertEquals(Integer.valueOf(0), new Pesquisa().init(coleta).getCodJustificativa());

        // Tapping the image starts the camera; fotografa answers that request.
        dialogo.getDialog().findViewById(R.id.imgjustificativa).performClick();
        fotografa(coleta);
        clicaBotao(dialogo, DialogInterface.BUTTON_POSITIVE);
        // The dialog is dismissed, so getDialog returns null. The visit now stores justification
        // code 1 and the photo path.
        assertNull(dialogo.getDialog());
        Pesquisa p = new Pesquisa().init(coleta);
        assertEquals(Integer.valueOf(1), p.getCodJustificativa());
        assertTrue(new File(p.getFoto()).isFile());
        FloatingActionButton formulario = coleta.findViewById(R.id.fabformulario), checkout = coleta.findViewById(R.id.fabcheckout);
        // Both buttons stop accepting taps and take the cinza tint.
        assertFalse(formulario.isClickable() || checkout.isClickable());
        assertEquals(coleta.getResources().getColorStateList(R.color.cinza), formulario.getBackgroundTintList());
        assertEquals(coleta.getResources().getColorStateList(R.color.cinza), checkout.getBackgroundTintList());
        // Reaberta, a visita continua com os botões cinza.
        coleta = abre(ActivityColeta.class, new Intent());
        // The lock is read from storage, so it survives reopening the screen.
        assertFalse(coleta.findViewById(R.id.fabformulario).isClickable());
    }

    /**
     * ELETRO LAR PORTAO has no questionnaire on the route, so check-in and checkout are all the
     * send needs.
     */
    @Test
    public void enviaAVisitaEARotaMostraALojaConcluida() throws Exception {
        ActivityColeta coleta = visita("ELETRO LAR PORTAO");
        coleta = checkout(coleta);
        coleta.findViewById(R.id.fabtransmissao).performClick();
        // Sending first asks for confirmation; the positive button sends and returns to the route
        // list.
        assertEquals(coleta.getString(R.string.enviar_pesquisa_corpo), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        ActivityListaRoteiro lista = abre(ActivityListaRoteiro.class, aguardaTela(coleta, ActivityListaRoteiro.class));
        assertEquals(CONCLUIDO, cor(linha(lista.findViewById(R.id.rv), R.id.nomeloja, "ELETRO LAR PORTAO").findViewById(R.id.imgstatus)));

        // The payload holds store 1003, person 100, route 501, version "1.0", two CHECKINOUT
        // entries (the check-in and the checkout), the BLACKLIST and CONTROLE_KM keys, and an
        // empty FORMULARIO array.
        JsonObject p = servidor.pesquisas().get(0);
        assertEquals(1003, p.get("codLoja").getAsInt());
        assertEquals(100, p.get("codPessoa").getAsInt());
        assertEquals(2, p.getAsJsonArray("CHECKINOUT").size());
        assertEquals("1.0", p.get("nversao").getAsString());
        assertEquals(501, p.get("codRota").getAsInt());
        assertTrue(p.has("BLACKLIST") && p.has("CONTROLE_KM") && p.getAsJsonArray("FORMULARIO").size() == 0);
    }

    /**
     * The promoter evaluation is a separate flow reached from the navigation drawer. It uses its
     * own form list and question screen and is sent to the same stub server.
     */
    @Test
    public void dominioPdvAvaliaOPromotor() throws Exception {
        ActivityPrincipal principal = entra("supervisor", "123456");
        sincroniza(principal);
        NavigationView nav = principal.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_dominiopdv, 0);
        ActivityListaPromotores promotores = abre(ActivityListaPromotores.class, aguardaTela(principal, ActivityListaPromotores.class));
        // Choosing the promoter asks for confirmation; the positive button opens the evaluation
        // screen.
        clica(linha(promotores.findViewById(R.id.rv), R.id.dp_promotor, "JOAO PROMOTOR").findViewById(R.id.mrow));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        ActivityColetaAvaliacoes avaliacao = abre(ActivityColetaAvaliacoes.class, aguardaTela(promotores, ActivityColetaAvaliacoes.class));

        avaliacao.findViewById(R.id.dominio_pdv_formulario).performClick();
        ActivityListaFormularioS formularios = abre(ActivityListaFormularioS.class, aguardaTela(avaliacao, ActivityListaFormularioS.class));
        clica(linha(formularios.findViewById(R.id.rv), R.id.nome, "DOMINIO PDV").findViewById(R.id.mrow));
        ActivityColetaFormularioS q = abre(ActivityColetaFormularioS.class, aguardaTela(formularios, ActivityColetaFormularioS.class));
        aguardaPergunta(q, "O PROMOTOR CONHECE O PLANOGRAMA DA LOJA?");
        marca(q, "SIM");
        salva(q);
        aguardaPergunta(q, "O PROMOTOR DOMINA A PRECIFICACAO?");
        marca(q, "NAO");
        salva(q);
        // Saving the last question returns to the form list. Going back through the menu shows the
        // form button with its ok icon.
        formularios = abre(ActivityListaFormularioS.class, aguardaTela(q, ActivityListaFormularioS.class));
        formularios.onOptionsItemSelected(new RoboMenuItem(R.id.voltar));
        avaliacao = abre(ActivityColetaAvaliacoes.class, aguardaTela(formularios, ActivityColetaAvaliacoes.class));
        assertEquals(R.drawable.menu_questionario_ok, icone(avaliacao.findViewById(R.id.dominio_pdv_formulario)));

        // The send is confirmed, the promoter's row turns CONCLUIDO, and the payload carries
        // evaluated person 9001 and one form-6 header with both answers.
        avaliacao.findViewById(R.id.dominio_pdv_transmissao).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        promotores = abre(ActivityListaPromotores.class, aguardaTela(avaliacao, ActivityListaPromotores.class));
        assertEquals(CONCLUIDO, cor(linha(promotores.findViewById(R.id.rv), R.id.dp_promotor, "JOAO PROMOTOR").findViewById(R.id.imgstatus)));
        JsonObject p = servidor.pesquisas().get(0);
        assertEquals(9001, p.get("codPessoaAvaliada").getAsInt());
        JsonObject cab = p.getAsJsonArray("FORMULARIO").get(0).getAsJsonObject();
        assertEquals(6, cab.get("codFormulario").getAsInt());
        assertEquals(2, cab.getAsJsonArray("RESPOSTAS").size());
    }

    // ---- Regras ----

    @Test
    public void validacaoDasRespostasEProximaPerguntaPelaSequencia() throws Exception {
        ActivityColeta coleta = visita("MAGAZINE CENTRO");
        // Desvio: SIM pula o preço e leva direto ao CNPJ; NAO segue pelo preço.
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(coleta);
        // Only the row for alternative 10111 gets the new sequence. It is written before the list
        // opens, so the form loaded afterwards follows it.
        db.execSQL("UPDATE TB_Formulario_Perguntas SET sequencia = 1013 WHERE codAlternativa = 10111");
        SqliteDataBaseHelper.closeDB(db);
        ActivityListaFormularioLojaNovo lista = listaFormularios(coleta);
        clica(linha(lista.findViewById(R.id.rv), R.id.nome, "PESQUISA DE LOJA").findViewById(R.id.mrow));
        ActivityColetaFormularioLojaNovo q = abre(ActivityColetaFormularioLojaNovo.class, aguardaTela(lista, ActivityColetaFormularioLojaNovo.class));
        aguardaPergunta(q, "A LOJA ESTA ORGANIZADA?");
        // Saving with nothing selected shows the selection-required message and the question stays
        // on screen.
        salva(q);
        assertEquals(q.getString(R.string.coleta_formulario_obrigatorio_selecao), mensagemUltimoDialogo());
        // Marking SIM and then NAO leaves NAO as the answer, so the next question is the price
        // rather than the CNPJ jump.
        marca(q, "SIM");
        marca(q, "NAO");
        salva(q);

        // Preço fora da banda: pede confirmação; "não" fica na pergunta, "sim" grava e segue.
        aguardaPergunta(q, "PRECO DA GELADEIRA ALFA 375L");
        // The price mask fills from the right with two decimals: 99900 becomes 999,00.
        escreve(q, "99900");
        assertEquals("999,00", campo(q).getText().toString().trim());
        salva(q);
        // The confirmation names the band limits 1999,00 and 2499,00, and 999,00 is below them.
        assertTrue(mensagemUltimoDialogo().contains("1999,00") && mensagemUltimoDialogo().contains("2499,00"));
        clicaDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("PRECO DA GELADEIRA ALFA 375L", textoPergunta(q));
        // Campo apagado e redigitado: a máscara continua formatando.
        escreve(q, "");
        // After the field is cleared, the mask still applies: 300000 becomes 3.000,00, with a
        // thousands dot. That is above the band, so confirming with the positive button saves it
        // and moves on.
        escreve(q, "300000");
        assertEquals("3.000,00", campo(q).getText().toString().trim());
        salva(q);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);

        aguardaPergunta(q, "CNPJ DA LOJA");
        // The test expects 11222333000180 to be rejected with the CNPJ format message and
        // 11222333000181 to be accepted.
        escreve(q, "11222333000180");
        assertEquals("11.222.333/0001-80", campo(q).getText().toString());
        salva(q);
        assertEquals(q.getString(R.string.coleta_cpf_cnpj_data_formato).replace("_TIPO", "CNPJ"), mensagemUltimoDialogo());
        escreve(q, "11222333000181");
        salva(q);

        // Voltar mostra a pergunta anterior com a resposta gravada; a sequência leva de novo à seguinte.
        aguardaPergunta(q, "O MATERIAL DE PONTO DE VENDA ESTA EXPOSTO?");
        // Going back shows the previous question with its stored, masked answer.
        q.findViewById(R.id.fabVoltar).performClick();
        aguardaPergunta(q, "CNPJ DA LOJA");
        assertEquals("11.222.333/0001-81", campo(q).getText().toString());
        // Saving the revisited answer moves forward again through the sequence.
        salva(q);
        aguardaPergunta(q, "O MATERIAL DE PONTO DE VENDA ESTA EXPOSTO?");

        // Voltar segue o caminho respondido (NAO, preço), não o desvio do SIM. Da primeira pergunta,
        // voltar sai para a lista; lá, CPF inválido e data vazia nos contatos.
        for (String anterior : new String[]{"CNPJ DA LOJA", "PRECO DA GELADEIRA ALFA 375L", "A LOJA ESTA ORGANIZADA?"}) {
            q.findViewById(R.id.fabVoltar).performClick();
            aguardaPergunta(q, anterior);
        }
        // A fourth back, from the first question, closes the form. The list then shows AMARELO
        // because the form was started but not concluded.
        q.findViewById(R.id.fabVoltar).performClick();
        lista = abre(ActivityListaFormularioLojaNovo.class, aguardaTela(q, ActivityListaFormularioLojaNovo.class));
        assertEquals(AMARELO, cor(linha(lista.findViewById(R.id.rv), R.id.nome, "PESQUISA DE LOJA").findViewById(R.id.imgstatus)));
        clica(linha(lista.findViewById(R.id.rv), R.id.nome, "CONTATOS DA LOJA").findViewById(R.id.mrow));
        ActivityColetaFormularioLojaNovo c = abre(ActivityColetaFormularioLojaNovo.class, aguardaTela(lista, ActivityColetaFormularioLojaNovo.class));
        aguardaPergunta(c, "NOME DO CONTATO");
        escreve(c, "Ana");
        salva(c);
        aguardaPergunta(c, "CPF DO CONTATO");
        // 52998224700 is rejected with the CPF format message and 52998224725 is accepted.
        escreve(c, "52998224700");
        salva(c);
        assertEquals(c.getString(R.string.coleta_cpf_cnpj_data_formato).replace("_TIPO", "CPF"), mensagemUltimoDialogo());
        escreve(c, "52998224725");
        salva(c);
        aguardaPergunta(c, "TELEFONE");
        escreve(c, "4133330000");
        salva(c);
        aguardaPergunta(c, "DATA DE ANIVERSARIO");
        // Saving an empty date gives the required-field message.
        salva(c);
        assertEquals(c.getString(R.string.campo_obrigatorio), mensagemUltimoDialogo());
    }

    /**
     * The grade depends only on which alternatives were stored for the two selection questions of
     * form 101.
     */
    @Test
    public void notaDoFormularioPelasRespostasCertas() throws Exception {
        ActivityColeta coleta = visita("MAGAZINE CENTRO");
        // Both right (10111, 10141) gives 10 and the happy face; one right gives 5 and the
        // indifferent face; none (10112, 10142) gives 0 and the sad face. Each call inserts a new
        // header for the current visit.
        nota(coleta, 10111, 10141, R.string.resultado_ok, 10.0, R.drawable.ic_face_happiness);
        nota(coleta, 10111, 10142, R.string.resultado_moderado, 5.0, R.drawable.ic_face_indifferent);
        nota(coleta, 10112, 10142, R.string.resultado_ruim, 0.0, R.drawable.ic_face_sad);
    }

    /**
     * Sending with items still missing lists them one per line, each ending in a newline, and
     * nothing reaches the server.
     */
    @Test
    public void envioComPendenciasListaOQueFalta() throws Exception {
        ActivityColeta coleta = visita("MAGAZINE CENTRO");
        coleta.findViewById(R.id.fabtransmissao).performClick();
        assertEquals(coleta.getString(R.string.pendente_preenchimento) + "Formulário\nCheckout\n", mensagemUltimoDialogo());
        assertTrue(servidor.pesquisas().isEmpty());

        // Sem questionário na rota só o checkout é cobrado.
        coleta = visita("ELETRO LAR PORTAO");
        coleta.findViewById(R.id.fabtransmissao).performClick();
        assertEquals(coleta.getString(R.string.pendente_preenchimento) + "Checkout\n", mensagemUltimoDialogo());
    }

    /**
     * Sending a justified visit uploads the photo first. A refusal message carried in a 200
     * response is shown to the user and the store status stays 1.
     */
    @Test
    public void envioEnviaAFotoRedimensionadaEMostraARecusaDoServidor() throws Exception {
        ActivityColeta coleta = visita("MAGAZINE CENTRO");
        justifica(coleta, "LOJA FECHADA", "Loja fechada para balanco");
        // Only the next request to enviarDados.php fails: it answers HTTP 200 with the refusal
        // text in the body, and the screen shows that text in a dialog.
        servidor.falharProxima("/mobileretrofit_lideranca/enviarDados.php", 200, "Pesquisa recusada: loja bloqueada");
        coleta.findViewById(R.id.fabtransmissao).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguarda(() -> "Pesquisa recusada: loja bloqueada".equals(mensagemUltimoDialogo()));

        // The photo was uploaded before the refusal: one file, in folder "1001" (the store code),
        // with the Foto_Justificativa prefix. It was captured at 1600×1200 and decodes to at most
        // 800×600.
        List<ServidorSubstituto.Arquivo> fotos = servidor.arquivos();
        assertEquals(1, fotos.size());
        assertEquals("1001", fotos.get(0).pasta);
        assertTrue(fotos.get(0).nome.startsWith("Foto_Justificativa"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(fotos.get(0).bytes, 0, fotos.get(0).bytes.length, o);
        assertTrue(o.outWidth > 0 && o.outWidth <= 800 && o.outHeight <= 600);
        assertEquals(1, statusLoja(coleta, 1001));

        // Reenvio aceito: a foto já enviada não sobe de novo.
        coleta.findViewById(R.id.fabtransmissao).performClick();
        // The second send is accepted and returns to the route list. The file count stays 1, the
        // payload carries justification code 1, and the store status becomes 2.
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        aguardaTela(coleta, ActivityListaRoteiro.class);
        assertEquals(1, servidor.arquivos().size());
        assertEquals(1, servidor.pesquisas().get(0).get("codJustificativa").getAsInt());
        assertEquals(2, statusLoja(coleta, 1001));
    }

    // ---- ajudantes ----

    /** Entra, sincroniza, abre o roteiro e faz o check-in na loja pelo mapa; devolve a tela da visita. */
    private ActivityColeta visita(String loja) throws Exception {
        // A null Login means no stored session, so the helper logs in and syncs once. Later calls
        // in the same test reuse that session.
        if (new jalvetec.com.br.sgdmlg_lideranca.regras.model.Login().init(RuntimeEnvironment.getApplication()) == null) {
            sincroniza(entra("supervisor", "123456"));
        }
        ActivityListaRoteiro lista = abre(ActivityListaRoteiro.class, new Intent());
        // Tapping the store asks for confirmation; the positive button starts the map.
        clica(linha(lista.findViewById(R.id.rv), R.id.nomeloja, loja).findViewById(R.id.mrow));
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        return mapa(lista);
    }

    /** Checkout pelo botão da visita e o mapa; devolve a visita reaberta. */
    private ActivityColeta checkout(ActivityColeta coleta) throws Exception {
        // The checkout button starts the map the same way check-in does, so the rest is shared in
        // mapa.
        coleta.findViewById(R.id.fabcheckout).performClick();
        return mapa(coleta);
    }

    /** Abre o mapa pedido pela tela, no ponto da loja, e grava o check-in/out; devolve a visita aberta depois. */
    private ActivityColeta mapa(Activity origem) throws Exception {
        // The map intent is the one the origin screen started.
        Intent paraMapa = aguardaTela(origem, ActivityMapa.class);
        Context app = RuntimeEnvironment.getApplication();
        // Before the map opens, the helper grants location permission, posts a sticky battery
        // reading of 80 out of 100, turns on automatic time, sets the 24-hour format and enables
        // GPS.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, 1);
        Settings.System.putString(cr, Settings.System.TIME_12_24, "24");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The current route entry gives the store's latitude and longitude as strings. They are
        // parsed into a GPS fix stamped with the current time, so the simulated position is the
        // store point itself.
        Roteiro r = new Roteiro().init(app);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(r.getLatitude()));
        l.setLongitude(Double.parseDouble(r.getLongitude()));
        l.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(l);

        ActivityMapa mapa = abre(ActivityMapa.class, paraMapa);
        // Idling lets the map handle the simulated location before save is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Saving asks for confirmation; the positive button records the check-in or checkout and
        // opens the visit screen.
        mapa.findViewById(R.id.fabSalvarMap).performClick();
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        return abre(ActivityColeta.class, aguardaTela(mapa, ActivityColeta.class));
    }

    private ActivityListaFormularioLojaNovo listaFormularios(ActivityColeta coleta) throws Exception {
        coleta.findViewById(R.id.fabformulario).performClick();
        return abre(ActivityListaFormularioLojaNovo.class, aguardaTela(coleta, ActivityListaFormularioLojaNovo.class));
    }

    /** Responde o formulário 101 (a primeira e a quarta pergunta com as alternativas dadas) até a foto. */
    private void respondePesquisaDeLoja(Activity q, String organizada, String exposto) throws Exception {
        // 219990 becomes 2.199,90, which lies inside the 1999,00 to 2499,00 band, so no
        // confirmation dialog interrupts the walk.
        aguardaPergunta(q, "A LOJA ESTA ORGANIZADA?");
        marca(q, organizada);
        salva(q);
        aguardaPergunta(q, "PRECO DA GELADEIRA ALFA 375L");
        escreve(q, "219990");
        salva(q);
        aguardaPergunta(q, "CNPJ DA LOJA");
        escreve(q, "11222333000181");
        salva(q);
        aguardaPergunta(q, "O MATERIAL DE PONTO DE VENDA ESTA EXPOSTO?");
        marca(q, exposto);
        salva(q);
        // Saving the photo question empty first shows the photo-required message. After that is
        // dismissed, the image in the container starts the camera and fotografa supplies the
        // picture.
        aguardaPergunta(q, "FOTO DA FACHADA");
        salva(q);
        assertEquals(q.getString(R.string.foto_obrigatoria), mensagemUltimoDialogo());
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        acha(q.findViewById(R.id.containerFormulario), ImageView.class).performClick();
        fotografa(q);
        salva(q);
    }

    /** Grava pelas classes do app as respostas das duas perguntas de seleção do 101 e abre a nota. */
    private void nota(Activity a, int alternativa1, int alternativa2, int texto, double nota, int face) throws Exception {
        // Loads form 101 for store 1001 and inserts a header for the current visit, whose id ties
        // both answers to it.
        Pesquisa p = new Pesquisa().init(a);
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(a);
        ColetaFormularioDAOHelper dao = new ColetaFormularioDAOHelper(db);
        Formulario f = dao.select(1001, -1, 101);
        Long id = dao.insert(f, p.getId());
        f.getmLFormularioPerguntas().get(0).setFormularioColetaCabecalho(dao.select(id));
        for (int alternativa : new int[]{alternativa1, alternativa2}) {
            FormularioPerguntas r = new FormularioPerguntas();
            r.setFormularioColetaCabecalho(dao.select(id));
            // The question code is the alternative divided by 10: 10111 gives 1011 and 10141 gives
            // 1014. Each answer reuses the first question's answer object and sets its own header,
            // question and alternative.
            r.setCodPergunta(alternativa / 10);
            r.setCodAlternativa(alternativa);
            r.setFormularioColetaResposta(f.getmLFormularioPerguntas().get(0).getFormularioColetaResposta());
            dao.insert(r);
        }
        SqliteDataBaseHelper.closeDB(db);
        // The grade screen receives the form as a serializable "formulario" inside the "bundle"
        // extra.
        Bundle b = new Bundle();
        b.putSerializable("formulario", f);
        ActivityValidaNotaFormulario tela = abre(ActivityValidaNotaFormulario.class, new Intent().putExtra("bundle", b));
        TextView mensagem = tela.findViewById(R.id.txtMensagem);
        aguarda(() -> mensagem.getText().length() > 0);
        assertEquals(tela.getString(texto).replace("@NOTA", String.format("%.2f", nota)), mensagem.getText().toString());
        assertEquals(face, icone(tela.findViewById(R.id.imgFace)));
    }

    /** Abre a justificativa da visita pelo seu botão e escolhe o motivo. */
    private DialogFragment abreJustificativa(ActivityColeta coleta, String motivo) throws Exception {
        // The dialog fragment is found by its tag once the looper has run the show.
        coleta.findViewById(R.id.fabjustificativa).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogo = (DialogFragment) coleta.getSupportFragmentManager().findFragmentByTag("FragmentoDialogJustificativa");
        Spinner spinner = dialogo.getDialog().findViewById(R.id.spnMotivo);
        // Spinner items are Justificativa objects matched by description. If several match, the
        // last one is selected; if none match, the selection is left unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((Justificativa) spinner.getItemAtPosition(i)).getDesJustificativa().equals(motivo)) spinner.setSelection(i);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return dialogo;
    }

    /** Justifica a visita com motivo, comentário e foto. */
    private void justifica(ActivityColeta coleta, String motivo, String comentario) throws Exception {
        DialogFragment dialogo = abreJustificativa(coleta, motivo);
        ((EditText) dialogo.getDialog().findViewById(R.id.coleta_txtComentario)).setText(comentario);
        dialogo.getDialog().findViewById(R.id.imgjustificativa).performClick();
        fotografa(coleta);
        clicaBotao(dialogo, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Assumes the dialog is a support AlertDialog. Idling lets the click's handler finish before
     * the caller checks the result.
     */
    private void clicaBotao(DialogFragment dialogo, int botao) {
        ((android.support.v7.app.AlertDialog) dialogo.getDialog()).getButton(botao).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Devolve à tela a foto da câmera: grava um JPEG grande no arquivo pedido e responde OK. */
    private File fotografa(Activity a) throws Exception {
        // Other started activities are skipped until the image-capture request is found.
        ShadowActivity sa = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult pedido = sa.getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.intent.getAction())) pedido = sa.getNextStartedActivityForResult();
        // The file is created under the app's external pictures directory, using the last segment
        // of the EXTRA_OUTPUT uri as its name.
        Uri uri = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File arquivo = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            // 1600×1200 is larger than the 800×600 limit checked after the upload.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The result is RESULT_OK with an empty intent, so the app must take the picture from the
        // file it asked for.
        sa.receiveResult(pedido.intent, Activity.RESULT_OK, new Intent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return arquivo;
    }

    /**
     * Reads flColeta for the store and person 100, the same person code the sent visit carries.
     * The finally block closes the connection even if the select throws.
     */
    private int statusLoja(Context c, int codLoja) throws Exception {
        SQLiteDatabase db = SqliteDataBaseHelper.openDB(c);
        try {
            return new RoteiroDAOHelper(db).select(codLoja, 100).getFlColeta();
        } finally {
            SqliteDataBaseHelper.closeDB(db);
        }
    }

    // Tela de pergunta (ActivityColetaFormulario*, ActivityColetaFormularioS)

    private String textoPergunta(Activity q) {
        // An empty container, such as while the question is loading, gives null. EditText is a
        // TextView, so this relies on the question label coming before the input in depth-first
        // order.
        LinearLayout c = q.findViewById(R.id.containerFormulario);
        TextView t = c.getChildCount() == 0 ? null : acha(c, TextView.class);
        return t == null ? null : t.getText().toString();
    }

    private void aguardaPergunta(Activity q, String pergunta) throws Exception {
        // The save button must also be enabled, so the question screen is ready to accept input.
        aguarda(() -> pergunta.equals(textoPergunta(q)) && q.findViewById(R.id.fabSalvar).isEnabled());
    }

    /**
     * Returns the first EditText found depth-first in the container, or null if the question has
     * none.
     */
    private EditText campo(Activity q) {
        return acha(q.findViewById(R.id.containerFormulario), EditText.class);
    }

    /**
     * Idling after setText lets any work posted in reaction, such as mask updates, finish before
     * the caller reads the field.
     */
    private void escreve(Activity q, String texto) {
        campo(q).setText(texto);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the alternative by its nomeForm text in the container's list and taps that row's
     * R.id.row.
     */
    private void marca(Activity q, String alternativa) throws Exception {
        clica(linha(acha(q.findViewById(R.id.containerFormulario), RecyclerView.class), R.id.nomeForm, alternativa).findViewById(R.id.row));
    }

    private void escolheData(Activity q, int ano, int mes, int dia) {
        // Tapping the date field opens a DatePickerDialog, which is fetched as the latest dialog.
        campo(q).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(ano, mes, dia);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void salva(Activity q) {
        q.findViewById(R.id.fabSalvar).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // Listas

    /** Espera a lista mostrar a linha cujo texto (idTexto) contém o texto dado e a devolve. */
    private View linha(RecyclerView rv, int idTexto, String texto) throws Exception {
        // Each retry measures and lays out the list at 1000×4000 so its rows are bound as child
        // views. The text match uses contains, and if several rows match, the last one wins.
        final View[] linha = new View[1];
        aguarda(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, 4000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(idTexto);
                if (t != null && t.getText().toString().contains(texto)) linha[0] = rv.getChildAt(i);
            }
            return linha[0] != null;
        });
        return linha[0];
    }

    private void clica(View v) {
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T acha(View raiz, Class<T> tipo) {
        if (tipo.isInstance(raiz)) return (T) raiz;
        if (raiz instanceof ViewGroup && !(raiz instanceof RecyclerView))
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                T achado = acha(((ViewGroup) raiz).getChildAt(i), tipo);
                if (achado != null) return achado;
            }
        return null;
    }

    /**
     * Throws ClassCastException when the background is not a ColorDrawable.
     */
    private static int cor(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Gives the resource id the drawable was loaded from, so it can be compared with R.drawable
     * values.
     */
    private static int icone(ImageView v) {
        return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
