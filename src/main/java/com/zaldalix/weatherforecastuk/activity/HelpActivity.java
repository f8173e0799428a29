package com.zaldalix.weatherforecastuk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldalix.weatherforecastuk.R;

import org.androidannotations.annotations.EActivity;

/**
 * Short guide to each part of the app; the text is in the layout. Start it through HelpActivity_,
 * which sets the layout.
 */
@EActivity(R.layout.activity_help)
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle("Help");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
