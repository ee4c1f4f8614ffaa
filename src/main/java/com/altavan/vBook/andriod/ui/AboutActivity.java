/*
 * Builds its screen in code from a single TextView that holds the app name, a blank line and the
 * about text from the resources.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altavan.vBook.R;

/**
 * Shows the app's name and what it does.
 */
public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.about_text));
        setContentView(text);
    }
}
