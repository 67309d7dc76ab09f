/*
 * Starts the app by requesting GetGdHeaders as raw text. It wraps that text in a Results and
 * passes it to BeldeRiaFragmentActivity under the extra "result", then closes itself.
 */
package com.belderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralviren.brucha.registration.API;

/**
 * BeldeRia's launcher: fetches the text headers, then opens the menu with them.
 */
public class BeldeRiaStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        API.prepareRequest("GetGdHeaders").downloadString(new API.ApiListener<String>() {
            @Override
            public void loadComplete(String response) {
                Results result = new Results();
                result.response = response;
                // Results is Serializable, so it fits putExtra, and finishing keeps this launcher
                // from reappearing on Back.
                startActivity(new Intent(BeldeRiaStartActivity.this, BeldeRiaFragmentActivity.class).putExtra("result", result));
                finish();
            }

            @Override
            public void loadError(String message) {
                // On failure only a toast appears and the launcher stays open.
                Toast.makeText(BeldeRiaStartActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
