/*
 * Looks up the stored exchange rate closest to a date on a background thread and, back on the UI
 * thread, writes it into a numeric text field or shows a short toast when nothing usable came
 * back.
 */
package com.valbeno.android.mycar.rate;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.dao.ForexRatesDao;
import com.valbeno.android.mycar.view.EditTextViewDoubleValue;

import java.util.Date;

/**
 * {@link AsyncTask} to load the closest stored ForEx rate from the database.
 *
 */
public class LoadClosestRateAsynchTask extends AsyncTask<Void, Void, Double> {

    private String fromCurrency;
    private String toCurrency;
    private Date rateDate;
    private EditTextViewDoubleValue editText;
    private Context ctx;

    public LoadClosestRateAsynchTask(String fromCurrency, String toCurrency,
                                     Date rateDate, EditTextViewDoubleValue editText,
                                     Context ctx) {
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
        this.rateDate = rateDate;
        this.editText = editText;
        this.ctx = ctx;
    }

    @Override
    protected Double doInBackground(Void... params) {
        // Only the source currency and date reach the lookup; toCurrency is used just for the
        // error message.
        return ForexRatesDao.getClosestForexRate(ctx, fromCurrency, rateDate);
    }

    @Override
    protected void onPostExecute(Double rate) {
        // A null and a zero rate are both treated as failure, so zero is never written into the
        // field.
        if (rate == null || rate == 0d) {
            // an error happened
            String msg = ctx.getString(R.string.cannot_load_forex_rate, fromCurrency, toCurrency);
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            editText.setValue(rate);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // no progress bar
    }
}
