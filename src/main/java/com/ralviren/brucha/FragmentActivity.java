/*
 * Hosts every screen in R.id.main_frame under a toolbar whose title is an EditText. setFragment
 * runs only after DeviceInfoSingleton returns the DeviceInfo, and only on a fresh start. Screens
 * set the title through setTitle, which reaches the EditText by way of onTitleChanged. When
 * setTitleEditable allows it, the user can tap the title, type a name and press Done, which sends
 * SetUserName and turns the title into a greeting. Saving a name uses info, so it works only after
 * registration has succeeded.
 */
package com.ralviren.brucha;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.R;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.DeviceInfo;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.registration.SettingsDialog;

/**
 * Base activity of the apps: a title bar and R.id.main_frame, which setFragment fills once the
 * device is registered with the server.
 */
public abstract class FragmentActivity extends AppCompatActivity {

    /**
     * Filled by registration; null until it succeeds, and left null if it fails.
     */
    public DeviceInfo info;
    /**
     * The activity's label, shown by the menu.
     */
    public String label;
    private EditText titleView;

    protected abstract void setFragment();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept before any screen renames the title, so the menu can restore the activity's own
        // label.
        label = String.valueOf(getTitle());
        setContentView(R.layout.fragment_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar's own title is hidden because the EditText shows it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (EditText) findViewById(R.id.title);
        titleView.setText(label);
        titleView.setHint(Resources.your_name);
        titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The user types the name alone, not the whole greeting.
                if (hasFocus) {
                    titleView.setText("");
                }
            }
        });
        titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveUserName(titleView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        DeviceInfoSingleton.getInstance().register(this, new API.ApiListener<DeviceInfo>() {
            @Override
            public void loadComplete(DeviceInfo result) {
                info = result;
                // After a configuration change the fragment manager restores the old screen
                // itself, so adding one here would stack a second copy.
                if (savedInstanceState == null) {
                    setFragment();
                }
            }

            @Override
            public void loadError(String message) {
                Toast.makeText(FragmentActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // onTitleChanged can arrive before onCreate has found the EditText, so the field may still
        // be null.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * An editable title lets the user type a name, which the server keeps.
     */
    public void setTitleEditable(boolean editable) {
        titleView.setFocusable(editable);
        titleView.setFocusableInTouchMode(editable);
        if (!editable) {
            // Dropping focus ends editing. The focus listener clears the text only on gaining
            // focus, so the text shown stays.
            titleView.clearFocus();
        }
    }

    private void saveUserName(String name) {
        // An empty name sends nothing and just puts the greeting back, undoing the clearing that
        // focus caused.
        if (name.isEmpty()) {
            showWelcome();
            return;
        }
        API.prepareRequest("SetUserName")
                .putParam("user_id", info.user_id)
                .putParam("user_name", name)
                .execute(new API.ApiListener<DeviceInfo>() {
                    @Override
                    public void loadComplete(DeviceInfo result) {
                        // The name the server returns is stored, not the typed one. It is saved
                        // locally before the title is locked and the greeting shown.
                        info.user_name = result.user_name;
                        DeviceInfoSingleton.getInstance().save(FragmentActivity.this, info);
                        setTitleEditable(false);
                        showWelcome();
                    }

                    @Override
                    public void loadError(String message) {
                        Toast.makeText(FragmentActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showWelcome() {
        // With welcome "Hi" and user_name "Ann" the title reads "Hi, Ann!".
        setTitle(Resources.welcome + ", " + info.user_name + "!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Resources.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu holds a single item, so any selection opens the settings dialog.
        new SettingsDialog().show(getFragmentManager(), "settings");
        return true;
    }
}
