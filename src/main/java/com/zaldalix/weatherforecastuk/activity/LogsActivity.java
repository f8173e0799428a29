package com.zaldalix.weatherforecastuk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.util.Log;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the app's in-memory log in its level colours and offers to send it by e-mail. Start it
 * through LogsActivity_, which sets the layout and binds logText.
 */
@EActivity(R.layout.activity_logs)
public class LogsActivity extends AppCompatActivity {

    @ViewById
    TextView logText;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle("Logs");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Copied first, because Log keeps adding to the live list.
        String html = TextUtils.join("<br>", Log.getHtmlLogs().toArray());
        logText.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_email_logs) {
            Log.emailLogs(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
