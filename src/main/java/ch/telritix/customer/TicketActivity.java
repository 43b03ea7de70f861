package ch.telritix.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public final class TicketActivity extends AppCompatActivity {

    /**
     * Built in setupControls, so it stays null when camera permission is never granted.
     */
    private b_2 barcodeDetector;
    /**
     * Null until setupControls runs; the surface callbacks and onDestroy check it for null because
     * setup never happens when permission is denied.
     */
    private j2.a_2 cameraSource;
    /**
     * Request code, 1001, that ties onRequestPermissionsResult to this activity's own camera
     * request; results for other codes are ignored.
     */
    private final int requestCodeCameraPermission = 1001;
    private String scannedValue = "";
    /**
     * scannedValue holds the latest single-barcode detection and lastScannedMessage the one before
     * it; comparing the two keeps a code held in view from acting more than once.
     */
    private String lastScannedMessage = "";
    private TicketBinding binding;
    private String host;

    private final void setupControls() {
        // The binding must exist before setContentView and before the surface callback is
        // registered on binding.surfaceView.
        this.binding = TicketBinding.inflate(this.getLayoutInflater());
        g5.h_2.d(this.binding, "inflate(layoutInflater)");
        if (this.binding == null) {
            g5.h_2.m("binding");
        }

        ConstraintLayout constraintLayout = this.binding.getRoot();
        g5.h_2.d(constraintLayout, "binding.root");
        this.setContentView(constraintLayout);
        // The close button is looked up by id and may be absent; when present, a tap finishes the
        // screen without setting a result.
        TextView closeButton = this.findViewById(R.id.buttonClose);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TicketActivity.this.finish();
                }
            });
        }

        // The detector must be built before the camera source, whose builder takes it as an
        // argument.
        this.barcodeDetector = (new b_2.a_2(this)).b(k2.a_2.QR_CODE).a();
        g5.h_2.d(this.barcodeDetector, "Builder(this).setBarcode\u2026(Barcode.QR_CODE).build()");
        if (this.barcodeDetector == null) {
            g5.h_2.m("barcodeDetector");
        }

        // Built around the detector with the arguments 1920, 1080 and true; the surface callbacks,
        // not this code, call a(holder) on it.
        this.cameraSource = (
                new j2.a_2
                        .a_3(this, this.barcodeDetector))
                .c(1920, 1080)
                .b(true)
                .a();
        if (this.binding == null) {
            g5.h_2.m("binding");
        }

        this.binding.surfaceView.getHolder().addCallback(
                new SurfaceHolder.Callback() {
                    // surfaceCreated and surfaceChanged both call a(holder), so the source is
                    // handed the surface again on every format or size change; an IOException is
                    // only printed.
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

                    // b() is called on the source when the surface goes away, and onDestroy calls
                    // it again.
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
                }
        );
        if (this.barcodeDetector == null) {
            g5.h_2.m("barcodeDetector");
        }

        this.barcodeDetector.d(new j2.b_2.b_3<k2.a_2>() {
            @Override
            public void release() {
                Toast.makeText(TicketActivity.this.getApplicationContext(), "Scanner has been closed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(j2.b_2.a_2<k2.a_2> detections) {
                g5.h_2.e(detections, "detections");
                SparseArray<k2.a_2> barcodes = detections.a();
                // Only frames with exactly one barcode are handled; frames with zero or several
                // are ignored and leave lastScannedMessage unchanged.
                if (barcodes.size() == 1) {
                    String rawValue = barcodes.valueAt(0).b;
                    g5.h_2.d(rawValue, "barcodes.valueAt(0).rawValue");
                    TicketActivity.this.scannedValue = rawValue;
                    String prefix = "https://" + host + "/t/";
                    // Frames without exactly one barcode do not reset the comparison, so the same
                    // code shown again after leaving view still counts as already seen.
                    boolean isNewValue = !g5.h_2.a(TicketActivity.this.scannedValue, TicketActivity.this.lastScannedMessage);

                    // A value accepted by the prefix check is passed to MainActivity as the ticket
                    // extra, once while it stays in view. Other values only raise a toast.
                    if (j5.c_2.e(scannedValue, prefix, false, 2, null) && isNewValue) {
                        // ticket is derived from scannedValue, the prefix and the empty string by
                        // j5.c_2.c, and is held in a local before the Runnable runs, so later
                        // detections cannot change it.
                        String ticket = j5.c_2.c(TicketActivity.this.scannedValue, prefix, "", false, 4, null);
                        // The hand-off runs through runOnUiThread; b() is called on the camera
                        // source before MainActivity is started.
                        TicketActivity.this.runOnUiThread(new Runnable() {
                            public final void run() {
                                j2.a_2 source = TicketActivity.this.cameraSource;
                                if (source != null) {
                                    source.b();
                                }
                                Intent intent = new Intent(TicketActivity.this, MainActivity.class);
                                // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                                // closes the activities above it, this one included.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The extra key is the ticket_value string resource, so the
                                // receiving side must read the same resource key.
                                intent.putExtra(TicketActivity.this.getString(R.string.ticket_value), ticket);
                                TicketActivity.this.startActivity(intent);
                                TicketActivity.this.finish();
                            }
                        });
                    } else if (isNewValue) {
                        TicketActivity.this.unknownBarcode();
                    }

                    // Updated after every single-barcode frame, whether or not the value was
                    // accepted.
                    TicketActivity.this.lastScannedMessage = TicketActivity.this.scannedValue;
                }

            }
        });
    }

    /**
     * Posts the ticket_unknown toast through runOnUiThread, the same way the hand-off path is
     * posted.
     */
    private final void unknownBarcode() {
        this.runOnUiThread(new Runnable() {
            public final void run() {
                Toast.makeText(TicketActivity.this, R.string.ticket_unknown, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The answer arrives in onRequestPermissionsResult with requestCodeCameraPermission as its
     * request code.
     */
    private final void askForCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, this.requestCodeCameraPermission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host must be set before setupControls can run, since the detection processor builds its
        // prefix from it.
        this.host = this.getIntent().getStringExtra(this.getString(R.string.ticket_host));
        // Without the permission, controls are set up only after the permission result arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.askForCameraPermission();
        } else {
            this.setupControls();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cameraSource is null when permission was never granted, because setupControls then never
        // ran.
        if (this.cameraSource != null) {
            this.cameraSource.b();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        g5.h_2.e(permissions, "permissions");
        g5.h_2.e(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, does nothing and leaves the
        // screen open without controls.
        if (requestCode == this.requestCodeCameraPermission && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setupControls();
            } else {
                // On denial the activity finishes first; the toast uses the application context,
                // which outlives this activity.
                this.finish();
                Toast.makeText(this.getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
