package com.sydalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.sydalio.support.PluginMeta;
import app.sydalio.support.ProjectModule;

/**
 * The SDK's view of the app and the device: its preferences, the plugin metadata
 * (sydalio_meta.xml), the device and language data sent with requests, the current activity, and
 * the locale helpers. Created by StringLocalizer.initialize, which fills the static fields.
 */
public class AppConfig {

    public static SharedPreferences prefs;
    public static PluginMeta menuMetadata = new PluginMeta();

    /** The SDK's current language as a tag, e.g. de-AT; PluralRules picks its rule by it. */
    public static String currentLocale = Locale.getDefault().toLanguageTag();
    /** Language of the default locale, e.g. de. */
    public static String deviceLanguage;
    /** Language and region of the default locale, e.g. de-AT (de when there is no region). */
    public static String deviceLanguageLong;
    /** The default locale as Locale.toString gives it, e.g. de_AT. */
    public static String deviceLocale;

    public static String deviceModel = Build.MODEL;
    public static String platform = "android";
    public static String operatingSystem = Build.VERSION.RELEASE;
    public static String bundleIdentifier;
    public static String bundleVersion;
    /** Device id, made once and kept in the preferences. */
    public static String did;
    /** "true" when the app was installed by a store, "false" when side-loaded. */
    public static String genuine;
    public static int width;
    public static int height;

    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static Application trackedApplication;

    static {
        applyDefaults();
    }

    public AppConfig(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("Sydalio", Context.MODE_PRIVATE);
        did = prefs.getString("SydalioDeviceId", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            prefs.edit().putString("SydalioDeviceId", did).apply();
        }
        bundleIdentifier = app.getPackageName();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(bundleIdentifier, 0);
            bundleVersion = info.versionName;
            genuine = String.valueOf(app.getPackageManager().getInstallerPackageName(bundleIdentifier) != null);
        } catch (Exception e) {
            bundleVersion = "";
            genuine = "false";
        }
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        menuMetadata = new PluginMeta();
        menuMetadata.readMetaFromAssets(app);

        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        if (app instanceof Application && app != trackedApplication) {
            trackedApplication = (Application) app;
            trackedApplication.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        applyDefaults();
    }

    /** Remembers the activity in front, for dialogs, overlays and screenshots. */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle state) { activity = new WeakReference<>(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { activity = new WeakReference<>(a); }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) {
            if (activity.get() == a) {
                activity = new WeakReference<>(null);
            }
        }
    }

    /// Languages and locales

    /** Takes the language fields from the default locale (after it changed). */
    public static void applyDefaults() {
        Locale locale = Locale.getDefault();
        deviceLanguage = locale.getLanguage();
        deviceLanguageLong = locale.getCountry().isEmpty() ? deviceLanguage : deviceLanguage + "-" + locale.getCountry();
        deviceLocale = locale.toString();
        currentLocale = deviceLanguageLong;
    }

    /** "de_AT", "de-rAT" and "de-AT" all give "de-AT"; "DE" gives "de". */
    public static String parseLanguage(String code) {
        String[] parts = splitLocale(code);
        return parts[1];
    }

    /** Splits a locale string into language, language-region and region (null without one). */
    public static String[] splitLocale(String code) {
        String[] parts = code.trim().replace('_', '-').split("-");
        String lang = parts[0].toLowerCase(Locale.US);
        String region = null;
        if (parts.length > 1) {
            region = parts[1].startsWith("r") && parts[1].length() == 3 ? parts[1].substring(1) : parts[1];
            if (region.length() == 2) {
                region = region.toUpperCase(Locale.US);
            }
        }
        return new String[]{lang, region == null ? lang : lang + "-" + region, region};
    }

    public static Locale toLocale(String language) {
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    public static void applyLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    public static Context createLocalizedContext(Context context, Configuration config) {
        return context.createConfigurationContext(config);
    }

    public static Context createActivityContext(Activity activity, Resources resources, Configuration config) {
        return activity.createConfigurationContext(config);
    }

    /** The package of the app's R classes as the plugin metadata names it, or null. */
    public static String getDefaultLanguage() {
        return menuMetadata.getPackageName();
    }

    /** A trimmed value, or null when there is none. */
    public static String normalizeLanguage(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    /// Plugin metadata

    /** Whether strings of this key may be uploaded: the plugin's allow list names it. */
    public static boolean shouldIncludeKey(String key) {
        return key != null && menuMetadata.getAllowedStrings().contains(key);
    }

    public static Set<ProjectModule> getPlugins() {
        return menuMetadata.getModules();
    }

    /** All modules were built with the same plugin version. */
    public static boolean isModulesVersionCompatible() {
        String version = null;
        for (ProjectModule module : menuMetadata.getModules()) {
            if (version != null && !version.equals(module.version)) {
                return false;
            }
            version = module.version;
        }
        return true;
    }

    /** Every module's plugin version equals the SDK's version. */
    public static boolean isSdkPluginVersionEqual() {
        for (ProjectModule module : menuMetadata.getModules()) {
            if (!Sydalio.sdkVersion().equals(module.version)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPluginPresent() {
        return menuMetadata.isMetaFileFound();
    }

    /// The app and its environment

    public static boolean isDebugMode() {
        return Debug.isDebuggerConnected();
    }

    public static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static boolean isUiTesting() {
        return hasClass("androidx.test.espresso.Espresso");
    }

    public static boolean isFlutterApp() {
        return hasClass("io.flutter.embedding.engine.FlutterEngine");
    }

    public static boolean isReactNativeApp() {
        return hasClass("com.facebook.react.ReactActivity");
    }

    public static boolean isReactNativeOrFlutter() {
        return isReactNativeApp() || isFlutterApp();
    }

    /** A React Native or Flutter app that also runs the Sydalio plugin on its native part. */
    public static boolean isHybridFramework() {
        return isReactNativeOrFlutter() && isPluginPresent();
    }

    /** Emulators can't do multi-finger gestures, so the draft gestures take one finger there. */
    public static boolean usesOneFinger() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.PRODUCT.contains("sdk");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** True when the class itself has this simple name. */
    public static boolean isClassNamed(Class<?> type, String simpleName) {
        return type != null && type.getSimpleName().equals(simpleName);
    }

    /** True when the class or one of its superclasses has this simple name. */
    public static boolean hasSuperclassNamed(Class<?> type, String simpleName) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /// Activity and screen

    public static Activity getActivity() {
        return activity.get();
    }

    /** The window content of the activity in front, or an empty list. */
    public static List<View> getVisibleViews() {
        List<View> views = new ArrayList<>();
        Activity a = getActivity();
        if (a != null && a.getWindow() != null) {
            views.add(a.getWindow().getDecorView());
        }
        return views;
    }

    /** Draws the views, each at its place on screen, into one PNG the size of the first. */
    public static byte[] captureScreenshot(List<View> views) {
        if (views.isEmpty() || views.get(0).getWidth() <= 0 || views.get(0).getHeight() <= 0) {
            return new byte[0];
        }
        View first = views.get(0);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] origin = new int[2];
        first.getLocationOnScreen(origin);
        for (View view : views) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0] - origin[0], location[1] - origin[1]);
            view.draw(canvas);
            canvas.restore();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /// Signing

    /** HMAC-SHA256 of the text under the project secret, as lower-case hex ("" without a secret). */
    public static String hmac(String text, String secret) {
        if (secret == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
