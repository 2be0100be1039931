package jalvetec.com.br.sgdmlg_lideranca.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.CodeData;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.ControleKmDestinoOrigem;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Justificativa;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.RedeLoja;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.TipoExecucao;

/**
 * Utilitários gerais do aplicativo (os demais estão em Support).
 */
public class Util extends Support {

    /**
     * Monta os parâmetros da requisição a partir de pares "chave:valor".
     */
    public static HashMap<String, String> retornaHash(String... pares) {
        return montaHash(':', pares);
    }

    /**
     * Monta os parâmetros da requisição a partir de pares "chave=valor" (o valor pode ser um JSON).
     */
    public static HashMap<String, String> retornaHashJson(String... pares) {
        return montaHash('=', pares);
    }

    // Separa cada par no primeiro separador
    private static HashMap<String, String> montaHash(char separador, String[] pares) {
        HashMap<String, String> hash = new HashMap<>();
        for (String par : pares) {
            int i = par.indexOf(separador);
            hash.put(par.substring(0, i), par.substring(i + 1));
        }
        return hash;
    }

    /**
     * Atualiza o loading na thread de UI: 1 altera o texto, 2 o progresso e 3 o máximo do progresso.
     */
    public static void manipulaLoading(Context contexto, final int valor, final String mensagem, final int opcao) {

        ((Activity) contexto).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (opcao) {
                    case 1:
                        Loading.setText(mensagem.trim());
                        break;

                    case 2:
                        Loading.setProgressValue(valor);
                        break;

                    case 3:
                        Loading.setProgressMax(valor);
                        break;
                }
            }
        });
    }

    /**
     * Retorna o nome do arquivo do caminho informado (o próprio nome quando não há diretório).
     */
    public static String retonarNomeFoto(String caminho) {
        return caminho.substring(caminho.lastIndexOf(File.separator) + 1);
    }

    /**
     * Retorna o tipo MIME pela extensão do arquivo.
     */
    public static String retornaMimeType(File arquivo, Context context) {
        String nome = arquivo.getName();
        String tipo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(nome.substring(nome.lastIndexOf('.') + 1).toLowerCase());
        return tipo != null ? tipo : "application/octet-stream";
    }

    public static String retornaMimeType(Context context, File arquivo) {
        return retornaMimeType(arquivo, context);
    }

    /**
     * Retorna a data/hora atual no formato informado (SimpleDateFormat).
     */
    public static String retornaDataFormat(String formato) {
        return FormataData.retornaDataFormat(formato);
    }

    /**
     * Valida o preenchimento do campo, mostrando o erro nele. Campo escondido (ele ou o grupo dele,
     * como os da coleta de produto que o vínculo não pede) não é obrigatório.
     */
    public static boolean validaEditText(EditText editText, Context context) {
        return !editText.isShown() || validaEditText(editText, context, 0);
    }

    /**
     * Valida o preenchimento do campo com pelo menos tamanhoMinimo caracteres, mostrando o erro nele.
     */
    public static boolean validaEditText(EditText editText, Context context, int tamanhoMinimo) {
        String texto = editText.getText().toString().trim();
        if (texto.length() == 0) {
            editText.setError(context.getResources().getString(R.string.campo_obrigatorio));
        } else if (texto.length() < tamanhoMinimo) {
            editText.setError(context.getResources().getString(R.string.valida_tamanho_minimo)
                    .replace("_TAMANHO", String.valueOf(tamanhoMinimo)));
        } else {
            return true;
        }
        editText.requestFocus();
        return false;
    }

    /**
     * Endereço do controle de KM: só é obrigatório quando o campo está visível (destino "OUTROS").
     */
    public static boolean validaEditTextKm(EditText editText, Context context) {
        return editText.getVisibility() != View.VISIBLE || validaEditText(editText, context);
    }

    public static boolean validaSpinnerKM(Spinner spinner, Context context, String nomeCampo) {
        ControleKmDestinoOrigem item = (ControleKmDestinoOrigem) spinner.getSelectedItem();
        return validaSelecao(item != null && item.getCodOrigemDestino() != 0, context, nomeCampo);
    }

    public static boolean validaSpinner(Spinner spinner, Context context, String nomeCampo) {
        CodeData item = (CodeData) spinner.getSelectedItem();
        return validaSelecao(item != null && item.getCodigo() != 0, context, nomeCampo);
    }

    public static boolean validaSpinnerJustificativa(Spinner spinner, Context context, String nomeCampo) {
        Justificativa item = (Justificativa) spinner.getSelectedItem();
        return validaSelecao(item != null && item.getCodJustificativa() != 0, context, nomeCampo);
    }

    public static boolean validaSpinnerFotoExecucaoCodeData(Spinner spinner, Context context, String nomeCampo) {
        return validaSpinner(spinner, context, nomeCampo);
    }

    public static boolean validaSpinnerFotoExecucaoTipo(Spinner spinner, Context context, String nomeCampo) {
        TipoExecucao item = (TipoExecucao) spinner.getSelectedItem();
        return validaSelecao(item != null && item.getCodTipoExecucao() != 0, context, nomeCampo);
    }

    /**
     * Departamento e tipo de atendimento: o primeiro item é o "SELECIONE".
     */
    public static boolean validaSpinnerDepartamento(Spinner spinner, Context context, String nomeCampo) {
        return validaSelecao(spinner.getSelectedItemPosition() > 0, context, nomeCampo);
    }

    public static boolean validaSpinnerRedeLojaRede(Spinner spinner, Context context, String nomeCampo) {
        RedeLoja item = (RedeLoja) spinner.getSelectedItem();
        return validaSelecao(item != null && item.getCodRede() != 0, context, nomeCampo);
    }

    public static boolean validaSpinnerRedeLojaLoja(Spinner spinner, Context context, String nomeCampo) {
        RedeLoja item = (RedeLoja) spinner.getSelectedItem();
        return validaSelecao(item != null && item.getCodLoja() != 0, context, nomeCampo);
    }

    /**
     * Bandeira, UF e cidade: o primeiro item é o "SELECIONE" (cada lista tem o código num campo diferente).
     */
    public static boolean validaSpinnerLojas(Spinner spinner, Context context, String nomeCampo) {
        return validaSelecao(spinner.getSelectedItemPosition() > 0, context, nomeCampo);
    }

    // Alerta quando nada foi selecionado no campo
    private static boolean validaSelecao(boolean selecionado, Context context, String nomeCampo) {
        if (!selecionado)
            Alerta.show(context, context.getResources().getString(R.string.atencao),
                    context.getResources().getString(R.string.valida_selecao).replace("_CAMPO", nomeCampo));
        return selecionado;
    }

    /**
     * Mostra a imagem do arquivo; sem arquivo mostra o ícone de imagem inexistente.
     */
    public static void mostraImagem(ImageView imageView, String caminho) throws Exception {
        if (caminho != null && new File(caminho).isFile())
            imageView.setImageBitmap(SupportImagem.ajustOrientation(new File(caminho), 640, 480));
        else
            imageView.setImageResource(R.drawable.ic_fechar_2);
    }

    public static void mostraImagemDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Exibe a imagem ampliada em um diálogo.
     */
    public static void showImageGallery(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        AlertDialog alertDialog = new AlertDialog.Builder(context).setView(imageView)
                .setPositiveButton(context.getResources().getString(R.string.fechar), null).show();
        ajustaAlertDialog(alertDialog);
    }

    /**
     * Abre a câmera gravando em "prefixo_data.jpg" e retorna o caminho da foto.
     */
    public static String retornaCameraCelString(Activity activity, Context context, String prefixo, int requestCode) {
        File foto = SupportImagem.arquivoFoto(context, prefixo);
        activity.startActivityForResult(SupportImagem.intentCamera(context, foto, context.getPackageName()), requestCode);
        return foto.getAbsolutePath();
    }

    /**
     * Igual a retornaCameraCelString, com o resultado voltando ao fragmento.
     */
    public static String retornaCameraCelStringFra(Fragment fragment, Context context, String prefixo, int requestCode) {
        File foto = SupportImagem.arquivoFoto(context, prefixo);
        fragment.startActivityForResult(SupportImagem.intentCamera(context, foto, context.getPackageName()), requestCode);
        return foto.getAbsolutePath();
    }

    // Justificativa (principal.fragmentos)
    public static String retornaCameraCelStringJ(Fragment fragment, Context context, String prefixo, int requestCode) {
        return retornaCameraCelStringFra(fragment, context, prefixo, requestCode);
    }

    // Justificativa (coleta.justificativa)
    public static String retornaCameraCelStringJC(Fragment fragment, Context context, String prefixo, int requestCode) {
        return retornaCameraCelStringFra(fragment, context, prefixo, requestCode);
    }

    public static void abrirGaleriaJustificativa(Fragment fragment, int requestCode) {
        SupportImagem.abrirGaleria(fragment, requestCode);
    }

    /**
     * Copia o conteúdo escolhido (galeria/arquivos) para o diretório do aplicativo, com o mesmo nome,
     * e retorna o caminho da cópia; para uri de arquivo retorna o próprio caminho.
     */
    public static String retornaPathImage(Uri uri, Context context) throws Exception {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String nome = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                nome = cursor.getString(0);
            cursor.close();
        }

        File arquivo = new File(getAppDir(context), new File(nome).getName());
        InputStream entrada = context.getContentResolver().openInputStream(uri);
        try {
            OutputStream saida = new FileOutputStream(arquivo);
            try {
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = entrada.read(buffer)) > 0) {
                    saida.write(buffer, 0, lidos);
                }
            } finally {
                saida.close();
            }
        } finally {
            entrada.close();
        }
        return arquivo.getAbsolutePath();
    }

    /**
     * Data do anexo (yyyy-MM-dd HH:mm:ss): a da foto (EXIF) ou a da última alteração do arquivo;
     * vazio quando não há arquivo.
     */
    public static String retornaDataFoto(String caminho, Context context) throws Exception {
        File arquivo = new File(caminho);
        if (!arquivo.isFile())
            return "";

        String dataExif = new ExifInterface(caminho).getAttribute(ExifInterface.TAG_DATETIME);
        Date data = dataExif != null ? new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dataExif) : new Date(arquivo.lastModified());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
    }

    /**
     * Retorna as coordenadas do endereço (Geocoder) ou null quando não encontrado.
     */
    public static LatLng retornaLatLngEndereco(Context context, String endereco) throws Exception {
        List<Address> enderecos = new Geocoder(context).getFromLocationName(endereco, 1);
        if (enderecos == null || enderecos.isEmpty())
            return null;
        return new LatLng(enderecos.get(0).getLatitude(), enderecos.get(0).getLongitude());
    }

    /**
     * Verifica se a data e hora do aparelho são automáticas (da rede).
     */
    public static boolean dataHoraAutomaticas(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Verifica se o aparelho está no formato de 24 horas.
     */
    public static boolean format24Hours(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Mostra a mensagem em um Snackbar com a cor de fundo e o ícone informados, texto centralizado.
     */
    public static void mensagemSnack(View coordinator, String mensagem, int cor, int icone) {
        Snackbar snackbar = Snackbar.make(coordinator, mensagem, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundResource(cor);
        TextView textView = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icone, 0);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * Junta os itens (ignorando os nulos) com o separador.
     */
    public static String implodeString(String[] itens, String separador) {
        StringBuilder sb = new StringBuilder();
        for (String item : itens) {
            if (item == null) continue;
            if (sb.length() > 0) sb.append(separador);
            sb.append(item);
        }
        return sb.toString();
    }
}
