/*
 * Activity whose entire screen is one TextView that shows the application's module and asset
 * readiness flags, or the last error message. It registers itself as both ready callbacks before
 * starting the load, and calls clearCallbacks in onDestroy.
 */
package com.cyretra.essenzaapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import callbacks.ReadyCallback;

import edu.kansasstate.uhray.R;

/**
 * Starts loading and shows whether modules and assets are ready, or the error.
 */
public class LauncherActivity extends Activity implements ReadyCallback {
    private EssenzaApplication app;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);

        app = (EssenzaApplication) getApplication();
        app.setReadyCallbacks(this, this);
        app.startLoading();
        // Paints the current flags right away instead of waiting for the first callback.
        onReady();
    }

    @Override
    protected void onDestroy() {
        app.clearCallbacks();
        super.onDestroy();
    }

    @Override
    public void onReady() {
        status.setText(getString(R.string.status, app.isReady(), app.isAssetsReady()));
    }

    @Override
    public void onError(String message, Throwable error) {
        status.setText(getString(R.string.error, message));
    }
}
