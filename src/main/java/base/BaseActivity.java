package base;

import android.app.ProgressDialog;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.StringIds;

/**
 * Base screen: toolbar title with an optional back arrow, and a blocking progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Whether the title shows a back arrow; passed by screens to the title setters. */
    protected boolean backNavigation = true;

    private ProgressDialog progressDialog;

    /**
     * Sets the action bar title from a string resource.
     *
     * @param titleId String resource of the title.
     * @param back Shows the back arrow when true.
     */
    protected void setupTitle(int titleId, boolean back) {
        setTitleText(getString(titleId), back);
    }

    /**
     * Sets the action bar title; needs the toolbar set with setSupportActionBar first.
     *
     * @param title Title text.
     * @param back Shows the back arrow when true.
     */
    protected void setTitleText(String title, boolean back) {
        // Without a toolbar set as the action bar this is null, and the title is silently left
        // unchanged.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow acts like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow can arrive here or in onOptionsItemSelected; both end in onBackPressed.
        onBackPressed();
        return true;
    }

    /**
     * Shows the non-cancelable progress dialog.
     */
    public void showProgress() {
        // Posted to the UI thread, so screens may call this from any thread.
        runOnUiThread(() -> {
            // A finishing screen has no window left for a new dialog to attach to.
            if (isFinishing()) {
                return;
            }
            // Built once and reused, so repeated calls still show a single dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(StringIds.loading));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    /**
     * Hides the progress dialog; does nothing when it is not shown.
     */
    public void hideProgress() {
        // May be called from any thread, like showProgress.
        runOnUiThread(this::dismissProgress);
    }

    @Override
    protected void onDestroy() {
        // A dialog left open would leak the screen's window.
        dismissProgress();
        // Dismissed before super.onDestroy, while the window still exists.
        super.onDestroy();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
