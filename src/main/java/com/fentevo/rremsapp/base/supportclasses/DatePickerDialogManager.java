package com.fentevo.rremsapp.base.supportclasses;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogManager {

    private Context context;

    public DatePickerDialogManager(Context context) {
        this.context = context;
    }

    public void showDatePickerDialog(EditText target) {
        showDatePickerDialog(target, null);
    }

    /**
     * Starts at the date in target (today when it does not parse) and writes the chosen date there
     * as dd-MMM-yyyy, the format the leave and age checks parse. Then focus moves to next, if given.
     */
    public void showDatePickerDialog(final EditText target, final EditText next) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(target.getText().toString()));
        } catch (Exception e) {
            // Empty or not a date: start at today.
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                target.setText(sdf.format(chosen.getTime()));
                if (next != null) {
                    next.requestFocus();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
