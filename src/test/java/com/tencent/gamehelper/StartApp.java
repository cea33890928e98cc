package com.tencent.gamehelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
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
import org.robolectric.shadows.ShadowActivity;

import stubserver.StandInServer;

/**
 * Not a test: starts the app the way Android does and follows its own flow.
 *   mvn -q test -Dtest=StartApp [-Dserver.data=DIR] [-Dstart.account=QQ] [-Dstart.password=PW]
 * The server stand-in answers from stubs/server/data (or DIR). The app's Application (the loader's,
 * hosting MainApplication) is up before this runs; the launcher WelcomeActivity starts, the sign-in
 * screen is filled in with the QQ sign-in stand-in's account, a game is chosen where the app asks,
 * and the run ends at the main screen (or the last screen in the build). It prints the main
 * screen's tabs (opening each), that screen's view tree and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(new File(System.getProperty("server.data", "stubs/server/data")));
        AppConfig.apiBaseUrl = server.url();
        AppConfig.commentBaseUrl = server.url();
        AppConfig.apiHost = server.host();
        AppConfig.apiPort = server.tcpPort();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Server stand-in: " + server.url());

        Activity current = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        String end = null;
        for (int step = 0; step < 400 && end == null; step++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            // a start for a result is also listed among the plain starts: take it off there too
            Intent plain = shadow.getNextStartedActivity();
            Intent next = forResult != null ? forResult.intent : plain;
            if (next != null) {
                String name = next.getComponent().getClassName();
                System.out.println(simple(current) + " -> " + name.substring(name.lastIndexOf('.') + 1));
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(name).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    end = name.substring(name.lastIndexOf('.') + 1) + " is not in the build yet: the start ends at "
                            + simple(current);
                    break;
                }
                Activity caller = current;
                current = Robolectric.buildActivity(cls, next).setup().get();
                if (forResult != null) {
                    current = drive(current, caller, forResult.requestCode);
                }
            } else if (current.isFinishing()) {
                end = simple(current) + " finished";
            }
        }
        System.out.println(end != null ? end : "Current screen: " + simple(current));
        if (current instanceof MainActivity) {
            printTabs((MainActivity) current);
        }
        View root = current.getWindow().getDecorView();
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.stop();
    }

    /**
     * Uses a screen that was started for a result as a person would (signs in, picks the first
     * game), waits for it to finish and hands its result back; returns the caller, or the screen
     * when it stays.
     */
    private static Activity drive(Activity screen, Activity caller, int requestCode) throws Exception {
        EditText account = screen.findViewById(R.id.login_account);
        if (account != null) {
            account.setText(System.getProperty("start.account", "10001"));
            ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("start.password", "password"));
            screen.findViewById(R.id.login_qq).performClick();
        }
        View list = screen.findViewById(R.id.game_list);
        if (list instanceof ListView && ((ListView) list).getCount() > 0) {
            ((ListView) list).setItemChecked(0, true);
            screen.findViewById(R.id.game_select_ok).performClick();
        }
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!screen.isFinishing()) {
            return screen;
        }
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        return caller;
    }

    /** Prints the main screen's bottom tabs and opens each, naming the page it shows. */
    private static void printTabs(MainActivity main) throws Exception {
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            if (tab.getVisibility() == View.VISIBLE) {
                tab.setChecked(true);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                GameMenuManager.TabHolder shown = GameMenuManager.getInstance().getCurrentTab();
                System.out.println("Tab " + i + ": \"" + tab.getText() + "\" -> "
                        + (shown != null ? shown.fragment.getClass().getSimpleName() : "none"));
            }
        }
        ((RadioButton) tabs.getChildAt(0)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String simple(Activity a) {
        return a.getClass().getSimpleName();
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? " #" + resName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String resName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return Integer.toHexString(v.getId());
        }
    }
}
