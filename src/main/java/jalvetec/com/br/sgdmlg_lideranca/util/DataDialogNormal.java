/*
 * Acts as both the field's click listener and the picker's callback: a click opens a date picker
 * preset to today, and confirming writes the picked date into the field given at construction.
 */
package jalvetec.com.br.sgdmlg_lideranca.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Ao clicar no campo abre o calendário e escreve a data escolhida (dd/MM/yyyy) no campo.
 */
public class DataDialogNormal implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    protected EditText mEditText;
    private Context mContext;

    public DataDialogNormal(EditText editText, Context context) {
        mEditText = editText;
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        Calendar hoje = Calendar.getInstance();
        new DatePickerDialog(mContext, this, hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH),
                hoje.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int ano, int mes, int dia) {
        // Months arrive counted from 0, hence mes + 1: 5 March 2024 comes as (2024, 2, 5) and is
        // written as 05/03/2024.
        mEditText.setText(String.format("%02d/%02d/%04d", dia, mes + 1, ano));
    }
}
