/*
 * Shows an address field filled from the saved config. The open button trims the text and rejects
 * it if empty; otherwise it saves the address and starts WebActivity with it.
 */
package com.fenrano.gallerybeautiful;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public final class MainActivity extends AppCompatActivity {

    private EditText urlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        urlView = findViewById(ResourceIds.Id.main_url);
        // The address saved last time, or an empty field where none is saved.
        urlView.setText(AppConfigStore.Companion.getInstance().getDl());
        findViewById(ResourceIds.Id.main_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.open();
            }
        });
    }

    private final void open() {
        String url = urlView.getText().toString().trim();
        // A field holding only spaces trims to empty and is rejected too, so nothing is saved or
        // started.
        if (url.isEmpty()) {
            urlView.setError(getString(R.string.main_url_empty));
            return;
        }
        // Saved before starting, so the next start of this screen fills the field with it.
        AppConfigStore.Companion.getInstance().withDl(url).save();
        startActivity(WebActivity.Companion.newIntent(url, false, null, this));
    }

}
