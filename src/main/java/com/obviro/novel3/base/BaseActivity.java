/*
 * Abstract base activity that runs a fixed start-up sequence for its subclasses. onCreate inflates
 * getLayoutId, may finish at once, and tints the status bar from statusBarColor. It then runs
 * onBeforeInit, ButterKnife binding, initPresenter with the shared presenter, initToolbar when the
 * layout has a common toolbar, initView and initData, and finally records the stored night-mode
 * flag. onResume compares that flag with the stored preference and recreates the activity when
 * they differ. One loading dialog is created lazily and shared by the show, hide and dismiss
 * helpers.
 */
package com.obviro.novel3.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.vmi.reader.R;

import unnamed.AppConfig;
import unnamed.AppInfo;
import unnamed.LoadingDialog;
import unnamed.Presenter;
import unnamed.Prefs;
import unnamed.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity {

    // 0 selects the default primary dark colour, -1 leaves the status bar untouched
    public int statusBarColor = 0;
    /**
     * Set only in onCreate and only when statusBarColor is not -1; while it is null, the
     * full-screen methods skip tinting.
     */
    public View statusBarView = null;

    public Context context;
    public Toolbar toolbar;
    public LoadingDialog loadingDialog;

    /**
     * Hook that runs after status bar setup but before context is assigned and before views are
     * bound, so bound fields are still null here.
     */
    public void onBeforeInit() {
    }

    /**
     * Unlike hideLoading, this drops the reference, so the next getLoadingDialog builds a new
     * dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void enterFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (statusBarView != null) {
            // Restores the same colour onCreate chose: 0 maps to colorPrimaryDark, and any other
            // value is used as is.
            statusBarView.setBackgroundColor(statusBarColor == 0 ? ContextCompat.getColor(this, R.color.colorPrimaryDark) : statusBarColor);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * Created on first use and made cancelable, so showLoading can be called before any dialog
     * exists.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setCancelable(true);
        }

        return loadingDialog;
    }

    public boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A null array or null entries are skipped, so callers may pass views that are absent from the
     * layout.
     */
    public void showViews(View... views) {
        if (views != null && views.length > 0) {
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void hideViews(View... views) {
        if (views != null && views.length > 0) {
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initToolbar();

    /**
     * Subclasses that return a non-null value here skip the early-finish check in onCreate.
     */
    public String getStartParam() {
        return null;
    }

    public abstract void initPresenter(Presenter presenter);

    public boolean isNight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        String param = getStartParam();
        // With AppConfig enabled and Constant.crashCheckFlag below 1 (it starts at 0), an activity
        // without a start param shows a toast and finishes; none of the init hooks run.
        if (AppConfig.INSTANCE.isEnabled() && 1 > Constant.crashCheckFlag && param == null) {
            Toast.makeText(this, R.string.crash, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Read during super-class onCreate, so subclasses must set statusBarColor in a field
        // initializer or before calling super.onCreate.
        int color = statusBarColor;
        if (color == 0) {
            statusBarView = StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else if (color != -1) {
            statusBarView = StatusBarUtil.setStatusBarColor(this, color);
        }
        onBeforeInit();
        context = this;
        ButterKnife.bind(this);
        initPresenter(AppInfo.getPresenter());
        // The toolbar is optional; initToolbar runs before setSupportActionBar only when the
        // layout has common_toolbar.
        toolbar = findViewById(R.id.common_toolbar);
        if (toolbar != null) {
            initToolbar();
            setSupportActionBar(toolbar);
        }

        initView();

        initData();
        // Recorded after init so onResume can tell whether the preference changed while this
        // activity was in the background.
        isNight = Prefs.getInstance().getBoolean("isNight");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the dialog so it does not outlive the activity window.
        dismissLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On change, the global night mode is set to match and the activity recreates; the new
        // instance records the current flag, so it does not recreate again.
        if (Prefs.getInstance().getBoolean("isNight", false) != isNight) {
            if (Prefs.getInstance().getBoolean("isNight", false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            recreate();
        }
    }
}
