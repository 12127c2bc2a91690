package com.zenrania.changers.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.accounts.Account;
import android.accounts.AccountManager;

import backend.BackendServer;

import com.zenrania.changers.app.App;
import com.zenrania.changers.auth.AuthTokenCache;
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper;
import com.zenrania.changers.data.web.shared.BearerAuthHeaders;
import com.zenrania.changers.data.web.shared.ServerConfig;
import com.zenrania.changers.data.web.shared.WebClientBuilder;
import com.zenrania.changers.data.web.user.IUserApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, the way its host does it: Robolectric creates the Application and launches the
 * LAUNCHER activity, with the backend stand-in running on this machine; the activities it starts are
 * followed, then the visible texts of the screen reached are printed and a PNG of it is written to
 * app/target/screen.png. Not a test: run it with the command in the README. -Dscreen=NAME opens that
 * activity (a simple class name under com.zenrania.changers) after the start; -Dlogin=EMAIL starts as
 * that user of the stand-in's seed (password Secret123) logged in (account, token, profile) and
 * onboarded, as the login screen and the onboarding leave the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static BackendServer backend;

    /** Before Robolectric creates App: the SDKs that App sets up read the server setting then. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("changers.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("changers.server");
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        {
            android.app.Application app = RuntimeEnvironment.getApplication();
            if (System.getProperty("login") != null) logIn(app, System.getProperty("login"));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                System.out.println("The manifest names no LAUNCHER activity.");
                return;
            }
            // The system runs the app's tracking service: binding it (the tracking screen does) hands its binder.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, com.zenrania.changers.tracking.service.TrackingService.class),
                    Robolectric.buildService(com.zenrania.changers.tracking.service.TrackingService.class).create().get().onBind(null));
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().visible().get();
            for (int hop = 0; hop < 10; hop++) {
                // Each screen gets a few seconds for its web calls, answered on other threads, and their callbacks.
                long settled = System.currentTimeMillis() + 4000;
                while (System.currentTimeMillis() < settled) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                String screen = System.getProperty("screen");
                if (next == null && screen != null && !activity.getClass().getSimpleName().equals(screen)) {
                    next = new Intent(app, findScreen(screen));
                }
                if (next == null || next.getComponent() == null) break;
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().visible().get();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        }
    }

    private static void logIn(android.app.Application app, String email) throws Exception {
        IUserApi api = new WebClientBuilder(ServerConfig.INSTANCE.url("https://api.service.example/api/"))
                .createRetrofit(app).create(IUserApi.class);
        String token = api.logUserIn(new IUserApi.LogUserInRequestData(email, "Secret123", null)).execute()
                .body().getData().getToken();
        Account account = new Account(email, "com.zenrania.changers.allianz");
        AccountManager.get(app).addAccountExplicitly(account, "Secret123", null);
        AccountManager.get(app).setAuthToken(account, "Full access", token);
        AuthTokenCache.INSTANCE.write(token);
        new ProfileDocumentMapper(App.Companion.getCouchbase()).save(
                api.readProfile(BearerAuthHeaders.INSTANCE.bearerHeader(token)).execute().body().getData());
        App.Companion.getPrefs().setOnboarded(true);
    }

    private static Class<? extends Activity> findScreen(String simpleName) throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES);
        for (android.content.pm.ActivityInfo activity : info.activities) {
            if (activity.name.endsWith("." + simpleName)) {
                return Class.forName(activity.name).asSubclass(Activity.class);
            }
        }
        throw new IllegalArgumentException("No activity named " + simpleName + " in the manifest");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
