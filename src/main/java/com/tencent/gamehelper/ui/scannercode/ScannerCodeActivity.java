/*
 * Reads a QR code from a still picture and sends it to the server to finish a scan login. The
 * picture comes either as the "image_uri" extra at start or through the system picker. readCode
 * loads it, shows it, decodes it with ZXing and keeps the text in code, enabling confirm only when
 * a code was found. Confirm sends code with the intent's "account" and "game_ID" extras as a
 * ScanLoginScene on the shared net queue. The activity closes on success and shows the server's
 * message otherwise.
 */
package com.tencent.gamehelper.ui.scannercode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs a PC game in by QR code: the code is read from a picture (the "image_uri" extra, else one
 * the user picks) rather than from the camera, then sent with the bound account ("account") and
 * the game ("game_ID") so the PC client waiting on that code signs in.
 */
public class ScannerCodeActivity extends BaseActivity {
    /**
     * Request code that ties the picker's answer back in onActivityResult.
     */
    private static final int REQUEST_PICK = 1;
    /**
     * Text of the last decoded QR code; null when the current picture had none.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_code);
        setTitle(R.string.discover_scanner_title);
        findViewById(R.id.scanner_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image type lets any content provider return a picture
                // Uri.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK);
            }
        });
        findViewById(R.id.scanner_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // A picture passed in at start is read at once, so the user can confirm without picking.
        String image = getIntent().getStringExtra("image_uri");
        if (image != null) {
            readCode(Uri.parse(image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results with no Uri are ignored, leaving the earlier picture and
        // code in place.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            readCode(data.getData());
        }
    }

    private void readCode(Uri uri) {
        Bitmap bitmap = null;
        try {
            // An exception while opening or decoding is printed and leaves bitmap null, which the
            // steps below show as no code.
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.scanner_image)).setImageBitmap(bitmap);
        // Decoding is skipped for a picture that failed to load.
        code = bitmap == null ? null : decode(bitmap);
        ((TextView) findViewById(R.id.scanner_code_text)).setText(code != null ? code : getString(R.string.discover_scanner_no_code));
        // Confirm is enabled only once a code was read from the current picture.
        findViewById(R.id.scanner_confirm).setEnabled(code != null);
    }

    /** The text of the QR code in the picture, or null when there is none. */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel; for example, a 1080 by 1920 picture needs 2,073,600 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // ZXing turns the pixels into luminance, binarizes them with a local threshold and
            // searches for a QR code. When none is found or it can't be read, the reader throws
            // and null is returned.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void login() {
        // A missing "game_ID" extra sends game 0, and a missing "account" extra sends null.
        ScanLoginScene scene = new ScanLoginScene(getIntent().getStringExtra("account"), getIntent().getIntExtra("game_ID", 0), code);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject data, Object tag) {
                // The result is posted to the UI thread so the toast and finish() run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both errType and errCode to be 0; any other pair shows the
                        // server's message and keeps the screen open.
                        if (errType == 0 && errCode == 0) {
                            showToast(getString(R.string.discover_scanner_done));
                            finish();
                        } else {
                            showToast(errMsg);
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    /** Sends the code read from the PC client's QR code with the account that logs in. */
    static class ScanLoginScene extends BaseNetScene {
        /**
         * Filled once in the constructor; getParams returns this same map on each call.
         */
        private final Map<String, Object> params = new HashMap<>();

        ScanLoginScene(String account, int gameId, String code) {
            AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
            // userId and token are sent only when platform account info exists; uin, gameId and
            // code always go.
            if (info != null) {
                params.put("userId", info.userId);
                params.put("token", info.token);
            }
            params.put("uin", account);
            params.put("gameId", gameId);
            params.put("code", code);
        }

        @Override
        protected String getPath() {
            return "/game/scanlogin";
        }

        @Override
        protected Map<String, Object> getParams() {
            return params;
        }
    }
}
