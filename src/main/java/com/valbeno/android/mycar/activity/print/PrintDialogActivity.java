package com.valbeno.android.mycar.activity.print;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.print.PrintHelper;

import java.io.FileNotFoundException;

/**
 * Prints the image of the Intent's data, titled by extra "title". Google Cloud Print's dialog, which this screen
 * showed, was shut down in 2020: the system print framework (androidx.print) does the job.
 */
public class PrintDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // No layout is set, so the system print dialog is the only UI. The screen finishes
            // when PrintHelper reports the print finished.
            new PrintHelper(this).printBitmap(getIntent().getStringExtra("title"), getIntent().getData(),
                    new PrintHelper.OnPrintFinishCallback() {
                        @Override
                        public void onFinish() {
                            finish();
                        }
                    });
        } catch (FileNotFoundException e) {
            // The data Uri couldn't be opened, so the screen finishes rather than stay empty.
            Log.e("PrintDialogActivity", "No image to print", e);
            finish();
        }
    }
}
