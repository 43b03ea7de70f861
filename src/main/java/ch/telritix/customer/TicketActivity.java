package ch.telritix.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import databinding.TicketBinding;

import java.io.IOException;

import k2.b_2;

/**
 * Scans QR codes with the camera and hands a recognised ticket back to MainActivity.
 */
public final class TicketActivity extends AppCompatActivity {

    private b_2 barcodeDetector;
    private j2.a_2 cameraSource;
    private final int requestCodeCameraPermission = 1001;
    /**
     * Both start empty, so the first non-empty scan always counts as new.
     */
    private String scannedValue = "";
    private String lastScannedMessage = "";
    private TicketBinding binding;
    private String host;

    /**
     * Inflates the layout, builds the detector and camera source, then wires the surface and
     * detection callbacks. This runs only once camera permission is held.
     */
    private final void setupControls() {
        TicketBinding it = TicketBinding.inflate(this.getLayoutInflater());
        g5.h_2.d(it, "inflate(layoutInflater)");
        TicketBinding inflated = it;
        this.binding = inflated;
        if (this.binding == null) {
            g5.h_2.m("binding");
            inflated = null;
        }

        it = inflated;
        ConstraintLayout constraintLayout = it.getRoot();
        g5.h_2.d(constraintLayout, "binding.root");
        this.setContentView(constraintLayout);
        TextView closeButton = (TextView) this.findViewById(R.id.buttonClose);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TicketActivity.this.finish();
                }
            });
        }

        b_2 detector = (new b_2.a_2((Context) this)).b(256).a();
        g5.h_2.d(detector, "Builder(this).setBarcode\u2026(Barcode.QR_CODE).build()");
        this.barcodeDetector = detector;
        if (this.barcodeDetector == null) {
            g5.h_2.m("barcodeDetector");
            detector = null;
        }

        this.cameraSource = (
                new j2.a_2
                        .a_3((Context) this, detector))
                .c(1920, 1080)
                .b(true)
                .a();
        TicketBinding currentBinding = this.binding;
        if (currentBinding == null) {
            g5.h_2.m("binding");
            currentBinding = null;
        }

        // The surface lifecycle drives the camera source: a(holder) runs on create and change, and
        // b() runs on destroy. An IOException is only printed, and the activity stays open.
        currentBinding.surfaceView.getHolder().addCallback(
                (SurfaceHolder.Callback) (new SurfaceHolder.Callback() {
                    @Override
                    @SuppressLint({"MissingPermission"})
                    public void surfaceCreated(SurfaceHolder holder) {
                        g5.h_2.e(holder, "holder");

                        try {
                            j2.a_2 source = TicketActivity.this.cameraSource;
                            if (source != null) {
                                source.a(holder);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        g5.h_2.e(holder, "holder");
                        j2.a_2 source = TicketActivity.this.cameraSource;
                        if (source != null) {
                            source.b();
                        }

                    }

                    @Override
                    @SuppressLint({"MissingPermission"})
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        g5.h_2.e(holder, "holder");

                        try {
                            j2.a_2 source = TicketActivity.this.cameraSource;
                            if (source != null) {
                                source.a(holder);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
        );
        b_2 registeredDetector = this.barcodeDetector;
        if (this.barcodeDetector == null) {
            g5.h_2.m("barcodeDetector");
            registeredDetector = null;
        }

        registeredDetector.d((new j2.b_2.b_3<k2.a_2>() {
            @Override
            public void release() {
                Toast.makeText(TicketActivity.this.getApplicationContext(), (CharSequence) "Scanner has been closed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(j2.b_2.a_2<k2.a_2> detections) {
                g5.h_2.e(detections, "detections");
                // Only frames containing exactly one barcode are handled, and frames with zero or
                // several are ignored.
                SparseArray barcodes = (SparseArray) detections.a();
                if (barcodes.size() == 1) {
                    TicketActivity activity = TicketActivity.this;
                    String rawValue = ((k2.a_2) barcodes.valueAt(0)).b;
                    g5.h_2.d(rawValue, "barcodes.valueAt(0).rawValue");
                    activity.scannedValue = rawValue;
                    // The prefix is rebuilt from host on every frame.
                    String prefix = "https://" + host + "/t/";

                    // A value accepted by the prefix check is passed to MainActivity as the ticket
                    // extra, once while it stays in view. Other values only raise a toast.
                    if (j5.c_2.e(scannedValue, prefix, false, 2, (Object) null) && !g5.h_2.a(TicketActivity.this.scannedValue, TicketActivity.this.lastScannedMessage)) {
                        String ticket = j5.c_2.c(TicketActivity.this.scannedValue, prefix, "", false, 4, (Object) null);
                        TicketActivity ticketActivity = TicketActivity.this;
                        // Stopping the camera, navigating and finishing all run together on the UI
                        // thread.
                        ticketActivity.runOnUiThread((Runnable) (new Runnable() {
                            public final void run() {
                                j2.a_2 source = ticketActivity.cameraSource;
                                if (source != null) {
                                    source.b();
                                }
                                Intent intent = new Intent(ticketActivity, MainActivity.class);
                                // If MainActivity is already in the task, CLEAR_TOP closes the
                                // activities above it, including this one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(ticketActivity.getString(R.string.ticket_value), ticket);
                                ticketActivity.startActivity(intent);
                                ticketActivity.finish();
                            }
                        }));
                    } else if (!g5.h_2.a(TicketActivity.this.scannedValue, TicketActivity.this.lastScannedMessage)) {
                        TicketActivity.this.unknownBarcode();
                    }

                    // This is updated after every single-barcode frame, whether it matched or not.
                    TicketActivity current = TicketActivity.this;
                    String lastValue = TicketActivity.this.scannedValue;
                    current.lastScannedMessage = lastValue;
                }

            }
        }));
    }

    /**
     * A Toast needs a Looper thread, so it is posted to the UI thread.
     */
    private final void unknownBarcode() {
        this.runOnUiThread((Runnable) (new Runnable() {
            public final void run() {
                Toast.makeText((Context) TicketActivity.this, (int) R.string.ticket_unknown, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private final void askForCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, this.requestCodeCameraPermission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the extra is absent, and it is used only to build the scan prefix.
        this.host = this.getIntent().getStringExtra(this.getString(R.string.ticket_host));
        // 0 is PERMISSION_GRANTED. Without the permission, controls are set up only after the
        // permission result arrives.
        if (ContextCompat.checkSelfPermission((Context) this, "android.permission.CAMERA") != 0) {
            this.askForCameraPermission();
        } else {
            this.setupControls();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera source exists only if setupControls ran, so it stays null when permission was
        // never granted.
        j2.a_2 source = this.cameraSource;
        if (this.cameraSource != null) {
            source.b();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        g5.h_2.e(permissions, "permissions");
        g5.h_2.e(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as happens when the request is cancelled, is ignored and
        // leaves the activity open without controls.
        if (requestCode == this.requestCodeCameraPermission && ((grantResults.length == 0) ^ true)) {
            if (grantResults[0] == 0) {
                this.setupControls();
            } else {
                // A denial closes the activity and then shows a toast.
                this.finish();
                Toast.makeText(this.getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
