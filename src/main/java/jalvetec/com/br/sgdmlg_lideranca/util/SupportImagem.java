package jalvetec.com.br.sgdmlg_lideranca.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Tratamento de imagens: redução, orientação, Base64, câmera, galeria e arquivos.
 */
public class SupportImagem {

    /**
     * Lê a imagem reduzida para caber em largura x altura e a gira conforme a orientação gravada pela câmera (EXIF).
     */
    public static Bitmap ajustOrientation(File arquivo, int largura, int altura) throws Exception {
        // Lê só as dimensões para calcular a redução
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
        float escala = Math.min(1f, Math.min((float) largura / opcoes.outWidth, (float) altura / opcoes.outHeight));
        opcoes.inSampleSize = 1;
        while (opcoes.outWidth / (opcoes.inSampleSize * 2) >= largura && opcoes.outHeight / (opcoes.inSampleSize * 2) >= altura)
            opcoes.inSampleSize *= 2;
        opcoes.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);

        Matrix matriz = new Matrix();
        // A escala é sobre o tamanho original; o bitmap lido já veio reduzido por inSampleSize
        matriz.postScale(escala * opcoes.inSampleSize, escala * opcoes.inSampleSize);
        switch (new ExifInterface(arquivo.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matriz.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matriz.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matriz.postRotate(270);
                break;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matriz, true);
    }

    /**
     * Grava a imagem ajustada (ajustOrientation) com o mesmo nome no diretório temporário e retorna o arquivo gravado.
     */
    public static File ajustOrientationFile(File arquivo, int largura, int altura) throws Exception {
        File ajustado = new File(System.getProperty("java.io.tmpdir"), arquivo.getName());
        FileOutputStream saida = new FileOutputStream(ajustado);
        try {
            ajustOrientation(arquivo, largura, altura).compress(arquivo.getName().toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, saida);
        } finally {
            saida.close();
        }
        return ajustado;
    }

    /**
     * Converte a imagem em JPEG codificado em Base64.
     */
    public static String convertBase64(Bitmap bitmap) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Abre a galeria de imagens; o resultado volta no onActivityResult com o requestCode.
     */
    public static void abrirGaleria(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    public static void abrirGaleria(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /**
     * Abre a câmera (requestCode 1) gravando a foto em um arquivo novo "prefixo_data.jpg".
     *
     * @param pacote pacote do aplicativo; o FileProvider é "pacote.provider"
     * @return o arquivo onde a câmera gravará a foto
     */
    public static File abrirCamera(Activity activity, String prefixo, String pacote) {
        File foto = arquivoFoto(activity, prefixo);
        activity.startActivityForResult(intentCamera(activity, foto, pacote), 1);
        return foto;
    }

    /**
     * Abre a escolha de um arquivo qualquer; o resultado volta no onActivityResult com o requestCode.
     */
    public static void abrirDiretorioArquivo(Activity activity, int requestCode) {
        activity.startActivityForResult(intentArquivo(), requestCode);
    }

    public static void abrirDiretorioArquivo(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intentArquivo(), requestCode);
    }

    private static Intent intentArquivo() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /**
     * Arquivo "prefixo_data.jpg" no diretório de fotos do aplicativo (Pictures dos arquivos externos).
     */
    static File arquivoFoto(Context context, String prefixo) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                prefixo + "_" + Util.retornaDataFormat("yyyyMMdd_HHmmss") + ".jpg");
    }

    /**
     * Intent da câmera gravando no arquivo, pelo FileProvider "pacote.provider".
     */
    static Intent intentCamera(Context context, File foto, String pacote) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, pacote + ".provider", foto))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
