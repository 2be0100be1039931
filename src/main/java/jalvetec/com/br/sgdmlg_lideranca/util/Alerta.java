/*
 * Builds and shows AlertDialogs through one path: every public method creates a builder with title
 * and message, adds its buttons and cancel setting, then exibe shows the dialog and passes it to
 * Support.ajustaAlertDialog. The showNovaVersao, showErro and showTime variants have identical
 * code and differ only in name; showT is the non-cancelable two-button form.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import jalvetec.com.br.sgdmlg_lideranca.R;

/**
 * Diálogos de alerta do aplicativo. O contexto deve ser uma Activity.
 */
public class Alerta {

    /**
     * Alerta com o botão OK.
     */
    public static void show(Context context, String titulo, String mensagem) {
        // The OK text comes from R.string.ok and the listener is null; AlertDialog still closes
        // the dialog when a button with a null listener is tapped.
        show(context, titulo, mensagem, context.getResources().getString(R.string.ok), null);
    }

    /**
     * Without setCancelable(false), the back key or a touch outside closes the dialog without
     * calling any listener.
     */
    public static void show(Context context, String titulo, String mensagem,
                            String txtPositivo, DialogInterface.OnClickListener positivo) {
        exibe(builder(context, titulo, mensagem).setPositiveButton(txtPositivo, positivo));
    }

    public static void show(Context context, String titulo, String mensagem,
                            String txtPositivo, DialogInterface.OnClickListener positivo,
                            String txtNegativo, DialogInterface.OnClickListener negativo) {
        // Android places each button by its role (positive, negative, neutral), not by the order
        // of the calls.
        exibe(builder(context, titulo, mensagem).setPositiveButton(txtPositivo, positivo)
                .setNegativeButton(txtNegativo, negativo));
    }

    public static void show(Context context, String titulo, String mensagem,
                            String txtPositivo, DialogInterface.OnClickListener positivo,
                            String txtNeutro, DialogInterface.OnClickListener neutro,
                            String txtNegativo, DialogInterface.OnClickListener negativo) {
        exibe(builder(context, titulo, mensagem).setPositiveButton(txtPositivo, positivo)
                .setNeutralButton(txtNeutro, neutro).setNegativeButton(txtNegativo, negativo));
    }

    /**
     * Aviso de nova versão: não pode ser cancelado, só o botão informado fecha.
     */
    public static void showNovaVersao(Context context, String titulo, String mensagem,
                                      String txtBotao, DialogInterface.OnClickListener acao) {
        // setCancelable(false) blocks the back key and outside touches, so this button is the only
        // way to close the dialog; with a null listener it just closes.
        exibe(builder(context, titulo, mensagem).setCancelable(false).setPositiveButton(txtBotao, acao));
    }

    /**
     * Erro que não pode ser cancelado, com uma única ação.
     */
    public static void showErro(Context context, String titulo, String mensagem,
                                String txtBotao, DialogInterface.OnClickListener acao) {
        exibe(builder(context, titulo, mensagem).setCancelable(false).setPositiveButton(txtBotao, acao));
    }

    /**
     * Aviso para configurar a data/hora do aparelho, não pode ser cancelado.
     */
    public static void showTime(Context context, String titulo, String mensagem,
                                String txtBotao, DialogInterface.OnClickListener acao) {
        exibe(builder(context, titulo, mensagem).setCancelable(false).setPositiveButton(txtBotao, acao));
    }

    /**
     * Dois botões, não pode ser cancelado.
     */
    public static void showT(Context context, String titulo, String mensagem,
                             String txtPositivo, DialogInterface.OnClickListener positivo,
                             String txtNegativo, DialogInterface.OnClickListener negativo) {
        exibe(builder(context, titulo, mensagem).setCancelable(false).setPositiveButton(txtPositivo, positivo)
                .setNegativeButton(txtNegativo, negativo));
    }

    /**
     * Shared start of every dialog; it needs an Activity context because AlertDialog attaches a
     * window to it.
     */
    private static AlertDialog.Builder builder(Context context, String titulo, String mensagem) {
        return new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensagem);
    }

    private static void exibe(AlertDialog.Builder builder) {
        // show() must run first: it creates and displays the dialog, and that AlertDialog is what
        // Support.ajustaAlertDialog receives.
        Support.ajustaAlertDialog(builder.show());
    }
}
