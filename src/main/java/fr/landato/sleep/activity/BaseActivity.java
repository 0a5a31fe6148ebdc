/*
 * Shared base for the activities: one non-cancelable progress dialog, created lazily and reused,
 * plus a language check on the current configuration.
 */
package fr.landato.sleep.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's activities: a busy indicator and the language test used to choose the
 * server's French or English address.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * getClass gives the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;

    /**
     * Shows a modal spinner. It may be called from any thread.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and kept, so repeated calls reuse one dialog instead of stacking
                // several.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    /**
     * Hides the spinner. It may be called from any thread, and when nothing is shown.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public boolean isFrench() {
        // API 24 added a locale list whose first entry is the primary locale, while older versions
        // expose only the single deprecated field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                getResources().getConfiguration().getLocales().get(0) :
                getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("fr");
    }
}
