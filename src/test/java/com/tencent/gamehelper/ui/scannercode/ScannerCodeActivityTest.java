package com.tencent.gamehelper.ui.scannercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerCodeActivityTest {

    /** The code in the given picture is read and sent with the account to log the PC game in. */
    @Test
    public void codeFromPictureSentForPcLogin() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.userId = "7";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        WelcomeActivity.isAppLaunched = true;

        // The matrix is 200 by 200, the same size as the bitmap, with true marking a dark module.
        BitMatrix matrix = new QRCodeWriter().encode("pc-login-42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // x walks columns and y rows, matching BitMatrix.get(x, y), so the picture is not
        // transposed.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect and the file keeps every module
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerCodeActivity.class);
        // The request is expected to carry this "10001" as uin, not the account's userId "7".
        intent.putExtra("account", "10001");
        intent.putExtra("game_ID", 10011);
        intent.putExtra("image_uri", Uri.fromFile(png).toString());
        ScannerCodeActivity activity = Robolectric.buildActivity(ScannerCodeActivity.class, intent).setup().get();
        // No looper pumping happens before this check, so the code must already be decoded by the
        // end of setup.
        assertEquals("pc-login-42", ((TextView) activity.findViewById(R.id.scanner_code_text)).getText().toString());
        activity.findViewById(R.id.scanner_confirm).performClick();
        // Up to 1500 rounds of 10 ms, about 15 seconds of real time, for the network answer to
        // finish the activity.
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        server.stop();

        boolean sent = false;
        // The |= keeps any earlier match, so the check passes if any recorded request fits,
        // whatever its position in the list.
        for (StandInServer.Request r : server.requests()) {
            sent |= r.path.equals("/game/scanlogin") && "pc-login-42".equals(r.params.get("code"))
                    && "10001".equals(r.params.get("uin")) && "10011".equals(r.params.get("gameId"));
        }
        assertTrue(sent);
        assertTrue(activity.isFinishing());
    }
}
