/*
 * Runs a barcode scan inside a DecoratedBarcodeView. A CaptureManager owns the camera, the
 * decoding and the result sent back to the caller. onCreate sets the manager up from the launching
 * Intent and starts decoding. Each later lifecycle, permission and state-saving callback only
 * forwards to that manager, so the camera follows the screen's visibility. Key presses reach the
 * scanner view before the Activity's default handling.
 */
package com.fentevo.rremsapp.base.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fentevo.rremsapp.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scanner screen started by IntentIntegrator. A scan returns RESULT_OK with the text. Back and
 * camera errors finish without a data Intent, which the callers treat as no scan.
 */
public class CustomScannerActivity extends Activity {

    /**
     * Set in onCreate and used by every later callback, so it must never be called before onCreate
     * has run.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(this, barcodeScannerView);
        // The launching Intent's options are applied here, and a recreated screen gets its saved
        // state back through savedInstanceState.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Decoding starts once. The camera itself opens in onResume, through the manager.
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while the screen is not in front.
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This keeps the manager's state across recreation, so onCreate can restore it.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the scanner view consumes stops here. Any other key, such as Back, gets the
        // Activity's normal handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
