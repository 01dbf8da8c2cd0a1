/*
 * Shows the rating prompt opened from the rating notification and stores the user's answer in the
 * statistics record. "Yes" stops further prompts and opens the app's page, "no" stops prompts, and
 * "later" moves the next prompt three visits ahead. Each button writes to the database before
 * finish() closes the screen.
 */
package com.valbeno.android.mycar.activity.app.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.StatisticsVO;

public class RatingCommentActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The locale is set before setContentView so the inflated layout picks up the chosen
		// language.
		MyCarsLocale.useLocale(this);
		
        setContentView(R.layout.rating_comment_notification);
        
        Button yes = (Button) findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Prompts are switched off before the page opens, so they stay off even if the
				// user leaves without rating.
				noMoreRating();
				
				Uri uri = ApplicationUtils.getMyCarsUri();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				// FLAG_ACTIVITY_NEW_TASK lets the viewer open in its own task, because this
				// activity finishes right after.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});

        Button no = (Button) findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				noMoreRating();
				finish();
			}
		});

        Button later = (Button) findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				laterRating();
				finish();
			}
		});
    }

    /**
     * We don't want any more rating notification
     */
    private void noMoreRating() {
		MyCarDbAdapter cursorAdapter = new MyCarDbAdapter(this);
		try {
			cursorAdapter.openWriteable();
			StatisticsVO stat = cursorAdapter.getStatisticsVO();
			// When no statistics record exists nothing is written, and the prompt schedule stays
			// as it was.
			if (stat != null) {
				// -1 is the value used for "no more rating notification".
				stat.setNextVisitNotif(-1);
				cursorAdapter.updateStatisticsVO(stat);
			}
		} finally {
			// close() runs in finally, so the adapter is released even if opening or the update
			// throws.
			cursorAdapter.close();
		}
    }
    
    /**
     * We want later a rating notification (ie three visits later)
     */
    private void laterRating() {
		MyCarDbAdapter cursorAdapter = new MyCarDbAdapter(this);
		try {
			cursorAdapter.openWriteable();
			StatisticsVO stat = cursorAdapter.getStatisticsVO();
			if (stat != null) {
				// Example: a visit count of 7 sets the next prompt for visit 10.
				stat.setNextVisitNotif(stat.getVisitCount() + 3);
				cursorAdapter.updateStatisticsVO(stat);
			}
		} finally {
			cursorAdapter.close();
		}
    }

}
