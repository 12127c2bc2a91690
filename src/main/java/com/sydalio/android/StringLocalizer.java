/*
 * Serves app strings from a downloaded translation database instead of the APK resources. When the
 * database has no value, it falls back to the resources, a caller default or the key itself. It
 * keeps that database current through signed HTTP requests that run one at a time on a background
 * handler thread. init builds the single shared instance: initialize reads manifest meta-data,
 * creates the database, timers and gesture trackers, and init blocks until ready is set; every
 * public lookup first checks database.ready and enabled and otherwise reads resources directly.
 * Strings the database lacks are gathered into missingEntries, either by storeMissingEntry during
 * lookups or by fillMissingStrings after the first server response, and a countdown timer sends
 * them with the next update. In draft mode, touch gestures open a PIN dialog or a floating overlay
 * from which screenshots with on-screen string positions are uploaded and issues are filed.
 */
package com.sydalio.android;

import app.sydalio.support.AppLog;
import app.sydalio.support.BottomNavigationMenuInterceptor;
import app.sydalio.support.ErrorCode;
import app.sydalio.support.LanguageConfig;
import app.sydalio.support.MenuInflaterWrapper;
import app.sydalio.support.MenuModel;
import app.sydalio.support.NavigationViewMenuInterceptor;
import app.sydalio.support.PluralRules;
import app.sydalio.support.ProjectModule;
import app.sydalio.support.TextViewInterceptor;
import app.sydalio.support.json.JsonStreamReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringLocalizer {

    /** Set until the first update has finished and logged the initialisation result. */
    public static boolean initializing = true;

    /** Set until local strings have been compared with the database after the first successful response. */
    public static boolean allowStrings = true;

    /** Maximum key length in bytes that can be uploaded. */
    public static int maxIdLength = 997;

    /** Key length in bytes above which a key equal to its source text is warned about. */
    public static int recommendedIdLength = 20;

    /**
     * Created lazily and returned by getInstance; it stays null until the first call to that
     * method.
     */
    public static StringLocalizer instance;

    /**
     * Overwritten in initialize only when the manifest meta-data explicitly contains the
     * initial-update key, because Bundle.getBoolean reports false for an absent key and the
     * default here is true.
     */
    public static boolean initialUpdate = true;

    /**
     * When set, string positions for screenshots are requested from this handler
     * instead of being collected and uploaded.
     */
    public static StringPositionsCallback positionHandler = null;

    public static final Boolean DEFAULT_FLAG = Boolean.TRUE;

    public static final String[] tagPrefixes = new String[] { "applnga:", "aplnga:" };

    /** Set when a Compose view was found, so uploaded screenshots use OCR. */
    public boolean screenshotPending;

    /** The package name where the R classes of the app are expected */
    public String resourcePackage;

    /**
     * Built first in initialize from the context passed to init; isEnabledStored and the other
     * preference readers rely on the preferences it sets up.
     */
    public AppConfig settings;
    /**
     * Holds the application context once set; setContext ignores any later context, so the first
     * non-null one given to init or createMenuInflater wins.
     */
    public Context context;
    /**
     * The resources used by every fallback lookup; setDeviceLocale replaces them with the
     * resources of a context localized to the chosen locale, so the fallbacks follow a runtime
     * language change.
     */
    public Resources resources;

    /**
     * Created in initialize with a 10000 ms countdown; queueMissingTranslations starts it and its
     * onFinish sends every queued entry with one update.
     */
    public MissingEntriesTimer missingEntriesTimer;
    /**
     * Created in initialize with a 5000 ms countdown; dispatchTouch starts it when the required
     * number of fingers is down and cancels it on any finger lift, so the PIN dialog needs an
     * unbroken hold.
     */
    public PinLockTimer pinTimer;

    /**
     * Groups requested by update when the caller passes none; initialize seeds it with main and
     * then appends the comma-separated groups from the meta-data.
     */
    public List<String> updateGroups;
    /**
     * Languages used when update is called without any; they still pass through filterLanguages,
     * which adds the base language, the device language and short forms.
     */
    public List<String> updateLanguages;
    /**
     * Host suffixes checked by isTrustedHost; when the request host ends with one of them, a due
     * monthly active user report does not force the update to POST.
     */
    public List<String> trustedHosts;

    /**
     * Bound to the main looper; runDelayed posts toasts, dialogs, screen tag adapter updates and
     * screenshot capture through it from the background threads.
     */
    public final Handler mainHandler = new Handler(
            Looper.getMainLooper());

    /**
     * Default backend, may be overridden by the SydalioHost meta-data.
     */
    public String baseUrl = "https://sdkapicdn.sydalio.com";

    /**
     * Host that is tried first when set through the SydalioProxyHost meta-data.
     */
    public String proxyHost = null;

    /**
     * Current draft state, changed only through setDraftMode and persisted by saveDraftMode; while
     * set, lookups prefer draft values, updates request every group from version 0 and screenshot
     * capture is allowed.
     */
    public boolean draftMode = false;

    /** Set from the SydalioTranslateWebViews meta-data, off by default. */
    public boolean webViewTranslation = false;

    public boolean reservedFlag = false;

    /**
     * Maps a language to key-to-default-value pairs for strings the server lacks; every access
     * synchronizes on this map because the db thread, the missing-entries timer and UI-thread
     * lookups all touch it.
     */
    public final HashMap<String, HashMap<String, String>> missingEntries = new HashMap<>();

    /**
     * Set while a batch waits on missingEntriesTimer; MissingEntriesTimer.onFinish clears it, and
     * the next stored entry then starts a new countdown.
     */
    public boolean missingQueued = false;

    /**
     * Built without a context until initialize replaces it with one bound to the app context; the
     * lookups check its ready flag before using any stored translation.
     */
    public LocalDatabase database = new LocalDatabase(null);

    // Variables for multithreading
    public HandlerThread dbThread = null;
    /**
     * The thread and its handler are created lazily by runOnDbThread; init, update and
     * requestIssue post their work there and it runs one task at a time in posting order.
     */
    public Handler dbHandler = null;

    /** Set from the SydalioListenOnLayoutChange meta-data. */
    public boolean listenOnLayoutChange = false;

    /** Set from the SydalioSkipAllowStrings meta-data, or for vanilla React Native and Flutter apps. */
    public boolean skipAllowStrings = false;

    /**
     * Enables verbose logging of each resolved key and value inside getString2; set from the
     * matching boolean meta-data entry during initialize.
     */
    public boolean logGetString = false;

    private final ThreadLocal<Set<String>> referenceChain = new ThreadLocal<Set<String>>() {
        @Override protected Set<String> initialValue() {
            return new HashSet<String>();
        }
    };

    /**
     * A boolean indicating whether the localizer has finished its initialisation.
     */
    public volatile boolean ready = false;
    /**
     * A boolean indicating whether the localizer is enabled. This is true by default,
     * can be changed at runtime with setEnabled(boolean) which also persists this setting.
     */
    public boolean enabled = true;

    /**
     * When false, init, update and requestIssue run their work directly on the calling thread
     * instead of posting it to the db thread; init clears it when AppConfig reports the test
     * runner.
     */
    public boolean backgroundThreads = true;

    /**
     * Set from the SydalioDraftModeEnabled meta-data; draft mode gestures only work while this is true.
     */
    public boolean draftModeEnabled = true;

    /**
     * Maps each plural category to the suffix used in keys such as items[one]; filled in
     * initialize and read by getPluralString and by both resource scans.
     */
    public HashMap<Sydalio.PluralCategory, String> pluralNames = null;

    /// Draft overlay

    public ViewGroup draftOverlay = null;
    /**
     * Both overlays stay non-null from inflation until their remove method runs, even when adding
     * the window failed; the show methods use that to refuse a second overlay.
     */
    public ViewGroup issueOverlay = null;

    /**
     * Parallel to gestureCallbacks: dispatchTouch runs the callback at the same index when a
     * tracker matches, so the two lists must always be added to in the same order.
     */
    public List<TouchGestureListener> gestureTrackers = new ArrayList<>();
    public List<ValueAction<Object>> gestureCallbacks = new ArrayList<>();

    /**
     * Counts down while the PIN gesture is held; when it finishes it shows a PIN dialog over the
     * remembered activity, and a correct PIN toggles draft mode, saves it and restarts the app.
     */
    public class PinLockTimer extends CountDownTimer {
        public WeakReference<Activity> activityRef;
        /**
         * True between startTimer and cancelTimer; dispatchTouch starts the countdown only when it
         * is false, so further down events during a hold do not restart it.
         */
        public boolean active = false;
        public StringLocalizer owner;

        public PinLockTimer(long ticks, StringLocalizer owner) {
            // The countdown interval equals the total duration, so only onFinish does any work.
            super(ticks, ticks);
            this.owner = owner;
            active = false;
        }

        @Override
        public void onFinish() {
            // The activity is held weakly; if it was collected during the countdown, nothing is
            // shown.
            if (activityRef.get() == null) { return; }
            final Activity activity = activityRef.get();
            // The dialog is built and shown on the activity's UI thread, whatever thread delivers
            // onFinish.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.LayoutIds.sydalio_login);

                    TextView title = (TextView) dialog.findViewById(R.StringIds.sydalio_pin_title);

                    title.setText(isDraftMode() ? "Disable Draft Mode" : "Enable Draft Mode");

                    Button b = (Button) dialog.findViewById(R.StringIds.sydalio_button_ok);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText ed = (EditText) dialog
                                .findViewById(R.StringIds.sydalio_password);
                            String pin = ed.getText().toString();
                            verifyPin(pin, dialog);
                        }
                    });

                    b = (Button) dialog.findViewById(R.StringIds.sydalio_button_abort);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    removeDraftOverlay();

                    dialog.show();
                    // Forces the soft keyboard open with the dialog so the PIN can be typed at
                    // once.
                    dialog.getWindow()
                        .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }

        /**
         * Compares the entered PIN, ignoring case, with the first four characters of the database
         * secret. On a match, draft mode is toggled and saved synchronously before the dialog
         * closes and the app relaunches.
         */
        private void verifyPin(String pin, Dialog dialog) {
            if (pin.equalsIgnoreCase(owner.database.secret.substring(0, 4))) {
                owner.setDraftMode(!owner.isDraftMode());
                owner.saveDraftMode();
                dialog.dismiss();
                // Cancelling clears active, so the next held gesture can start the countdown
                // again.
                owner.pinTimer.cancelTimer();

                // The launch intent with CLEAR_TOP starts the main activity again, and System.exit
                // ends the process so everything restarts under the saved draft state. Without a
                // current activity, nothing restarts and only the in-memory flag changes.
                Activity a = AppConfig.getActivity();
                if (a != null) {
                    Intent i = a.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(a.getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    a.startActivity(i);

                    a.finish();
                    System.exit(0);
                }
            } else {
                // A wrong PIN leaves the dialog open and blinks the error text: the alpha
                // animation fades out over 200 ms, then runs once in reverse to fade back in.
                EditText password = (EditText) dialog.findViewById(R.StringIds.sydalio_password);
                password.clearAnimation();
                TextView t = (TextView) dialog.findViewById(R.StringIds.sydalio_pin_text);

                t.setText(StringLocalizer.this.context.getString(R.ErrorStringIds.ID_SYDALIO_WRONG_PIN));
                Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
                animation.setDuration(200); // duration in milliseconds
                animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
                animation.setRepeatCount(1); // Repeat animation once
                animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the text will fade back in
                t.startAnimation(animation);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        public void cancelTimer() {
            active = false;
            this.cancel();
        }

        /**
         * Cancelling before starting restarts the countdown from its full duration, and the
         * activity is kept weakly for onFinish to use.
         */
        public void startTimer(Activity activity) {
            active = true;
            activityRef = new WeakReference<>(activity);
            super.cancel();
            super.start();
        }
    }

    /**
     * Batches missing-string uploads: queueMissingTranslations starts it once, and when it runs
     * out it sends one update that carries every entry queued so far.
     */
    public class MissingEntriesTimer extends CountDownTimer {

        public StringLocalizer owner = null;

        public MissingEntriesTimer(long ticks, StringLocalizer owner) {
            // Ticks once a second, but onTick is empty and only onFinish acts.
            super(ticks, 1000);
            this.owner = owner;
        }

        @Override
        public void onFinish() {
            // The size is read under the map's lock because lookups on other threads may be adding
            // entries at the same moment.
            int count;
            synchronized(owner.missingEntries) {
                count = owner.missingEntries.size();
            }
            if (count > 0) {
                AppLog.verbose("Send missing Translations.");
                // Null groups and languages make update fall back to updateGroups and
                // updateLanguages, and update itself adds the queued missingEntries to the request
                // body.
                owner.updateAll(null, null, new LocalizeCallback() {

                    @Override public void onLocalizeFinished(boolean success) {
                        if (success) {
                            // Entries are cleared only after a successful response, so a failed
                            // send keeps them queued for the next update.
                            synchronized(owner.missingEntries) {
                                AppLog.info("Updated missing Translations.");
                                owner.missingEntries.clear();
                            }
                        }
                    }
                });
            }
            // Reset without waiting for the update, so entries stored from this point on start a
            // new countdown even while this send is still running.
            owner.missingQueued = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
	
	/**
	 * A text and, when it was taken from a view, its on-screen box in pixels. Coordinates of -1
	 * mark strings added by key without a view, and an empty key marks text found without a tag.
	 */
	public class StringPosition {

		public String key;
		public String value;
		public int x = -1;
		public int y = -1;
		public int width = -1;
		public int height = -1;

		public StringPosition(String key, String value) {

			this.key = key;
			this.value = value;
		}

		public StringPosition(String key, String value, int x, int y, int width, int height) {

			this.key = key;
			this.value = value;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			// Lists one field per line using the platform line separator.
			return StringPosition.class.getSimpleName() + System.getProperty("line.separator") +
					"key : " + this.key + System.getProperty("line.separator") +
					"value : " + this.value + System.getProperty("line.separator") +
					"x : " + this.x + System.getProperty("line.separator") +
					"y : " + this.y + System.getProperty("line.separator") +
					"width : " + this.width + System.getProperty("line.separator") +
					"height : " + this.height;
		}
	}

    /**
     * dispatchTouch feeds every event to onTouchEvent and then asks isGestureMatched; a true
     * answer fires the callback stored at the same index.
     */
    public interface TouchGestureListener {
        void onTouchEvent(MotionEvent event);
        boolean isGestureMatched();
    }

    /**
     * Per-pointer state for GestureTracker: the first position and time are fixed when the track
     * is created, and matched latches true once the swipe thresholds are met.
     */
    public class PointerTrack {
        public PointF position; // first position of the pointer
        public long startTime; // initial touch time
        public long downTime; // time of the last event with no movement
        public long maxGap; // maximum stationary time in milliseconds
        public boolean continuous; // flag if there was no stationary gap larger than maxGap
        public boolean matched; // flag if this pointer was matched by the gesture
        public float lastX, lastY; // position of previous event

        public PointerTrack(PointF initialPos, long startTime) {
            this.downTime = -1;
            this.continuous = true;
            this.matched = false;
            this.position = initialPos;
            this.startTime = startTime;
            this.maxGap = 100;
            this.lastX = initialPos.x;
            this.lastY = initialPos.y;
        }

        /**
         * Movement resets downTime to -1, while a repeated position stores this event's time; once
         * continuous turns false it never turns true again for this track.
         */
        public void update(float x, float y, long eventTime) {
            // any movement resets the down time, a stationary pointer stores the time of this event
            if (x != lastX || y != lastY) {
                downTime = -1;
            }
            else {
                downTime = eventTime;
            }

            // if the pointer was stationary longer than maxGap, the gesture can't be matched
            if (downTime > 0 && eventTime - downTime > maxGap) {
                continuous = false;
            }

            // The last position is updated on every call, so the next sample is compared with this
            // one.
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Recognises a quick vertical swipe made with requiredPointers fingers at once, in draft mode
     * only. Example with two fingers: each must move more than 270 px vertically from its first
     * sample within 800 ms of that sample.
     */
    public class GestureTracker implements TouchGestureListener {
        public int matchedCount = 0;
        /**
         * Fingers currently down as counted from this tracker's own events; reset to 0 after a
         * match.
         */
        public int pointerCount = 0;
        /**
         * Tracks are keyed by pointer id, which stays stable for a finger, while pointer indices
         * shift as other fingers lift.
         */
        public Map<Integer, PointerTrack> trackers = new HashMap<>();
        public int requiredPointers;
        public float swipeDistance;
        public long swipeTime;

        public GestureTracker(int pointerCount) {
            this.requiredPointers = pointerCount;
            this.swipeDistance = 270f; // minimum vertical distance of the swipe
            this.swipeTime = 800; // time to complete the swipe movement -> ~0.8 seconds
        }

        /**
         * Creates a track on a pointer's first sample and then measures time and vertical distance
         * from that sample. Example: first at y=100, t=0; a sample at y=400, t=500 gives dDist 300
         * > 270 and tDiff 500 < 800, so the pointer is matched; the same sample at t=900 would not
         * be.
         */
        private void trackPointer(int pointerId, float x, float y, long eventTime) {
            PointerTrack pt = trackers.get(pointerId);
            // start tracking the pointer if we are seeing it for the first time
            if (pt == null) {
                pt = new PointerTrack(new PointF(x, y), eventTime);
                trackers.put(pointerId, pt);
            }

            pt.update(x, y, eventTime);

            // calculate if the movement so far is a matched swipe
            float tDiff = eventTime - pt.startTime;
            float dDist = Math.abs(y - pt.position.y); // vertical distance from the first position

            if (pt.continuous && tDiff < swipeTime && dDist > swipeDistance) {
                AppLog.verbose("This is a swipe %s", Math.signum(y - pt.position.y));
                pt.matched = true;
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Outside draft mode events are ignored and the counters are left alone;
            // isGestureMatched resets them in that case.
            if (!StringLocalizer.this.isDraftMode()) {
                AppLog.debug("not in draft mode, skipping gesture check");
                return;
            }

            boolean removePointer = false;

            // Down events raise pointerCount at once, but up events only mark a removal here and
            // the count drops later, so the event that lifts a finger is still processed with the
            // full count.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // last finger gone
                    removePointer = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // pointer gone
                    removePointer = true;
                    break;
                // ACTION_DOWN falls through, so the first finger is counted like any later one.
                case MotionEvent.ACTION_DOWN:
                    // also if a finger comes back we will start tracking again
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerCount += 1;
                    break;
            }

            // only track if user put the required amount of fingers
            if (pointerCount != requiredPointers) {
                // With the wrong number of fingers all tracks are dropped, so matching starts
                // fresh when the count first reaches requiredPointers. Example for two fingers:
                // the first down gives 1 and clears; the second gives 2 and tracking starts.
                if (removePointer && pointerCount > 0) {
                    pointerCount -= 1;
                }
                trackers.clear();
                return;
            }

            // Historical data is processed as well, it is time-stamped.
            int historySize = event.getHistorySize();
            // This local shadows the field: it is the number of pointers in the event, while
            // this.pointerCount below is the tracked finger count.
            int pointerCount = event.getPointerCount();
            // Batched historical samples are fed oldest first, before the current sample, so
            // startTime and the distances follow the real order of movement.
            for (int h = 0; h < historySize; h++) {
                for (int p = 0; p < pointerCount; p++) {
                    trackPointer(event.getPointerId(p), event.getHistoricalX(p, h), event.getHistoricalY(p, h), event.getHistoricalEventTime(h));
                }
            }

            // add current events
            for (int p = 0; p < pointerCount; p++) {
                trackPointer(event.getPointerId(p), event.getX(p), event.getY(p), event.getEventTime());
            }

            // if a pointer is done, remove its data
            if (removePointer) {
                // get the pointer id that is gone - pointer index would not work here
                int removedPointerId = -1;
                // The action index names the lifted pointer; when it lies outside the event's
                // pointer list, any tracked id the event no longer contains is used instead, the
                // last one found winning.
                int removedIdx = event.getActionIndex();
                if (removedIdx >= event.getPointerCount()) {
                    // use a tracked pointer that is no longer part of the touch event
                    for (Integer ptrId : trackers.keySet()) {
                        if (event.findPointerIndex(ptrId) < 0) {
                            removedPointerId = ptrId;
                        }
                    }
                }
                else {
                    removedPointerId = event.getPointerId(removedIdx);
                }
                if (this.pointerCount > 0) {
                    this.pointerCount -= 1;
                }

                // An untracked id ends handling here; the finger count has already been lowered
                // above.
                if (!trackers.containsKey(removedPointerId)) {
                    AppLog.debug("Error :  touchtracker not found!");
                    return;
                }

                PointerTrack pt = trackers.get(removedPointerId);
                // just for logging
                float tDiff = event.getEventTime() - pt.startTime;
                float dDist = Math.abs(event.getY() - pt.position.y);
                AppLog.debug("  pointer %d: (%f,%f), continuous %s, ismatch %s, swipeTime %s, swipeDist %s",
                    removedPointerId, event.getX(), event.getY(), pt.continuous, pt.matched, tDiff, dDist);
                trackers.remove(removedPointerId);
            }
        }

        /**
         * Counts tracks marked matched and compares with requiredPointers; on equality
         * pointerCount is reset to 0, so later events of the same touch fail the count check and
         * clear the tracks until fingers go down again. Outside draft mode both counters reset and
         * false is returned.
         */
        @Override
        public boolean isGestureMatched() {
            if (!StringLocalizer.this.isDraftMode()) {
                matchedCount = 0;
                pointerCount = 0;
                return false;
            }
            for (Integer ptrId : trackers.keySet()) {
                PointerTrack pt = trackers.get(ptrId);
                if (pt.matched) {
                    matchedCount += 1;
                }
            }
            int required = requiredPointers;
            int found = matchedCount;
            // matchedCount is rebuilt from the tracks on every call rather than accumulated across
            // calls.
            matchedCount = 0;
            if (required == found) {
                pointerCount = 0;
                return true;
            }
            return false;
        }
    }

    /// Singleton
	
	public static synchronized StringLocalizer getInstance() {
		// The synchronized method makes concurrent first callers share one instance.
		if (instance == null) {
            instance = new StringLocalizer();
        }

		return instance;
	}

    /**
     * Reads the app string resource named by the key; returns the key itself when no such resource
     * exists or the lookup throws, so a non-null key never yields null.
     */
    private String getStringLocal(String stringId) {
        boolean debug = false;
        if(stringId == "mealSwap.error.chatText") {
            debug = true;
            logDebugState("getStringLocal", "1243");
        }

        String string;
        try {
            int resId = resources.getIdentifier(stringId, "string", context.getPackageName());
            if (resId > 0) {
                string = resources.getString(resId);
            } else {
                string = stringId;
            }
        } catch (Exception e) {
            string = stringId;
        }

        if(debug) { AppLog.verbose("getStringLocal returning: " + string); }

        return string;
    }

    /**
     * True when the database supports the language and holds any value for the key, even an empty
     * one; isKeyAvailable builds on this for the base language.
     */
    private boolean hasTranslation(String key, String lang) {
        return this.database.isLanguageSupported(lang) && getStringWithLanguage(key, lang) != null;
    }

    private boolean hasNonEmptyTranslation(String key, String lang) {
        if (this.database.isLanguageSupported(lang)) {
            String string = getStringWithLanguage(key, lang);
            return string != null && !string.isEmpty();
        }
        return false;
    }

    /**
     * Returns the stored value for one language, or null when there is none. Before the database
     * is ready it returns the resource value or the key instead, which is never null. In draft
     * mode a non-empty draft wins over the published value.
     */
    private String getStringWithLanguage(String key, String lang) {
        boolean debug = false;
        if(key == "mealSwap.error.chatText") {
            debug = true;
            logDebugState("getStringWithLanguage", "1079");
        }

        if (!database.ready) {
            return getStringLocal(key);
        }

        String string;
        if(isDraftMode()) {
            LocalDatabase.Translation t = database.find(key, lang);
            // Example: a translation with value Save and draft Store gives Store; with an empty
            // draft it gives Save; no translation at all gives null.
            string = (t == null) ? null : (t.draft == null || t.draft.length() <= 0) ? t.value : t.draft;
        }
        else {
            string = database.getValue(key, lang);
        }

        if(debug) { AppLog.verbose("SydalioHF getStringWithLanguage returning: " + string); }

        return string;
    }

    /**
     * Applies the action to the view first and then to each descendant, depth-first in child
     * order; an exception from the action stops the whole walk and reaches the caller.
     */
    private void walkViewTree(View view, boolean root, ValueAction<View> action) {
        action.execute(view);

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int index = 0; index < parent.getChildCount(); ++index) {
                walkViewTree(parent.getChildAt(index), root, action);
            }
        }
    }

    /**
     * Gathers a StringPosition for each text, hint and menu title under the view. Tagged views
     * whose key exists in the base language report that key; the others report only their visible
     * text with an empty key. Returns null for a null view, and an exception returns what was
     * collected before it.
     */
    private List<StringPosition> collectStringsInView(View v) {
        if (v == null){
            AppLog.warn("collectStringsInView failed : view is null!");
            return null;
        }

        final List<StringPosition> result = new ArrayList<>();

        try {
            walkViewTree(v, true, new ValueAction<View>() {
                @Override public void execute(View intrinsic) {
                    // A Compose host view sets screenshotPending, which makes ScreenshotUploader
                    // request OCR for the whole upload.
                    if (intrinsic.getClass().getName().contains("AndroidComposeView")) {
                        screenshotPending = true;
                    }

                    boolean isTextView = intrinsic instanceof TextView;
                    TextView textView = isTextView ? (TextView) intrinsic : null;

                    // The tag is written by setLocalizedText; a tag whose key the base language
                    // lacks is treated as if no tag were set.
                    String viewTag = (String) intrinsic.getTag(R.StringIds.SYDALIO_TEXT_STRINGID_KEY);
                    if (viewTag == null || !isKeyAvailable(viewTag)) {
                        try {
                            CharSequence sequence = isTextView ? textView.getText() : null;
                            if (sequence != null) {
                                result.add(createStringPosition("", sequence.toString(), intrinsic));
                            }
                        } catch (Exception exception) {
                            AppLog.warn("Screenshot Text without key Exception: " + exception.toString());
                        }
                    } else {
                        AppLog.verbose("collect String from %s, tag for SYDALIO_TEXT_STRINGID_KEY is %s", intrinsic, viewTag);
                        CharSequence text = "";
                        try {
                            // A tagged view that is not a TextView is read through a reflective
                            // public getText, so custom text views with that method still report
                            // their key.
                            text = isTextView ? textView.getText() : (CharSequence) intrinsic.getClass().getMethod("getText").invoke(intrinsic);
                            result.add(createStringPosition(viewTag, text != null ? text.toString() : "", intrinsic));
                        } catch (Exception exception) {
                            AppLog.warn("Screenshot Text with key Exception: " + exception.toString());
                        }
                    }

                    viewTag = (String) intrinsic.getTag(R.StringIds.SYDALIO_HINT_STRINGID_KEY);
                    // When the parent's class descends from a class named TextInputLayout, hint
                    // positions use the parent's box instead of the view's own.
                    boolean isTextInputLayout = AppConfig.hasSuperclassNamed(intrinsic.getParent().getClass(), "TextInputLayout");
                    if (viewTag == null || !isKeyAvailable(viewTag)) {
                        try {
                            CharSequence sequence = isTextView ? textView.getHint() : null;
                            if (sequence != null) {
                                result.add(
                                        isTextInputLayout
                                                ? createStringPosition("", sequence.toString(), (View) intrinsic.getParent())
                                                : createStringPosition("", sequence.toString(), intrinsic));
                            }
                        } catch (Exception exception) {
                            AppLog.warn("Screenshot Hint without key Exception: " + exception.toString());
                        }
                    } else {
                        AppLog.verbose("collect String from %s, tag for SYDALIO_HINT_STRINGID_KEY is %s", intrinsic, viewTag);
                        CharSequence sequence = "";
                        try {
                            sequence = isTextView ? textView.getHint() : (CharSequence) intrinsic.getClass().getMethod("getHint").invoke(intrinsic);
                            if (isTextInputLayout) {
                                result.add(createStringPosition(viewTag, sequence != null ? sequence.toString() : "", (View) intrinsic.getParent()));
                            } else {
                                result.add(createStringPosition(viewTag, sequence != null ? sequence.toString() : "", intrinsic));
                            }
                        } catch (Exception exception) {
                            AppLog.warn("Screenshot Hint with key Exception: " + exception.toString());
                        }
                    }

                    // Toolbar action items keep their title in private fields: the menu metadata
                    // supplies the keys, and reflection reads mItemData and then its mTitle and
                    // mTitleCondensed. A failed read skips only that one title.
                    if (intrinsic.getClass().getSimpleName().equals("ActionMenuItemView")) {
                        try {
                            String viewId = resources.getResourceEntryName(intrinsic.getId());
                            MenuModel model = AppConfig.menuMetadata.findMenuItemById(viewId);
                            // Returning from the action skips the rest of the checks for this view
                            // only; walkViewTree still visits its children.
                            if (model == null) {
                                // no metadata, we skip this item
                                return;
                            }

                            if (model.getTitle() != null) {
                                String value = "";
                                try {
                                    Field data = intrinsic.getClass().getDeclaredField("mItemData");
                                    data.setAccessible(true);
                                    Object dataValue = data.get(intrinsic);
                                    data = dataValue.getClass().getDeclaredField("mTitle");
                                    data.setAccessible(true);
                                    value = data.get(dataValue).toString();
                                } catch (Exception e) {
                                    value = null;
                                }
                                if (value != null) {
                                    StringPosition position = createStringPosition(model.getTitle(), value, intrinsic);
                                    result.add(position);
                                }
                            }

                            if (model.getTitleCondensed() != null) {
                                String value = "";
                                try {
                                    Field data = intrinsic.getClass().getDeclaredField("mItemData");
                                    data.setAccessible(true);
                                    Object dataValue = data.get(intrinsic);
                                    data = dataValue.getClass().getDeclaredField("mTitleCondensed");
                                    data.setAccessible(true);
                                    value = data.get(dataValue).toString();
                                } catch (Exception e) {
                                    value = null;
                                }
                                if (value != null) {
                                    StringPosition position = createStringPosition(model.getTitleCondensed(), value, intrinsic);
                                    result.add(position);
                                }
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    // BottomNavigationItemView
                    if (intrinsic.getClass().getSimpleName().equals("BottomNavigationItemView")) {
                        // Bottom navigation items report the title key with the large label's text
                        // and the condensed title key with the small label's text, both read
                        // reflectively.
                        try {
                            String viewId = resources.getResourceEntryName(intrinsic.getId());
                            MenuModel model = AppConfig.menuMetadata.findMenuItemById(viewId);
                            if (model == null) {
                                // no metadata, we skip this item
                                return;
                            }

                            if (model.getTitle() != null) {
                                String value = null;
                                try {
                                    Field data = intrinsic.getClass().getDeclaredField("mLargeLabel");
                                    data.setAccessible(true);
                                    Object dataValue = data.get(intrinsic);
                                    TextView label = (TextView) dataValue;
                                    value = label.getText().toString();
                                } catch (Exception e) {
                                    value = null;
                                }
                                if (value != null) {
                                    StringPosition position = createStringPosition(model.getTitle(), value, intrinsic);
                                    result.add(position);
                                }
                            }

                            if (model.getTitleCondensed() != null) {
                                String value = null;
                                try {
                                    Field data = intrinsic.getClass().getDeclaredField("mSmallLabel");
                                    data.setAccessible(true);
                                    Object dataValue = data.get(intrinsic);
                                    TextView label = (TextView) dataValue;
                                    value = label.getText().toString();
                                } catch (Exception e) {
                                    value = null;
                                }
                                if (value != null) {
                                    StringPosition position = createStringPosition(model.getTitleCondensed(), value, intrinsic);
                                    result.add(position);
                                }
                            }
                        } catch (Exception ignore) {

                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLog.warn("Exception while collecting strings : %s", e);
        }

        return result;
    }

    /**
     * Takes screen coordinates, not coordinates within the parent, together with the view's
     * current width and height.
     */
    private StringPosition createStringPosition(String key, String value, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int width = view.getWidth();
        int height = view.getHeight();
        return new StringPosition(key, value, location[0], location[1], width, height);
    }

    /**
     * Starts the batch countdown only if none is pending and returns whether it did. Later calls
     * during the countdown do not extend it, so entries stored within ten seconds of the first one
     * go out together.
     */
    private synchronized boolean queueMissingTranslations() {
        AppLog.verbose("Queue send missing Translations.");
        if (this.missingQueued) {
            AppLog.debug("Already queued...");
            return false;
        }
        this.missingQueued = true;
        this.missingEntriesTimer.cancel();
        this.missingEntriesTimer.start();
        return true;
    }

    /**
     * Builds the language list for an update: the parsed requested languages, then the base and
     * device long language if absent, then the part before the first hyphen of each hyphenated
     * entry. Outside draft mode only supported languages remain. Example: pt-BR with base en and
     * device en-US gives pt-BR, en, en-US, pt if parsing keeps pt-BR unchanged.
     */
    private List<String> filterLanguages(List<String> languages) {
        List<String> languageList = new ArrayList<>();

        if (languages != null && languages.size() > 0) {
            for (String language : languages) {
                languageList.add(AppConfig.parseLanguage(language));
            }
        }

        if (!languageList.contains(database.baseLanguage)) {
            languageList.add(database.baseLanguage);
        }
        if (!languageList.contains(AppConfig.deviceLanguageLong)) {
            languageList.add(AppConfig.deviceLanguageLong);
        }


        // Find languages that are short forms of already defined languages
        // we do this by searching each language for short forms
        List<String> shortForms = new ArrayList<>();
        for (String language : languageList) {
            // An index above 0 skips entries that start with a hyphen, so no empty short form is
            // added.
            int index = language.indexOf("-");
            if (index > 0) {
                String shortForm = language.substring(0, index);
                if (languageList.contains(shortForm) == false && shortForms.contains(shortForm) == false) {
                    shortForms.add(shortForm);
                }
            }
        }
        // add short forms to languagelist
        languageList.addAll(shortForms);

        if (!isDraftMode()) {
            List<String> updateLanguages = new ArrayList<>();
            for (String lang : languageList) {
                if (database.isLanguageSupported(lang)) {
                    updateLanguages.add(lang);
                }
            }
            return updateLanguages;
        } else {
            return languageList;
        }
    }

    /**
     * Extracts the host from the URL and accepts it when it ends with any listed suffix; a
     * malformed URL becomes an empty host, which matches only an empty suffix.
     */
    private boolean isTrustedHost(String host) {
        try {
            host = new URL(host).getHost();
        } catch (MalformedURLException e) {
            AppLog.error("Error 163 - Could not build url from host: %s", host, e);
            host = "";
        }
        for (String domain : this.trustedHosts) {
            if (host.endsWith(domain)) {
                return true;
            }
        }
        return false;
    }

    /// Deferred Calls

    public static class ScreenTagLoader extends AsyncTask<ValueAction<List<String>>, Void, Void> {

        /**
         * Held weakly; a collected localizer makes doInBackground return before the action is
         * called.
         */
        public WeakReference<StringLocalizer> owner;

        public ScreenTagLoader(StringLocalizer owner) {
            this.owner = new WeakReference<StringLocalizer>(owner);
        }

        /**
         * Fetches the project's screen tags with a signed GET and hands the list to the first
         * action. The action runs in the finally block on this background thread, with null after
         * any failure, including a non-200 status.
         */
        @Override public Void doInBackground(ValueAction<List<String>>... actions) {
            List<String> result = null;

            StringLocalizer owner = this.owner.get();
            if (owner == null) {
                AppLog.warn("Loading screen tags aborted.");
                return null;
            }
            String urlString = owner.baseUrl + "/v3/mobile-apps/sdk/" + owner.database.projectId + "/screenTag";

            // The request carries an empty JSON object as its params; the HMAC covers timestamp,
            // params and the timestamp again.
            JSONObject params = new JSONObject();

            // Whole seconds since the epoch; the same string is sent as the timestamp header and
            // is part of the signed text.
            long timestamp = Calendar.getInstance().getTimeInMillis()/1000;
            String timeStampStr = Long.toString(timestamp);
            String paramString = params.toString();
            AppLog.debug("paramstring : %s", paramString);
            String hmac = AppConfig.hmac(timeStampStr + paramString + timeStampStr, owner.database.secret);

            try {
                try {
                    urlString += "?params=" + URLEncoder.encode(paramString, "UTF-8");
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timeStampStr);
                    connection.setRequestProperty("hmac", hmac);

                    // Only a 200 body is parsed, as a JSON array of tag strings; other codes read
                    // the error stream to log the server's message field.
                    int statusCode = connection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        AppLog.debug("parsing screenTags...");
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            builder.append(line).append('\n');
                        }
                        AppLog.debug("response %s", builder.toString());
                        JSONArray data = new JSONArray(builder.toString());
                        result = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            AppLog.debug("screenTag %s", data.getString(i));
                            result.add(data.getString(i));
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String out= "";
                        while ((out = br.readLine()) != null) {
                            sb.append(out);
                        }
                        String response = sb.toString();
                        connection.disconnect();

                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);

                        } catch (Exception ex) {
                            AppLog.error("Error 166 - Exception while parsing response. (%s)", ex.getLocalizedMessage(), ex);
                        }

                        if (jsonObj == null) {
                            AppLog.error("Error 167 - Failed to parse json response. (%s)", response);

                        } else {
                            try {
                                response = jsonObj.getString("message");
                            } catch (JSONException e) {
                                AppLog.debug("Error doesn't contain a message. (%s)", response);
                                response = null;
                            }
                            AppLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", response == null ? "No message found" : response, statusCode);
                        }
                        result = null;
                    }
                    connection.disconnect();
                } catch (MalformedURLException ex) {
                    AppLog.error("Error 169 - MalformedURLException %s", ex, ex);
                } catch (IOException ex) {
                    AppLog.error("Error 170 - IOException %s", ex, ex);
                } catch (Exception ex) {
                    AppLog.error("Error 171 - Exception %s", ex, ex);
                }
            } finally {
                // actions[0] is read without a length check, so execute is given exactly one
                // action; a null action is skipped.
                if (actions[0] != null) { actions[0].execute(result); }
            }

            return null;
        }
    }

    /**
     * Uploads a PNG screenshot and its string positions as a two-part multipart POST, signed over
     * the JSON part only, and reports the outcome to the first action.
     */
    public static class ScreenshotUploader extends AsyncTask<ValueAction<Boolean>, Void, Void> {

        public WeakReference<StringLocalizer> owner;
        public WeakReference<String> screenTag;
        public WeakReference<List<StringPosition>> positions;
        /**
         * A strong reference to the same list as the weak positions reference, so that reference
         * cannot be cleared while this task object is alive.
         */
        private final List<StringPosition> positionList;
        /**
         * Raw PNG bytes written unchanged as the file part of the body.
         */
        public byte[] imageBytes;
        public WeakReference<Boolean> useOcr;

        public ScreenshotUploader(StringLocalizer owner, String screenTag, List<StringPosition> positions, byte[] imageBytes, boolean useOcr) {
            this.owner = new WeakReference<StringLocalizer>(owner);
            this.screenTag = new WeakReference<String>(screenTag);
            this.positions = new WeakReference<List<StringPosition>>(positions);
            this.positionList = positions;
            this.imageBytes = imageBytes;
            this.useOcr = new WeakReference<Boolean>(useOcr);
        }

        /**
         * The owner and tag are weak references. If either has been collected before this runs,
         * nothing is uploaded and the callback is not called.
         */
        @Override public Void doInBackground(ValueAction<Boolean>... actions) {

            StringLocalizer owner = this.owner.get();
            String screenTag = this.screenTag.get();
            List<StringPosition> positions = this.positions.get();
            if (owner == null || screenTag == null || positions == null) {
                AppLog.warn("Uploading screen aborted. " + (((owner != null ? 1 : 0) + "" + (screenTag != null ? 1 : 0) + "" + (positions != null ? 1 : 0))));
                return null;
            }

            // The boundary changes with every upload because it embeds the current time in
            // milliseconds.
            String boundary = "***" + System.currentTimeMillis() + "***";
            String twoHyphens = "--";
            String lineEnd = "\r\n";

            HashMap<String, Object> params = new HashMap<>();

            String baseUrl = owner.baseUrl;
            String projectId = owner.database.projectId;
            params.put("stringPositions", positions);
            params.put("screenTag", screenTag);
            // OCR is requested when a Compose view was seen during collection or when the caller
            // asked for it.
            params.put("useOCR", owner.screenshotPending || this.useOcr.get());
            params.put("deviceModel", AppConfig.deviceModel);
            params.put("platform", AppConfig.platform);
            params.put("operatingSystem", AppConfig.operatingSystem);
            params.put("bundleVersion", AppConfig.bundleVersion);

            // Reports the first supported language of device long language, device language and
            // base language. Example: device de-AT unsupported with de supported gives de; neither
            // supported gives the base language.
            String lang;
            lang = AppConfig.deviceLanguageLong;
            if (!owner.database.isLanguageSupported(lang)) {
                lang = AppConfig.deviceLanguage;
                if (!owner.database.isLanguageSupported(lang)) {
                    lang = owner.database.baseLanguage;
                }
            }
            params.put("deviceLanguageLong", lang);
            params.put("width", AppConfig.width);
            params.put("height", AppConfig.height);

            String urlString = baseUrl + "/v3/mobile-apps/sdk/" + projectId + "/uploadScreenshot";

            JSONObject jsObjParams = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    Object o = params.get(key);

                    // Positions become objects with x, y, width and height; key is added when
                    // non-empty, and text only when there is no key and the value is non-empty.
                    if (o instanceof List) {
                        JSONArray array = new JSONArray();
                        for (Object listElement : (List)o) {
                            if (listElement instanceof String) {
                                array.put(listElement);
                            } else if (listElement instanceof StringPosition) {
                                StringPosition position = (StringPosition)listElement;
                                JSONObject jsonObject = new JSONObject();
                                if (position.key != null && !position.key.isEmpty()) {
                                    jsonObject.put("key", position.key);
                                }
                                jsonObject.put("x", position.x);
                                jsonObject.put("y", position.y);
                                jsonObject.put("width", position.width);
                                jsonObject.put("height", position.height);
                                if ((position.key == null || position.key.isEmpty()) && !position.value.isEmpty()) {
                                    jsonObject.put("text", position.value);
                                }
                                array.put(jsonObject);
                            }
                        }
                        o = array;
                    }
                    jsObjParams.put(key, o);
                } catch (JSONException e) {
                    AppLog.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                }
            }

            AppLog.debug("params as JSON : %s", jsObjParams);

            long timestamp = Calendar.getInstance().getTimeInMillis()/1000;
            String timeStampStr = Long.toString(timestamp);
            String paramString = jsObjParams.toString();
            AppLog.verbose("params as JSON : %s", paramString);
            // The signed text is timestamp, JSON and timestamp concatenated; the image bytes are
            // not covered by the HMAC.
            String stringToMac = timeStampStr + paramString + timeStampStr;
            AppLog.debug("stringToMac : %s", stringToMac);
            String hmac = AppConfig.hmac(stringToMac, owner.database.secret);

            boolean success = false;
            try {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("timestamp", timeStampStr);
                    connection.setRequestProperty("hmac", hmac);

                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    // The body is written by hand: a leading CRLF, the file part with its own
                    // headers and bytes, the stringBody part holding the same JSON that was
                    // signed, then the closing boundary with two trailing hyphens.
                    OutputStream out = connection.getOutputStream();
                    out.write(lineEnd.getBytes());
                    out.write((twoHyphens + boundary + lineEnd).getBytes());
                    out.write((   "Content-Disposition: form-data; name=\"" + "file"
                            + "\";filename=\"" + "screenshot.png" + "\"" + lineEnd).getBytes());
                    out.write(("Content-Type: image/png" + lineEnd).getBytes());
                    out.write(("Content-Length: " + imageBytes.length + lineEnd).getBytes());
                    out.write(lineEnd.getBytes());
                    out.write(imageBytes);
                    out.write(lineEnd.getBytes());
                    out.write((twoHyphens + boundary + lineEnd).getBytes());

                    //region write StringBody
                    out.write((   "Content-Disposition: form-data; name=\"" + "stringBody" + "\"" + lineEnd).getBytes());
                    out.write(lineEnd.getBytes());
                    byte[] bodyData = paramString.getBytes();
                    out.write(bodyData);
                    out.write(lineEnd.getBytes());
                    //endregion

                    out.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
                    out.flush();

                    int statusCode = connection.getResponseCode();
                    AppLog.debug("response code %s", statusCode);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        success = true;
                    } else {
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String out2 = "";
                        while ((out2 = br.readLine()) != null) {
                            sb.append(out2);
                        }
                        String response = sb.toString();
                        connection.disconnect();

                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);

                        } catch (Exception ex) {
                            AppLog.error("Error 166 - Exception while parsing response. (%s)", ex.getLocalizedMessage(), ex);
                        }

                        if (jsonObj == null) {
                            AppLog.error("Error 167 - Failed to parse json response. (%s)", response);

                        } else {
                            try {
                                response = jsonObj.getString("message");
                            } catch (JSONException e) {
                                AppLog.debug("Error doesn't contain a message. (%s)", response);
                                response = null;
                            }
                            AppLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", response == null ? "No message found" : response, statusCode);
                        }
                        success = false;
                    }
                    connection.disconnect();
                } catch (MalformedURLException ex) {
                    AppLog.error("Error 169 - MalformedURLException %s", ex, ex);
                } catch (IOException ex) {
                    AppLog.error("Error 170 - IOException %s", ex, ex);
                } catch (Exception ex) {
                    AppLog.error("Error 171 - Exception %s", ex, ex);
                }
            } finally {
                // success stays false when any exception escaped, so once owner, tag and positions
                // were reachable the action always receives an answer.
                if (actions[0] != null) { actions[0].execute(success); }
            }
            return null;
        }
    }

    /**
     * Initialize the instance with the associated resources and configuration
     */
    private void initialize(Context context) {
        // Built before anything else here; isEnabledStored below reads AppConfig.prefs.
        this.settings = new AppConfig(context);

        // Register the Sydalio interceptors in front of the ones already installed.
        List<Interceptor> interceptors = ViewPump.get().interceptors();

        // The localizer's interceptors are added first and the previously installed ones after
        // them, then ViewPump is replaced with the rebuilt chain.
        ViewPump.Builder builder = ViewPump.builder().
                addInterceptor(new TextViewInterceptor()).
                addInterceptor(new LanguageConfig()).
                addInterceptor(new BottomNavigationMenuInterceptor()).
                addInterceptor(new NavigationViewMenuInterceptor());
        for(int i = 0; i < interceptors.size(); i++) {
            builder.addInterceptor(interceptors.get(i));
        }

        ViewPump.init(builder.build());

        // Applies the persisted enabled flag; setEnabled also clears ready, which is set again at
        // the end of this method.
        if (this.enabled != isEnabledStored()) {
            setEnabled(!this.enabled);
        }

        // Detect multiple init - ignoring robolectric flags
        if (isInitialized() && !AppConfig.isRobolectric()) {
            // A second init returns here, before the timers, database and settings are rebuilt.
            AppLog.warn("Sydalio.init called twice.");
            return;
        }

        // Write version text
        AppLog.info("Version: %s", Sydalio.sdkVersion());

        /** 1. Add all trusted domains **/
        this.trustedHosts = new ArrayList<>();
        this.trustedHosts.add("cloud.example");
        this.trustedHosts.add("staging.example");

        /** 2. Create missing entries timer **/
        this.missingEntriesTimer = new MissingEntriesTimer(10000, this);

        /** 3. Create Timers for draft gestures **/
        this.pinTimer = new PinLockTimer(5000, this);

        /** 4. Set known plurals **/
        this.pluralNames = new HashMap<>();
        // Suffixes used for plural keys: a key items in category One is stored and looked up as
        // items[one].
        this.pluralNames.put(Sydalio.PluralCategory.Zero, "zero");
        this.pluralNames.put(Sydalio.PluralCategory.One, "one");
        this.pluralNames.put(Sydalio.PluralCategory.Two, "two");
        this.pluralNames.put(Sydalio.PluralCategory.Few, "few");
        this.pluralNames.put(Sydalio.PluralCategory.Many, "many");
        this.pluralNames.put(Sydalio.PluralCategory.Other, "other");

        // WebView debugging is switched on only for debuggable builds, and the call is posted to
        // the main thread.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            /// Enable WebView debug
            if ((this.context != null) && ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
                this.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }, 0);
            }
        }

        /** 5. ATTEMPT TO LOAD METADATA **/
        /// Set context

        setContext(context);

        /// Set logging level

        try {
            // Meta-data is read again for each setting in its own try block, so one failing lookup
            // or bad value leaves the other settings untouched.
            ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                String logLevel = bundle.getString("SydalioLogLevel");
                if (logLevel != null) {
                    AppLog.info("Sydalio Setting found: %s value: %s", "SydalioLogLevel", logLevel);
                }
                // Called even when the entry is absent, passing null to the log level parser.
                AppLog.setLogLevelFromString(logLevel);
            }
        } catch (Exception e) {
            AppLog.debug("Error getting loglevel. %s", e.getMessage());
        }

        AppLog.debug("LogLevel: %d", AppLog.getLevel());

        /// Create database

        this.database = new LocalDatabase(this.context);

        // One lookup through the normal path right after the database is built; the result is
        // discarded.
        this.getString2("Sydalio_DBTest_1337", null);

        // Writing plugins version into Sydalio logs
        if (AppConfig.getPlugins() != null) {
            for (ProjectModule plugin : AppConfig.getPlugins()) {
                AppLog.info("Plugin version: %s Module: '%s'", plugin.version, plugin.name);
            }
        }

        // Writing warning for incompatible modules and/or sdk version
        if(!AppConfig.isModulesVersionCompatible() || !AppConfig.isSdkPluginVersionEqual()) {
            if (AppConfig.getPlugins() != null) {
                AppLog.warn("All Modules should use the same Sydalio plugin version!");
            }
            AppLog.warn("Sydalio SDK version and Sydalio plugin version should be equal!");
        }

        /// Validate local cache

        boolean databaseReady = this.database.ready;
        // The settings below are read only with a usable database and an enabled localizer;
        // otherwise they keep their field defaults and only the gestures are set up.
        if (databaseReady && enabled) {
            this.setDraftMode(this.isDraftModeStored());

            this.updateGroups = new ArrayList<>();
            this.updateGroups.add("main"); // the main group is always requested
            this.updateLanguages = new ArrayList<>();
            String defaultLanguage = AppConfig.getDefaultLanguage();
            // resourcePackage names the package whose R$string, R$plurals and R$array classes
            // fillMissingStrings loads; the normalized app package name is used when the first
            // value normalizes to null.
            this.resourcePackage = AppConfig.normalizeLanguage(defaultLanguage);
            if (this.resourcePackage == null) {
                this.resourcePackage = AppConfig.normalizeLanguage(context.getApplicationContext().getPackageName());
            }

            if (!this.isDraftMode() && !AppConfig.isDebugMode()) {
                AppLog.info(
                    "Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }
            AppLog.verbose("App is in debug mode: %s", AppConfig.isDebugMode());

            /// Load UpdateGroups
            try {
                ApplicationInfo appInfo = this.context
                    .getPackageManager().getApplicationInfo(
                        this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    String refreshGroups = bundle
                        .getString("SydalioUpdateGroups");
                    if (refreshGroups != null
                        && refreshGroups.length() > 0) {
                        // Example: a meta-data value of news, news ,promo appends news and promo
                        // after main, trimmed and without duplicates; the languages entry is split
                        // the same way.
                        String[] strings = refreshGroups.split(",");
                        for (String str : strings) {
                            String group = str.trim();
                            if (!this.updateGroups.contains(group)) {
                                this.updateGroups.add(group);
                            }
                        }
                        AppLog.info("Sydalio Setting found: %s value: %s",
                            "SydalioUpdateGroups",
                            refreshGroups);
                    }
                }
            } catch (Exception e) {
                AppLog.debug("Error trying to read SydalioUpdateGroups. %s",
                    e.getMessage());
            }

            /// Load UpdateLanguages
            try {
                ApplicationInfo appInfo = this.context
                    .getPackageManager().getApplicationInfo(
                        this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    String refreshLangs = bundle
                        .getString("SydalioUpdateLanguages");
                    if (refreshLangs != null && refreshLangs.length() > 0) {
                        String[] strings = refreshLangs.split(",");
                        for (String str : strings) {
                            String lang = str.trim();
                            if (!this.updateLanguages.contains(lang)) {
                                this.updateLanguages.add(lang);
                            }
                        }
                        AppLog.info("Sydalio Setting found: %s value: %s",
                            "SydalioUpdateLanguages",
                            refreshLangs);
                    }
                }
            } catch (Exception e) {
                AppLog
                    .debug("Error trying to read SydalioUpdateLanguages. %s",
                        e.getMessage());
            }

            /// Restore language

            this.restoreLanguage();

            /// Apply custom url

            this.baseUrl = "https://sdkapicdn.sydalio.com";

            try {
                ApplicationInfo appInfo = this.context
                    .getPackageManager().getApplicationInfo(
                        this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    String host = bundle.getString("SydalioHost");
                    if (host != null) {
                        AppLog.info("Sydalio Setting found: %s value: %s",
                            "SydalioHost",
                            host);
                        this.baseUrl = host;
                    }
                }
            } catch (Exception e) {
                this.baseUrl = "https://sdkapicdn.sydalio.com";
            }
            // The setting changers.server points every server at another machine: https://HOST/PATH -> <server>/HOST/PATH.
            String server = System.getProperty("changers.server");
            if (server != null) this.baseUrl = server.replaceAll("/+$", "") + "/" + this.baseUrl.substring(this.baseUrl.indexOf("://") + 3);

            try {
                ApplicationInfo appInfo = this.context
                    .getPackageManager().getApplicationInfo(
                        this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    String proxyHost = bundle.getString("SydalioProxyHost");
                    if (proxyHost != null) {
                        AppLog.info("Sydalio Setting found: %s value: %s",
                            "SydalioProxyHost",
                            proxyHost);
                        this.proxyHost = proxyHost;
                    }
                }
            } catch (Exception e) {
                this.proxyHost = null;
            }


            try {
                ApplicationInfo appInfo = this.context
                    .getPackageManager().getApplicationInfo(
                        this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    // Bundle.getBoolean returns false for an absent key, so these flags are only
                    // switched on by meta-data, and each setting is logged only when the value
                    // differs from the current one.
                    Boolean translateWebViews = bundle.getBoolean("SydalioTranslateWebViews");
                    if (translateWebViews != this.webViewTranslation) {
                        this.webViewTranslation = translateWebViews;
                        AppLog.info("Sydalio Setting found: %s value: %s",
                                "SydalioTranslateWebViews",
                                translateWebViews);
                    }
                }
            } catch (PackageManager.NameNotFoundException e){
                //do nothing
            }

            try {
                ApplicationInfo appInfo = this.context
                        .getPackageManager().getApplicationInfo(
                                this.context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Boolean listenOnLayoutChange = bundle.getBoolean("SydalioListenOnLayoutChange");
                    if (listenOnLayoutChange != this.listenOnLayoutChange) {
                        this.listenOnLayoutChange = listenOnLayoutChange;
                        AppLog.info("Sydalio Setting found: %s value: %s",
                                "SydalioListenOnLayoutChange",
                                listenOnLayoutChange);
                    }
                }
            } catch (Exception e){
                //do nothing
            }

            try {
                ApplicationInfo appInfo = this.context
                        .getPackageManager().getApplicationInfo(
                                this.context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Boolean v = bundle.getBoolean("SydalioLogGetString");
                    if (v != this.logGetString) {
                        this.logGetString = v;
                        AppLog.info("Sydalio Setting found: %s value: %s",
                                "SydalioLogGetString",
                                v);
                    }
                }
            } catch (Exception e){
                //do nothing
            }

            try {
                ApplicationInfo appInfo = this.context
                        .getPackageManager().getApplicationInfo(
                                this.context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Boolean v = bundle.getBoolean("SydalioLogPrintError");
                    if (v != AppLog.isPrintError()) {
                        AppLog.info("Sydalio Setting found: %s value: %s",
                                "SydalioLogPrintError",
                                v);
                        AppLog.setPrintError(v);
                    }
                }
            } catch (Exception e){
                //do nothing
            }

            try {
                ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // containsKey is checked first because the defaults here are true and an absent
                // key would otherwise read as false.
                if (bundle != null && bundle.containsKey("SydalioInitialUpdate")) {
                    Boolean value = appInfo.metaData.getBoolean("SydalioInitialUpdate");
                    AppLog.info("Sydalio Setting found: %s value: %s",
                            "SydalioInitialUpdate",
                            value);
                    initialUpdate = value;
                }
            } catch (Exception e) {
                // do nothing
            }

            try {
                ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null && bundle.containsKey("SydalioDraftModeEnabled")) {
                    Boolean value = appInfo.metaData.getBoolean("SydalioDraftModeEnabled");
                    AppLog.info("Sydalio Setting found: %s value: %s",
                            "SydalioDraftModeEnabled",
                            value);
                    this.draftModeEnabled = value;
                }
            } catch (Exception e) {
                // do nothing
            }

            // When the AppConfig framework checks match, allow-string filtering is skipped without
            // consulting the meta-data.
            if (!AppConfig.isHybridFramework() && (AppConfig.isReactNativeApp() || AppConfig.isFlutterApp())) {
                skipAllowStrings = true;
                AppLog.info("Skipping allow strings because vanilla React Native or Flutter app");
            } else {
                try {
                    ApplicationInfo appInfo = this.context
                            .getPackageManager().getApplicationInfo(
                                    this.context.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        Boolean skipAllowStrings = bundle.getBoolean("SydalioSkipAllowStrings");
                        if (skipAllowStrings != this.skipAllowStrings) {
                            this.skipAllowStrings = skipAllowStrings;
                            AppLog.info("Sydalio Setting found: %s value: %s",
                                    "SydalioSkipAllowStrings",
                                    skipAllowStrings);
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            AppLog.verbose("Current Language: %s", AppConfig.deviceLanguageLong);
        } else if (!databaseReady) {
            // Without a usable database, an error dialog is scheduled for the current activity;
            // initialisation still finishes and sets ready.
            this.showErrorLater(AppConfig.getActivity());
        }

        // initialize gesture tracking
        if (AppConfig.usesOneFinger()) {
            // One tracker is registered, with one finger or two depending on the one-finger
            // setting, and the callback added next toggles the draft overlay.
            gestureTrackers.add(new GestureTracker(1));
        }
        else {
            gestureTrackers.add(new GestureTracker(2));
        }

        gestureCallbacks.add(new ValueAction<Object>() {
            @Override public void execute(Object intrinsic) {
                AppLog.debug("Executing gesture callback - toggleOverlay");
                toggleDraftOverlay();
            }
        });

        AppLog.verbose("Local cache initialised");
        // ready is volatile and written last, so init's wait loop sees every field written above
        // once it observes true.
        this.ready = true;
    }

    /**
     * Shows a dialog telling that the local settings could not be used.
     * Retries a few times while no context is available.
     */
    private void showNotInitializedError(Context context, final int count) {
        AppLog.debug("showNotInitializedError called, count: " + count);
        if (context == null) {
            AppLog.error("Failed to show error dialog! count: " + count);
            // Retries 2 ms later with the then current activity: the first call has count 1,
            // retries run with counts 2, 3 and 4, and a null context at count 4 gives up, so there
            // are at most four attempts.
            if (count <= 3) {
                this.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNotInitializedError(AppConfig.getActivity(), count + 1);
                    }
                }, 2);
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Running out of storage gives a cancelable dialog with an OK button; any other cause
        // gives a dialog without buttons that the user cannot dismiss.
        if (ErrorCode.current == ErrorCode.Type.NO_MEMORY_LEFT) {
            builder.setCancelable(true);
            builder.setMessage(resources.getString(R.ErrorStringIds.ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR));
            builder.setTitle(resources.getString(R.ErrorStringIds.ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE));
            builder.setPositiveButton("OK", null);
        } else {
            builder.setCancelable(false);
            builder.setMessage(resources.getString(R.ErrorStringIds.ID_SYDALIO_SETTINGS_FILE_OUTDATED));
            builder.setTitle(resources.getString(R.ErrorStringIds.ID_SYDALIO_TITLE_ERROR));
        }
        builder.show();
    }

    private void showErrorLater(final Context context) {
        this.runDelayed(new Runnable() {
            @Override
            public void run() {
                showNotInitializedError(context, 1);
            }
        }, 0);
    }

    /**
     * TextViews get the hint directly; other views need a public setHint(CharSequence), called
     * reflectively, and a failure is only logged.
     */
    public static void setHint(View view, CharSequence hint) {
        if (view instanceof TextView) {
            ((TextView) view).setHint(hint);
        } else {
            try {
                view.getClass().getMethod("setHint", CharSequence.class).invoke(view, hint);
            } catch (Exception e) {
                AppLog.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class");
            }
        }
    }

    /**
     * Runs the screen tag request as an AsyncTask; the action receives the tag list or null on its
     * background thread.
     */
    private void loadScreenTags(final ValueAction<List<String>> action) {
    	AppLog.debug("loadScreenTags called");
        new ScreenTagLoader(this).execute(action);
    }

    /**
     * Collects positions from every root view, adds explicitly named keys that exist in the base
     * language, then either calls the position handler or captures and uploads the screenshot. An
     * empty tag, or any exception caught here, returns without calling the action.
     */
    private void captureScreenshotOfView(List<View> view, final String tag, final List<String> text, boolean useOCR, final ValueAction<Boolean> action) {
        AppLog.debug("captureScreenshotOfView called with parameters screenTag: %s", tag);
        if (tag == null || tag.isEmpty()){
            AppLog.error("No Label supplied! Supply a screen label to upload a screenshot.");
            return;
        }

        try {
            List<StringPosition> positions = new ArrayList<>();
            for (View v : view) {
                positions.addAll(collectStringsInView(v));
            }

            AppLog.debug("number of stringPositions found %s", positions.size());

            // Extra keys get their current localized value and -1 coordinates, since no view
            // supplies a box for them.
            if (text != null){
                for (String key : text) {
                    if (key != null && !key.isEmpty() && isKeyAvailable(key)) {
                        positions.add(new StringPosition(key, getString2(key, null)));
                    }
                }
            }

            // Check if the user has added a handler to manually find strings positions.
            StringPositionsCallback handler = positionHandler;
            if (handler != null) {
                // With a handler set, nothing is captured or uploaded and the action is not
                // called.
                handler.getStringPositions(new StringPositionsCallback.StringPosition() {});
            } else {
                // The screenshot is taken from the same views the positions were collected from.
                byte[] bytes = AppConfig.captureScreenshot(view);
                uploadScreen(tag, positions, bytes, useOCR, action);
            }

        } catch (Exception e) {
            AppLog.debug("Exception while capturing screenshot : %s", e);
        }
    }

    private void uploadScreen(String tag, List<StringPosition> positions, byte[] data, boolean useOCR, ValueAction<Boolean> action) {
        AppLog.debug("uploadScreen called with parameters screenTag: %s, data: %s", tag, data);
        new ScreenshotUploader(this, tag, positions, data, useOCR).execute(action);
    }

    /**
     * Sends one signed request for the given groups and languages to the given host and feeds the
     * response into the database. It is a GET with params in the query unless entries are missing,
     * a monthly active user report is due for an untrusted host, or draft mode is on; then it is a
     * POST with device data in the body. An unready database answers false at once.
     */
    private synchronized void update(final List<String> groups, final List<String> languages, final String baseUrl,
                                       LocalizeCallback callback) {
    	if (!this.database.ready) {
            if (callback != null) {
                callback.onLocalizeFinished(false);
            }
            return;
        }
    	
        AppLog.verbose("update called with parameters groups: %s and languages: %s",groups,languages);

        final StringLocalizer owner = this;
        final LocalizeCallback callbackRef = callback;

        Runnable runnable = new Runnable() {

            @Override public void run() {
                List<String> groupList;
                // Copies the caller's groups; the shared updateGroups list is used directly and
                // only read.
                if (groups != null && groups.size() > 0) {
                    groupList = new ArrayList<>();
                    groupList.addAll(groups);
                } else {
                    groupList = owner.updateGroups;
                }

                List<String> languageArray;
                if (languages != null && languages.size() > 0) {
                    languageArray = StringLocalizer.this.filterLanguages(languages);
                } else {
                    languageArray = StringLocalizer.this.filterLanguages(owner.updateLanguages);
                }

                AppLog.debug("update will execute with groups: %s and languages: %s", groupList, languageArray);


                HashMap<String, Object> params = new HashMap<>();
                boolean needsPost = false;

                synchronized(owner.missingEntries) {
                    // build the missingEntries dictionary
                    if (owner.missingEntries.size() > 0) {
                        // Missing entries become one JSON object per language, null values are
                        // sent as empty strings, and each such language is also added to the
                        // requested languages.
                        JSONObject jsonMissingEntries = new JSONObject();

                        try { // convert map of maps to JSONObject
                            for (Map.Entry<String, HashMap<String, String>> entry : owner.missingEntries.entrySet()) {
                                HashMap<String, String> strings = entry.getValue();
                                JSONObject jsonStrings = new JSONObject();
                                for (Map.Entry<String, String> entry2 : strings.entrySet()) {
                                    jsonStrings.put(entry2.getKey(), entry2.getValue() != null ? entry2.getValue() : "");
                                }
                                jsonMissingEntries.put(entry.getKey(), jsonStrings);

                                //Adding to languages array with missing strings so it can be sent to update
                                if (!languageArray.contains(entry.getKey())) {
                                    languageArray.add(entry.getKey());
                                    AppLog.debug("Add missing string lang which was not requested = " + entry.getKey());
                                }
                            }
                        } catch (JSONException e) {
                            AppLog.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                        }

                        params.put("missingEntries", jsonMissingEntries);
                        AppLog.debug("missing json %s", jsonMissingEntries);

                        needsPost = true;
                    }
                }

                // use the list of groups and languages
                HashMap<String,HashMap<String,Integer>> requestedData = new HashMap<>();
                // requestedData maps each language to each group to the locally held version, and
                // draft mode sends 0 for every group. Example: languages de and en with group main
                // send {de:{main:vde}, en:{main:ven}}.
                for (String  language : languageArray) {
                    HashMap<String,Integer> langGroups = new HashMap<>();
                    for (String  group : groupList) {
                        Integer version = 0;
                        if (!owner.isDraftMode()) {
                            version = database.getVersion(group, language);
                        }
                        langGroups.put(group, version);
                    }
                    requestedData.put(language, langGroups);
                }
                params.put("requestedData", requestedData);

                // the monthly active user call is posted unless the host is trusted
                if (owner.shouldSendMau() && !owner.isTrustedHost(baseUrl)) {
                    // A report is due when none was recorded or the last one was in another month;
                    // saveLastMauTime runs only after a successful POST.
                    needsPost = true;
                }

                if (owner.isDraftMode()) {
                    params.put("returnDraft", Boolean.TRUE);
                    needsPost = true;
                }

                // posted requests carry the device data in the body
                if (needsPost) {
                    params.put("deviceModel", AppConfig.deviceModel);
                    params.put("genuine", AppConfig.genuine);
                    params.put("platform", AppConfig.platform);
                    params.put("operatingSystem", AppConfig.operatingSystem);
                    params.put("bundleIdentifier", AppConfig.bundleIdentifier);
                    params.put("bundleVersion", AppConfig.bundleVersion);
                    params.put("did", AppConfig.did);
                    params.put("deviceLanguage", AppConfig.deviceLanguage);
                    params.put("deviceLanguageLong", AppConfig.deviceLanguageLong);
                    params.put("deviceLocale", AppConfig.deviceLocale);
                    params.put("sdkVersion", Sydalio.sdkVersion());
                }

                String urlString = baseUrl + "/v4/mobile-apps/sdk/" + database.projectId;

                JSONObject jsObjParams = new JSONObject();
                // Converts the params into JSON: lists keep only their strings, maps of maps keep
                // only String-to-Integer entries, and every other value is put as it is.
                for (String key : params.keySet()) {
                    try {
                        Object o = params.get(key);

                        // Handles List<String>
                        if (o instanceof List) {
                            JSONArray array = new JSONArray();
                            for (Object listElement : (List)o) {
                                if (listElement instanceof String) {
                                    array.put(listElement);
                                }
                            }
                            o = array;

                            // Handles HashMap<String, HashMap<String, Integer>>
                        } else if (o instanceof HashMap) {
                            JSONObject jsonObject = new JSONObject();
                            for (Object s1 : ((HashMap)o).keySet()) {
                                if (s1 instanceof String && ((HashMap)o).get(s1) instanceof HashMap) {
                                    JSONObject json = new JSONObject();
                                    HashMap hashMap = (HashMap)((HashMap)o).get(s1);
                                    for (Object s2 : hashMap.keySet()) {
                                        if (s2 instanceof String && hashMap.get(s2) instanceof Integer) {
                                            json.put((String)s2, (Integer)hashMap.get(s2));
                                        }
                                    }
                                    jsonObject.put((String)s1, json);
                                }
                            }
                            o = jsonObject;
                        }
                        jsObjParams.put(key, o);
                    } catch (JSONException e) {
                        AppLog.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }

                // requestedData is rebuilt with its languages inserted in sorted order; an error
                // here leaves the unsorted object in place.
                try {
                    JSONObject data = jsObjParams.getJSONObject("requestedData");
                    ArrayList<String> sortedLanguages = new ArrayList<>();
                    Iterator<?> iterLang = data.keys();
                    while(iterLang.hasNext()) {
                        String lang = iterLang.next().toString();
                        sortedLanguages.add(lang);
                    }
                    Collections.sort(sortedLanguages);
                    JSONObject sortedData = new JSONObject();
                    for(String key : sortedLanguages) {
                        sortedData.put(key, data.get(key));
                    }
                    jsObjParams.put("requestedData", sortedData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                String paramString = jsObjParams.toString();
                // timestamp used for signing update requests
                long timestamp = Calendar.getInstance().getTimeInMillis()/1000;
                String timeStampStr = Long.toString(timestamp);
                // The HMAC covers timestamp, params and timestamp, using exactly the string later
                // sent as the query value or the POST body.
                String hmac = AppConfig.hmac(timeStampStr + paramString + timeStampStr, database.secret);

                int statusCode = -1;
                boolean success = false;
                try {
                    if(!needsPost) {
                        urlString = urlString + "?params=" + URLEncoder.encode(paramString, "UTF-8");
                    }
                    URL url = new URL(urlString);
                    AppLog.debug("sydalio host url '%s'", urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod(needsPost ? "POST" : "GET");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timeStampStr);
                    connection.setRequestProperty("hmac", hmac);
                    connection.setRequestProperty("lastversion",
                            Integer.toString(database.lastVersion));

                    if (needsPost) {
                        // write data to the request body
                        connection.setDoOutput(true);

                        // Fixed-length streaming needs the byte count of the same default-charset
                        // encoding that is written below.
                        connection.setFixedLengthStreamingMode(paramString.getBytes().length);
                        OutputStream os = connection.getOutputStream();
                        os.write(paramString.getBytes());
                        os.flush();
                    } else {
                        // write data to the http headers
                        connection.setRequestProperty("deviceModel", AppConfig.deviceModel);
                        connection.setRequestProperty("genuine", AppConfig.genuine);
                        connection.setRequestProperty("platform", AppConfig.platform);
                        connection.setRequestProperty("operatingSystem", AppConfig.operatingSystem);
                        connection.setRequestProperty("bundleIdentifier",
                                AppConfig.bundleIdentifier);
                        connection.setRequestProperty("bundleVersion", AppConfig.bundleVersion);
                        connection.setRequestProperty("did", AppConfig.did);
                        connection.setRequestProperty("deviceLanguage", AppConfig.deviceLanguage);
                        connection.setRequestProperty("deviceLanguageLong", AppConfig.deviceLanguageLong);
                        connection.setRequestProperty("deviceLocale", AppConfig.deviceLocale);
                        connection.setRequestProperty("sdkVersion", Sydalio.sdkVersion());
                    }

                    // Only 200 is processed; every other status reads the error stream and logs
                    // the server's message field when the body parses as JSON.
                    statusCode = connection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        JsonStreamReader stream;
                        // A gzip response is unwrapped before parsing; the stream is read as UTF-8
                        // either way.
                        if (connection.getContentEncoding() != null && connection.getContentEncoding().equals("gzip")) {
                            GZIPInputStream gzip = new GZIPInputStream(connection.getInputStream());
                            stream = new JsonStreamReader(new InputStreamReader(gzip, "UTF-8"));
                        } else{
                            stream = new JsonStreamReader(
                                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        }
                        // processResponse consumes the stream and decides success; the number of
                        // bytes read is logged only on success.
                        success = database.processResponse(stream);
                        if (success) {
                            AppLog.verbose("Response content length (in Bytes): %d", stream.getBytesRead());
                            // leave draft mode when draft mode is no longer allowed
                            if(owner.isDraftMode() && !StringLocalizer.this.isDraftModeEnabled()) {
                                // If draft mode is no longer enabled after processing, it is left
                                // and the change is persisted.
                                owner.setDraftMode(false);
                                owner.saveDraftMode();
                            }
                            if(needsPost){
                                owner.saveLastMauTime();
                            }
                        }
                        // allowStrings is static and cleared on the first 200 response, successful
                        // or not, so fillMissingStrings runs only once per process.
                        if (allowStrings) {
                            allowStrings = false;
                            StringLocalizer.this.fillMissingStrings();
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String out= "";
                        while ((out = br.readLine()) != null) {
                            sb.append(out);
                        }
                        String response = sb.toString();
                        connection.disconnect();

                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);

                        } catch (Exception ex) {
                            AppLog.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", ex.getLocalizedMessage(), statusCode, ex);
                        }

                        if (jsonObj == null) {
                            AppLog.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", response, statusCode);

                        } else {
                            String message = null;
                            try {
                                message = jsonObj.getString("message");
                            } catch (JSONException e) {
                                AppLog.debug("Error doesn't contain a message. (%s, StatusCode = %d)", response, statusCode);
                            }
                            AppLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", message == null ? "No message found" : message, statusCode);
                        }
                        success = false;
                    }
                    connection.disconnect();
                } catch (MalformedURLException ex) {
                    AppLog.error("Error 169 - MalformedURLException %s - StatusCode %d", ex, statusCode, ex);
                } catch (IOException ex) {
                    AppLog.error("Error 170 - IOException %s - StatusCode %d", ex, statusCode, ex);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    AppLog.error("Error 171 - Exception %s - StatusCode %d", ex, statusCode, ex);
                } finally {
                    // The finally block runs for every outcome, so the first update always logs
                    // the init result and the callback always fires, with false after any
                    // exception.
                    if (initializing) {
                        initializing = false;
                        AppLog.info("%sinitialized!", success ? "successfully " : "");
                    }
                    if (callbackRef != null) {
                        callbackRef.onLocalizeFinished(success);
                    }
                }
            }
        };

        if (backgroundThreads) {
            runOnDbThread(runnable);
        }
        else {
            runnable.run();
        }
    }

    /**
     * A key counts as available when the base language holds any value for it, empty or not.
     */
    private boolean isKeyAvailable(String key) {
        return this.hasTranslation(key, this.database.baseLanguage);
    }

    private int getWindowType() {
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Adds a floating panel over other apps with screenshot capture, screen tag selection and
     * issue creation. It needs draft mode, no panel already shown and, from API 23, the overlay
     * permission; when that permission is missing, its settings screen is opened instead.
     */
    private void showDraftOverlay() {
        if (draftOverlay != null) {
            AppLog.debug("Overlay is already active! Can't add!");
            return;
        }
        if (!isDraftMode()) {
            AppLog.debug("Overlay will only be added in draftmode!");
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.context)) {
                AppLog.error("Could not create draft menu overlay. You need to manually activate the settings permission: 'ACTION_MANAGE_OVERLAY_PERMISSION'.");
                Activity a = AppConfig.getActivity();
                if (a != null) {
                    Intent overlayPermissionScreen = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    a.startActivity(overlayPermissionScreen);
                }
                return;
            }
        }

        // Every SDK above 10 yields the application context, so the null branch only covers very
        // old platforms.
        final Context context = android.os.Build.VERSION.SDK_INT > 10 ? this.context.getApplicationContext() : null;
        if (context == null) {
            AppLog.error("Could not retrieve appropriate context. Not showing draftmenu!");
            return;
        }

        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        draftOverlay = (ViewGroup) inflater.inflate(R.LayoutIds.sydalio_overlay, null);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE is used below API 26, where TYPE_APPLICATION_OVERLAY is not available.
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? getWindowType() : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Full width, wrapped height, centred at the top; FLAG_NOT_TOUCH_MODAL lets touches
        // outside the panel reach the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        final EditText screenshotName = (EditText) draftOverlay.findViewById(R.StringIds.sydalio_screen_name_edit_text);
        screenshotName.setText("");
        // dropdown support
        final Spinner screenNames = (Spinner) draftOverlay.findViewById(R.StringIds.sydalio_spinner_screentag_select);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.LayoutIds.sydalio_spinner_item);

        adapter.setDropDownViewResource(R.LayoutIds.sydalio_spinner_dropdown_item);
        screenNames.setAdapter(adapter);
        screenNames.setVisibility(View.GONE);

        // clicking a dropdown item will set the string to the screenshot name
        screenNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a tag copies it into the name field, which the confirm button reads
                // first.
                String str = parent.getItemAtPosition(position).toString();
                screenshotName.setText(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // capture screen menu
        final View captureMenu = draftOverlay.findViewById(R.StringIds.sydalio_draft_capture_screen_menu);
        captureMenu.setVisibility(View.GONE);

        // show capture screen menu
        Button btn = (Button) draftOverlay.findViewById(R.StringIds.sydalio_button_open_capture_screen_menu);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureMenu.setVisibility(View.VISIBLE);
            }
        });

        // cancel capture screen menu
        btn = (Button) draftOverlay.findViewById(R.StringIds.sydalio_button_cancel_capture);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureMenu.setVisibility(View.GONE);
            }
        });

        // show screen name selection
        btn = (Button) draftOverlay.findViewById(R.StringIds.sydalio_button_select_screen_name);
        final Button thisButton = btn;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thisButton.setVisibility(View.GONE);
                screenNames.setVisibility(View.VISIBLE);
                screenNames.performClick();
            }
        });

        // A typed name wins over the dropdown selection; with neither, a null tag reaches
        // captureScreenshot, nothing is uploaded and no toast appears.
        btn = (Button) draftOverlay.findViewById(R.StringIds.sydalio_button_confirm_capture);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check dropdown text first
                final Spinner spinner = (Spinner) draftOverlay.findViewById(R.StringIds.sydalio_spinner_screentag_select);
                String tag = null;
                if (spinner.getSelectedItem() != null) {
                    tag = (String) spinner.getSelectedItem();
                }
                // use the edittext string if available
                String editText = screenshotName.getText().toString();
                if (!editText.equals("")) {
                    tag = editText;
                }

                final String screenTag = tag;
                // useOCR follows AppConfig's framework check; the result toast is posted to the
                // main thread because the callback runs on the upload task's thread.
                captureScreenshot(tag, null, AppConfig.isFlutterApp(), new ValueAction<Boolean>() {
                    @Override public void execute(Boolean intrinsic) {
                        String str;
                        if (intrinsic) {
                            str = "Successfully uploaded screenshot for tag: " + screenTag + "!";
                        } else {
                            str = "Failed to upload screenshot!";
                        }
                        AppLog.debug(str);
                        final String toastMsg = str;
                        StringLocalizer.this.runDelayed(new Runnable() {
                            @Override public void run() {
                                Context context = StringLocalizer.this.context.getApplicationContext();
                                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        }, 0);
                    }
                });
            }
        });

        // show issue reporter
        btn = (Button) draftOverlay.findViewById(R.StringIds.sydalio_button_create_issue);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringLocalizer.this.showIssueOverlay();
            }
        });

        // Tags load in the background while the panel is already shown; the adapter is refilled on
        // the main thread, and a null list or a removed panel leaves the dropdown empty.
        loadScreenTags(new ValueAction<List<String>>() {
            @Override
            public void execute(final List<String> tags) {
                AppLog.debug("loadScreentags result %s, size %s", tags, tags != null ? tags.size() : null);
                if (tags == null) {
                    AppLog.debug("Screen Tag List returned null!");
                    return;
                }
                // get the drop down from the overlay again here, because the overlay could have changed
                if (StringLocalizer.this.draftOverlay == null) {
                    AppLog.debug("Overlay not found!");
                    return;
                }
                StringLocalizer.this.runDelayed(new Runnable() {
                    @Override public void run() {
                        Spinner screenNames = (Spinner) StringLocalizer.this.draftOverlay
                            .findViewById(R.StringIds.sydalio_spinner_screentag_select);
                        @SuppressWarnings("unchecked")
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) screenNames.getAdapter();
                        adapter.clear();
                        for (String tag : tags) {
                            adapter.add(tag);
                        }
                    }
                }, 0);
            }
        });

        // A missing window manager goes to the same error log as a refused addView.
        try {
            if (wm == null) { throw new Exception(); }
            wm.addView(draftOverlay, params);
        } catch (Exception e) {
            AppLog.debug("Error adding overlay : %s", e);
            AppLog.error("Could not create draft menu overlay. You might need to add the permission: 'android.permission.SYSTEM_ALERT_WINDOW' to your manifest.");
        }
    }

    /**
     * Clears the field even when removal throws, so a later show can add a fresh panel.
     */
    private void removeDraftOverlay() {
        if(draftOverlay == null) {
            AppLog.debug("Overlay is not active! Can't remove!");
            return;
        }
        try {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) { throw new Exception(); }
            wm.removeView(draftOverlay);
        } catch (Exception e) {
            AppLog.debug("Error removing overlay : %s", e);
        }
        draftOverlay=null;
        AppLog.debug("Removed Overlay!");
    }

    /**
     * Shows a panel for an issue title and description; confirm sends both through requestIssue
     * and closes the panel, and cancel only closes it.
     */
    private void showIssueOverlay() {
        if (issueOverlay != null) {
            AppLog.debug("Create Issue Overlay is already active! Can't add!");
            return;
        }
        final Context context = android.os.Build.VERSION.SDK_INT > 10 ? this.context.getApplicationContext() : null;

        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        issueOverlay = (ViewGroup) inflater.inflate(R.LayoutIds.sydalio_issue_creation_overlay, null);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? getWindowType() : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        final EditText screenshotName = (EditText) issueOverlay.findViewById(R.StringIds.sydalio_edit_text_title);
        final EditText screenshotDescription = (EditText) issueOverlay.findViewById(R.StringIds.sydalio_edit_text_description);

        // cancel create issue menu
        Button btn = (Button) issueOverlay.findViewById(R.StringIds.sydalio_button_cancel_issue);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringLocalizer.this.removeIssueOverlay();
            }
        });

        // confirm create issue menu
        btn = (Button) issueOverlay.findViewById(R.StringIds.sydalio_button_confirm_issue);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = screenshotName.getText().toString();
                String description = screenshotDescription.getText().toString();
                // request Jira issue
                StringLocalizer.this.requestIssue(title,description);
                StringLocalizer.this.removeIssueOverlay();
            }
        });

        try {
            if (wm == null) { throw new Exception(); }
            wm.addView(issueOverlay, params);
        } catch (Exception e) {
            AppLog.debug("Error adding issue overlay : %s", e);
        }
    }

    /**
     * Removes the issueOverlay from the view.
     */
    private void removeIssueOverlay() {
        if (issueOverlay == null) {
            AppLog.debug("Overlay is not active! Can't remove!");
            return;
        }
        try {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) { throw new Exception(); }
            wm.removeView(issueOverlay);
        } catch (Exception e) {
            AppLog.debug("Error removing overlay : %s", e);
        }
        issueOverlay=null;
        AppLog.debug("Removed Overlay!");
    }

    /**
     * Requests a Jira issue for the current screen and uploads a screenshot for the returned tag.
     */
    private void requestIssue(final String summary, final String description) {
        if (!this.database.ready) {
            AppLog.error("Trying to request an issue tag before DB is ready");
            return;
        }

        final StringLocalizer owner = this;
        Runnable runnable = new Runnable() {
            @Override public void run() {
                // Every parameter is a string, so the conversion loop below puts each one
                // unchanged; the language is the stored choice, or the device language when none
                // was stored.
                HashMap<String, Object> params = new HashMap<>();
                params.put("did", AppConfig.did);
                params.put("sdkVersion", Sydalio.sdkVersion());
                params.put("summary", summary);
                params.put("description", description);
                params.put("languageName", AppConfig.prefs.getString("SydalioLanguage", AppConfig.deviceLanguage));
                String path = "v3/mobile-apps/sdk/" + owner.database.projectId + "/createJiraIssue";
                String urlString = owner.baseUrl + "/" + path;

                JSONObject jsObjParams = new JSONObject();
                for (String key : params.keySet()) {
                    try {
                        Object o = params.get(key);

                        if (o instanceof List) {
                            JSONArray array = new JSONArray();
                            for (Object listElement : (List)o) {
                                if (listElement instanceof String) {
                                    array.put(listElement);
                                }
                            }
                            o = array;
                        } else if (o instanceof HashMap) {
                            JSONObject jsonObject = new JSONObject();
                            for (Object s1 : ((HashMap)o).keySet()) {
                                if (s1 instanceof String && ((HashMap)o).get(s1) instanceof HashMap) {
                                    JSONObject json = new JSONObject();
                                    HashMap hashMap = (HashMap)((HashMap)o).get(s1);
                                    for (Object s2 : hashMap.keySet()) {
                                        if (s2 instanceof String && hashMap.get(s2) instanceof Integer) {
                                            json.put((String)s2, (Integer)hashMap.get(s2));
                                        }
                                    }
                                    jsonObject.put((String)s1, json);
                                }
                            }
                            o = jsonObject;
                        }
                        jsObjParams.put(key, o);
                    } catch (JSONException e) {
                        AppLog.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }

                String paramString = jsObjParams.toString();
                AppLog.verbose("Report Issue paramString: " + paramString);
                long timestamp = Calendar.getInstance().getTimeInMillis()/1000;
                String timeStampStr = Long.toString(timestamp);
                String hmac = AppConfig.hmac(timeStampStr + paramString + timeStampStr, owner.database.secret);

                int statusCode = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timeStampStr);
                    connection.setRequestProperty("hmac", hmac);
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(paramString.getBytes().length);
                    OutputStream os = connection.getOutputStream();
                    os.write(paramString.getBytes());
                    os.flush();

                    statusCode = connection.getResponseCode();
                    AppLog.info("Report Issue Server code :", Integer.toString(statusCode));
                    // Any non-200 status is shown as a dialog about missing tracker credentials.
                    // On 200, the tag returned by the server is used to capture and upload a
                    // screenshot, and the issue name returned is shown in a toast.
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        new AlertDialog.Builder(AppConfig.getActivity())
                                .setTitle("Error Creating Jira Issue")
                                .setMessage("ERROR: Jira is not connected. Please add your jira credentials to your Sydalio project settings.")
                                .setNegativeButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String out = "";
                        while ((out = br.readLine()) != null) {
                            sb.append(out);
                        }
                        String response = sb.toString();
                        AppLog.info("Report Issue Server response : %s", response);

                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                        } catch (Exception ex) {
                            AppLog.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", ex.getLocalizedMessage(), statusCode, ex);
                        }

                        String tag = jsonObj.getString("tag");
                        final String jiraIssue = jsonObj.getString("jiraIssue");
                        AppLog.info("Created issue", jiraIssue);
                        owner.captureScreenshot(tag, null, false, new ValueAction<Boolean>() {
                            @Override public void execute(Boolean intrinsic) {
                                String str;
                                if (intrinsic) {
                                    str = "Successfully created issue: " + jiraIssue + "!";
                                } else {
                                    str = "Failed to upload screenshot!";
                                }
                                AppLog.debug(str);
                                final String toastMsg = str;
                                owner.runDelayed(new Runnable() {
                                    @Override public void run() {
                                        Toast.makeText(owner.context.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }, 0);
                            }
                        });
                    }
                    connection.disconnect();
                } catch (MalformedURLException ex) {
                    AppLog.error("Error 169 - MalformedURLException %s - StatusCode %d", ex, statusCode, ex);
                } catch (IOException ex) {
                    AppLog.error("Error 170 - IOException %s - StatusCode %d", ex, statusCode, ex);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    AppLog.error("Error 171 - Exception %s - StatusCode %d", ex, statusCode, ex);
                }
            }
        };

        if (backgroundThreads) {
            runOnDbThread(runnable);
        }
        else {
            runnable.run();
        }
    }

    /**
     * Use the string resources of the app to generate entries in our database if any keys
     * are not already there and differ from the base language.
     */
    private boolean fillMissingStrings() {
        AppLog.debug("fillMissingStringsFromLocalStrings");
        AppLog
            .debug("base language %s", this.database.baseLanguage);

        // Runs only with a resource package, the database's collect flag set, and draft or debug
        // mode; it returns false otherwise and true once scanning has finished, whether or not
        // anything was queued.
        if (this.resourcePackage == null || !this.database.collect || (!isDraftMode() && !AppConfig.isDebugMode())) {
            AppLog.debug(
                "fillMissingStringsFromLocalStrings aborting - debugger connected %s ",
                AppConfig.isDebugMode());
            return false;
        }

        // The whole scan holds the missingEntries lock, so its merge cannot interleave with
        // storeMissingEntry or with the update that reads the map.
        synchronized (this.missingEntries) {

            Class<?> strings = null;
            Class<?> plurals = null;
            Class<?> arrays = null;

            // Each class is optional and loaded by name; the scan needs at least one of them to
            // exist.
            String localStringClass = this.resourcePackage + ".R$string";
            String localStringPlural = this.resourcePackage + ".R$plurals";
            String localStringArray = this.resourcePackage + ".R$array";

            // set when at least one resource class was found
            boolean initialized = false;
            try {
                strings = Class.forName(localStringClass);
                initialized = true;

            } catch (ClassNotFoundException ex) {
            }

            try {
                plurals = Class.forName(localStringPlural);
                initialized = true;

            } catch (ClassNotFoundException ex) {
            }

            try {
                arrays = Class.forName(localStringArray);
                initialized = true;

            } catch (ClassNotFoundException ex) {
            }

            if (!initialized) {
                AppLog.warn("Could not find any translatable Resources! You might need to check proguard settings in the Sydalio documentation.");
                return false;
            }

            Resources resources = this.resources;
            AssetManager assets = resources.getAssets();
            resources.getDisplayMetrics();
            Configuration config = new Configuration(resources.getConfiguration());

            // Two reference maps are built: values under the base language's locale, and values
            // under an empty locale, which selects the default resources. A locale value equal to
            // either one is not queued.
            AppConfig.applyLocale(config, AppConfig.toLocale(this.database.baseLanguage));
            Context context = AppConfig.createLocalizedContext(this.context, config);
            HashMap<String, String> baseCachedStrings = collectLocalStrings(context.getResources(), strings, plurals, arrays);
            AppConfig.applyLocale(config, new Locale(""));
            Resources appResources = AppConfig.createLocalizedContext(this.context, config).getResources();
            HashMap<String, String> newBaseCachedStrings = collectLocalStrings(appResources, strings, plurals, arrays);
            // Values stored per language without region, so that LANG-REGION entries
            // identical to the LANG entries are not added twice.
            HashMap<String,HashMap<String, String>> dedupedFilterMap = new HashMap<String,HashMap<String, String>>();
            String[] locales;
            // Each locale packaged in the app's assets is scanned if its long language is
            // supported by the database.
            locales = assets.getLocales();

            // go over all the languages , extract those that are included in our list
            // Adjust the config locale for each
            for (String locale_item : locales) {
                String parsed[] = AppConfig.splitLocale(locale_item);
                String lang = parsed[0];
                String langLong = parsed[1];
                String region = parsed[2];
                if ( !this.database.isLanguageSupported(langLong) ) {
                    continue;
                }

                config = new Configuration(resources.getConfiguration());
                Context contextLocal = null;

                // Region-less locales open a fresh dedupe map for their language; regional ones
                // compare their values with it.
                if (region == null) {
                    AppConfig.applyLocale(config, new Locale(locale_item));
                    dedupedFilterMap.put(lang, new HashMap<String, String>());
                } else {
                    AppConfig.applyLocale(config, new Locale(lang,region));
                }
                contextLocal = AppConfig.createLocalizedContext(this.context, config);
                Resources contextLocalResources = contextLocal.getResources();

                AppLog.debug("going over local strings for locale : " + locale_item + " lang long: " + langLong);

                HashMap<String,String> localeSpecificDedupeList = new HashMap<String, String>();

                // Do a for on each String
                if (strings != null) {
                    for (Field field : strings.getFields()) {
                        String key = field.getName();

                        int id = 0;
                        try {
                            // An override resource named ID_SYDALIO_OVERRIDE_ plus the key (e.g.
                            // ID_SYDALIO_OVERRIDE_title for title) is read instead of the field's
                            // own id when it exists.
                            id = contextLocalResources.getIdentifier(
                                    "ID_SYDALIO_OVERRIDE_" + key, "string",
                                    this.context.getPackageName());
                            if (id == 0) {
                                id = field.getInt(strings);
                            }

                        }

                        catch (IllegalAccessException e) {
                            id = contextLocalResources.getIdentifier(key, "string",
                                    this.context.getPackageName());
                        }

                        catch (Exception ex) {
                            id = 0;
                        }

                        if (id != 0) {

                            // Check if this locale_item has a translation for this key. We don't consider string values with size 0.
                            boolean hasTranslation = hasNonEmptyTranslation(key, langLong);

                            // Regional entries are skipped when a translation exists; region-less
                            // ones go on so their value is still recorded for deduplication.
                            if (hasTranslation && region != null) {
                                continue;
                            }

                            String string;
                            try {
                                string = contextLocalResources.getString(id);
                            } catch (Resources.NotFoundException nfe) {
                                AppLog.debug(nfe.toString());
                                AppLog.debug(
                                        "Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s",
                                        key, id, langLong, nfe.getMessage());
                                string = "";
                            }

                            // value of this key in the base language
                            String baseString = baseCachedStrings.get(key);

                            // value of this key in the default resources
                            String newBaseString = newBaseCachedStrings.get(key);

                            String enStoredTranslation = null;
                            if (dedupedFilterMap.get(lang) != null) {
                                enStoredTranslation = dedupedFilterMap.get(lang).get(key);
                            }

                            // enStoredTranslation needed for locale_item which duplicates the language without region
                            enStoredTranslation = (enStoredTranslation == null) ? "" : enStoredTranslation;

                            // Example with base en: a de value Titel differs from en Title and is
                            // kept, while a de value equal to Title is dropped as an untranslated
                            // copy.
                            baseString = (baseString == null) ? "" : baseString;
                            newBaseString = (newBaseString == null) ? "" : newBaseString;

                            // the base language itself is never compared against itself
                            if(langLong.contentEquals(this.database.baseLanguage)) {
                                baseString = "";
                                newBaseString = "";
                            }

                            // skip values that are identical to the base or default resources
                            if (string.contentEquals(baseString) || string.contentEquals(newBaseString)) {
                                continue;
                            }
                            // Example: de gives title Titel, which is recorded and queued if the
                            // database lacks it. A later de-AT with Titel is dropped as a
                            // duplicate, while de-AT Titel2 is queued under de-AT.
                            if( region == null) {

                                if ( AppConfig.shouldIncludeKey(key)) {
                                    // Add entry to dedupedlist for this key-> translation
                                    dedupedFilterMap.get(lang).put(key, string);
                                    if( hasTranslation ) {
                                        continue;
                                    }
                                    else {
                                        localeSpecificDedupeList.put(key, string);
                                    }
                                }
                            } else {
                                // There is no translation for this key in this case, see above.

                                if(string.contentEquals(enStoredTranslation)) {
                                    continue;
                                }
                                if ( AppConfig.shouldIncludeKey(key)) {
                                    localeSpecificDedupeList.put(key, string);
                                }
                                else {
                                    continue;
                                }
                            }

                        }
                    } // End for
                } // end !=null

                if (plurals != null) {
                    for (Field field : plurals.getFields()) {
                        boolean hasTranslation;
                        String key = field.getName();
                        int id = 0;
                        try {
                            id = field.getInt(plurals);
                        }

                        catch (IllegalAccessException e) {
                            id = contextLocalResources.getIdentifier(key,
                                    "plurals", this.context.getPackageName());
                        }

                        catch (Exception ex) {
                            id = 0;
                        }

                        if (id != 0) {
                            // Probe quantities used to find each plural category; the first
                            // quantity that hits a category supplies that category's text.
                            // Example: with rules giving One for 1 and Other otherwise, items
                            // yields items[other] from -1 and items[one] from 1.
                            int[] amounts = new int[]{-1, 0, 1, 2, 3, 4, 5, 10, 11, 12, 13,
                                    14, 15, 50, 100, 101, 1000, 1001, 9999};
                            HashSet<Sydalio.PluralCategory> categories = new HashSet<Sydalio.PluralCategory>();

                            for (int amount : amounts) {
                                // Categories come from the current locale's rules even though the
                                // text is read from the scanned locale's resources.
                                Sydalio.PluralCategory category = PluralRules.categoryForCurrentLocale(amount);
                                if (!categories.contains(category)) {
                                    categories.add(category);
                                    String key2 = key + "["
                                            + this.pluralNames.get(category) + "]";

                                    // Check if locale already has a translation
                                    hasTranslation = hasNonEmptyTranslation(key2, langLong);

                                    if (hasTranslation && region != null) {
                                        continue;
                                    }

                                    String string;
                                    try {
                                        string = contextLocalResources
                                                .getQuantityString(id, amount);
                                    } catch (Resources.NotFoundException nfe) {
                                        AppLog.debug(nfe.toString());
                                        AppLog
                                                .debug(
                                                        "Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s",
                                                        key, id, langLong, nfe.getMessage());
                                        string = "";
                                    }

                                    String baseString = baseCachedStrings.get(key2);
                                    String newBaseString = newBaseCachedStrings.get(key2);

                                    String enStoredTranslation = null;

                                    if (dedupedFilterMap.get(lang) != null) {
                                        enStoredTranslation = dedupedFilterMap.get(lang).get(key2);
                                    }

                                    // enStoredTranslation needed for locale_item which duplicates the language without region
                                    enStoredTranslation = (enStoredTranslation == null) ? "" : enStoredTranslation;

                                    baseString = (baseString == null) ? "" : baseString;
                                    newBaseString = (newBaseString == null) ? "" : newBaseString;

                                    // the base language itself is never compared against itself
                                    if(langLong.contentEquals(this.database.baseLanguage)) {
                                        baseString = "";
                                        newBaseString = "";
                                    }

                                    if (string.contentEquals(baseString) || string.contentEquals(newBaseString)) {
                                        continue;
                                    }
                                    if( region == null) {

                                        if ( AppConfig.shouldIncludeKey(key)) {
                                            // Add entry to dedupedlist for this key-> translation
                                            if (dedupedFilterMap.get(lang) != null) {
                                                dedupedFilterMap.get(lang).put(key2, string);
                                            }
                                            if( hasTranslation ) {
                                                continue;
                                            }
                                            else {
                                                localeSpecificDedupeList.put(key2, string);
                                            }
                                        }
                                    } else {
                                        // There is no translation for this key in this case, see above.

                                        if(string.contentEquals(enStoredTranslation)){
                                            continue;
                                        }

                                        if ( AppConfig.shouldIncludeKey(key)) {
                                            localeSpecificDedupeList.put(key2, string);
                                        }
                                        else {
                                            continue;
                                        }


                                    }
                                }
                            }
                        }
                    }
                }

                // Do a for on each Array
                if (arrays != null) {
                    for (Field field : arrays.getFields()) {
                        String key = field.getName();
                        // Filter Keys
                        if (!AppConfig.shouldIncludeKey(key)) {
                            continue;
                        }

                        int id = 0;
                        try {
                            id = field.getInt(arrays);
                        }

                        catch (IllegalAccessException e) {
                            id = contextLocalResources.getIdentifier(key, "array",
                                    this.context.getPackageName());
                        }

                        catch (Exception e) {
                            id = 0;
                        }

                        if (id != 0) {

                            String string[] = null;
                            try {
                                string = contextLocalResources.getStringArray(id);
                            } catch (Resources.NotFoundException nfe) {
                                AppLog.debug(nfe.toString());
                                AppLog
                                        .debug(
                                                "Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s",
                                                key, id, AppConfig.getLocale(contextLocalResources).getLanguage(),
                                                nfe.getMessage());
                            }
                            if (string != null) {
                                for (int i = 0; i < string.length; i++) {
                                    // Array items are keyed by index, e.g. colors[0] and
                                    // colors[1], matching how getStringArrayByKey reads them back.
                                    String key2 = key + "[" + i + "]";

                                    boolean hasTranslation = hasNonEmptyTranslation(key2, langLong) ;

                                    if (hasTranslation &&  region != null) {
                                        continue;
                                    }

                                    // Same logic as before
                                    String baseString = baseCachedStrings.get(key2);
                                    String newBaseString = newBaseCachedStrings.get(key2);
                                    String enStoredTranslation = null;

                                    if (dedupedFilterMap.get(lang) != null) {
                                        enStoredTranslation = dedupedFilterMap.get(lang).get(key2);
                                    }

                                    // enStoredTranslation needed for locale_item which duplicates the language without region
                                    enStoredTranslation = (enStoredTranslation == null) ? "" : enStoredTranslation;

                                    baseString = (baseString == null) ? "" : baseString;
                                    newBaseString = (newBaseString == null) ? "" : newBaseString;

                                    // the base language itself is never compared against itself
                                    if(langLong.contentEquals(this.database.baseLanguage)) {
                                        baseString = "";
                                        newBaseString = "";
                                    }

                                    if (string[i] == null || string[i].contentEquals(baseString) || string[i].contentEquals(newBaseString)) {
                                        continue;
                                    }



                                    if( region == null) {

                                        if ( AppConfig.shouldIncludeKey(key)) {
                                            // Add entry to dedupedlist for this key-> translation
                                            if (dedupedFilterMap.get(lang) != null) {
                                                dedupedFilterMap.get(lang).put(key2, string[i]);
                                            }
                                            if( hasTranslation ) {
                                                continue;
                                            }
                                            else {
                                                localeSpecificDedupeList.put(key2, string[i]);
                                            }
                                        }
                                    } else {
                                        // There is no translation for this key in this case, see above.
                                        if(string[i].contentEquals(enStoredTranslation)){
                                            continue;
                                        }

                                        if ( AppConfig.shouldIncludeKey(key)) {
                                            localeSpecificDedupeList.put(key2, string[i]);
                                        }
                                        else {
                                            continue;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // Merges with the map already stored for this language; entries already queued
                // keep their values.
                if( !localeSpecificDedupeList.isEmpty()) {
                    // Values already queued are copied over the scan results, so they win whenever
                    // both hold the same key.
                    HashMap<String, String> queued = missingEntries.get(langLong);
                    if (queued != null) {
                        localeSpecificDedupeList.putAll(queued);
                    }
                    missingEntries.put(langLong, localeSpecificDedupeList);
                }
            }
        }
        // Entries may already be queued from storeMissingEntry even if this scan found none;
        // either way the countdown starts when the map is not empty.
        if (missingEntries.size() > 0) {
            queueMissingTranslations();
        }
        return true;
    }

    /**
     * Collects the string, plural and array resources of the given Resources by key.
     * These can be compared with other resources to determine if they are actually translated.
     */
    private HashMap<String, String> collectLocalStrings(Resources resources, Class<?> strings, Class<?> plurals, Class<?> arrays) {
        HashMap<String, String> cachedStrings = new HashMap<String, String>();
        if (strings != null) {
            for (Field field : strings.getFields()) {
                String key = field.getName();

                int id = 0;
                try {
                    // An override resource, when present, supplies the value instead of the
                    // field's own id; fields that cannot be read are looked up by name.
                    id = resources.getIdentifier(
                            "ID_SYDALIO_OVERRIDE_" + key, "string",
                            this.context.getPackageName());
                    if (id == 0) {
                        id = field.getInt(strings);
                    }

                }

                catch (IllegalAccessException e) {
                    id = resources.getIdentifier(key, "string",
                            this.context.getPackageName());
                }

                catch (Exception ex) {
                    id = 0;
                }

                if (id != 0) {

                    String string;
                    try {
                        string = resources.getString(id);
                    } catch (Resources.NotFoundException nfe) {
                        AppLog.debug(nfe.toString());
                        AppLog.debug(
                                "Exception trying to get String with key(1) : %s and id : %s for locale : %s - %s",
                                key, id, AppConfig.getLocale(resources).getLanguage(), nfe.getMessage());
                        string = "";
                    }

                    // Filter Keys
                    if (!AppConfig.shouldIncludeKey(key)) {
                        continue;
                    }

                    cachedStrings.put(key, string);

                }
            } // End for
        } // end !=null

        if (plurals != null) {
            for (Field field : plurals.getFields()) {
                String key = field.getName();
                int id = 0;
                try {
                    id = field.getInt(plurals);
                }

                catch (IllegalAccessException e) {
                    id = resources.getIdentifier(key, "plurals",
                            this.context.getPackageName());
                }

                catch (Exception ex) {
                    id = 0;
                }

                if (id != 0) {
                    int[] amounts = new int[]{-1, 0, 1, 2, 3, 4, 5, 10, 11, 12, 13,
                            14, 15, 50, 100, 101, 1000, 1001, 9999};
                    HashSet<Sydalio.PluralCategory> categories = new HashSet<Sydalio.PluralCategory>();

                    for (int amount : amounts) {
                        Sydalio.PluralCategory category = PluralRules.categoryForCurrentLocale(amount);
                        if (!categories.contains(category)) {
                            categories.add(category);
                            String key2 = key + "["
                                    + this.pluralNames.get(category) + "]";

                            String string;
                            try {
                                string = resources.getQuantityString(id, amount);
                            } catch (Resources.NotFoundException nfe) {
                                AppLog.debug(nfe.toString());
                                AppLog
                                        .debug(
                                                "Exception trying to get String with key(2) : %s and id : %s for locale : %s - %s",
                                                key, id, AppConfig.getLocale(resources).getLanguage(), nfe.getMessage());
                                string = "";
                            }

                            // Filter Keys
                            if (!AppConfig.shouldIncludeKey(key)) {
                                continue;
                            }

                            cachedStrings.put(key2, string);

                        }
                    }
                }
            }
        }

        // Do a for on each Array
        if (arrays != null) {
            for (Field field : arrays.getFields()) {
                String key = field.getName();
                // Filter Keys
                if (!AppConfig.shouldIncludeKey(key)) {
                    continue;
                }

                int id = 0;
                try {
                    id = field.getInt(arrays);
                }

                catch (IllegalAccessException e) {
                    id = resources.getIdentifier(key, "array",
                            this.context.getPackageName());
                }

                catch (Exception e) {
                    id = 0;
                }

                if (id != 0) {

                    String[] string = null;
                    try {
                        string = resources.getStringArray(id);
                    } catch (Resources.NotFoundException nfe) {
                        AppLog.debug(nfe.toString());
                        AppLog
                                .debug(
                                        "Exception trying to get StringArray with key(3) : %s and id : %s for locale : %s - %s",
                                        key, id, AppConfig.getLocale(resources).getLanguage(), nfe.getMessage());
                    }
                    if (string != null) {
                        for (int i = 0; i < string.length; i++) {
                            String key2 = key + "[" + i + "]";
                            String value = string[i];
                            if (value != null) {
                                cachedStrings.put(key2, value);
                            }
                        }
                    }
                }
            }
        }
        return cachedStrings;
    }

    /**
     * Queue a string to be sent to Sydalio.
     * Only stored in draft mode or debug mode.
     */
    private boolean storeMissingEntry(String lang, String key,
                                     String defaultValue) {

        if (!isDraftMode() && !AppConfig.isDebugMode()) {
            return false;
        }

        // With skipAllowStrings set, the key filter is bypassed and every key is eligible.
        if (!this.skipAllowStrings && !AppConfig.shouldIncludeKey(key)) {
            return false;
        }

        // Abort if collecting is disabled
        if (!this.database.collect) {
            return false;
        }

        if (!this.database.isLanguageSupported(lang)) {
            return false;
        }

        if(key == null) {
            return false;
        }

        // filter and warn about keys that are too long
        try {
            // Length is measured in UTF-8 bytes: a 998-byte key is refused, and a 21-byte key
            // equal to its default only warns. Example: key and default both Please try again,
            // which is 16 bytes, pass without a warning.
            int length = key.getBytes("UTF-8").length;
            if (length > StringLocalizer.maxIdLength) {
                AppLog.error("You are using an ID that is to large to be uploaded to Sydalio since the maximum ID length is %d Bytes while yours is %d. Please shorten the ID: %s",
                        StringLocalizer.maxIdLength, length, key);
                return false;
            }
            if (key.equals(defaultValue) && length > StringLocalizer.recommendedIdLength) {
                AppLog.warn("Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. Please consider using a shorter key for this text", key);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Line separators are stripped from the key before storing, and a key made only of them is
        // refused.
        String lineBreakString = System.getProperty("line.separator");
        if (key.contains(lineBreakString)) {
            key = key.replace(lineBreakString, "");

            if (key.isEmpty()) {
                AppLog.warn("storeMissingEntry key %s only consists of a new line, this is not supported", key);
                return false;
            }

            AppLog.warn("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", key);
        }

        synchronized (this.missingEntries) {
            HashMap<String, String> langEntries = this.missingEntries.get(lang);
            if (langEntries == null) {
                langEntries = new HashMap<String, String>();
                this.missingEntries.put(lang, langEntries);
            }

            // an already stored value is not overwritten
            if (langEntries.containsKey(key)) {
                return false;
            }

            // store the entry
            AppLog
                .verbose(
                    "storeMissingEntry storing now : language %s, key %s, value %s, collect : %s",
                    lang, key, defaultValue,
                    this.database.collect);
            langEntries.put(key, defaultValue);
        }
        // Queueing runs outside the map's lock and starts the countdown only when none is pending.
        queueMissingTranslations();

        return true;
    }

    /**
     * Initializes the localizer and waits until initialisation has finished.
     *
     * @param c
     */
    public void init(Context c) {
        AppLog.init(c);
        if (AppConfig.isRobolectric()) {
            AppLog.info("Robolectric found -> disable background threads!");
            backgroundThreads = false;
        }

        if (c == null) {
            AppLog.error("Error 162 - context can not be null");
            return;
        }

        final Context context = c;
        final StringLocalizer owner = this;
        // Inside the runnable, this refers to the runnable itself, so initialize and notifyAll run
        // under the same monitor the caller waits on below.
        final Runnable runnable = new Runnable() {
            @Override public void run() {
                synchronized (this) {
                    owner.initialize(context);
                    notifyAll();
                }
            }
        };

        if (backgroundThreads) {
            this.runOnDbThread(runnable);
        }
        else {
            runnable.run();
        }

        // Waits until ready is true; the loop absorbs spurious wakeups and exits at once when
        // initialize already ran on this thread. If the wait is interrupted and ready is still
        // false, initialize runs again on the calling thread.
        synchronized(runnable) {
            try {
                while (!isInitialized()) {
                    runnable.wait();
                }
            } catch (InterruptedException e) {
                AppLog.info("Init interrupted: " + e.getMessage());
                if(!isInitialized()) {
                    this.initialize(c);
                }
            }
        }
    }
    
    /**
     * Queue up a call to be run on the main thread after some delay
     * 
     * @param runnable
     *            The call
     * @param delay
     *            The delay in milliseconds
     */
    private void runDelayed(Runnable runnable, long delay) {
       mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Creates the handler thread on first use at display priority; all later work queues on its
     * looper and runs one task at a time.
     */
    private void runOnDbThread(Runnable runnable) {
        if ((this.dbThread == null) || (this.dbHandler == null)) {
            this.dbThread = new HandlerThread("Sydalio", android.os.Process.THREAD_PRIORITY_DISPLAY);
            this.dbThread.start();
            this.dbHandler = new Handler(this.dbThread.getLooper());
        }

        this.dbHandler.postDelayed(runnable, 0);
    }

    /**
     * Also records the context if none was set yet.
     */
    public MenuInflater createMenuInflater(Context context, MenuInflater menuInflater) {
        setContext(context);
        return new MenuInflaterWrapper(context, menuInflater);
    }

    /**
     * Uses the stored context, so it relies on init or createMenuInflater having set one.
     */
    public MenuInflater wrapMenuInflater(MenuInflater menuInflater) {
        return new MenuInflaterWrapper(context, menuInflater);
    }

    public androidx.appcompat.app.AlertDialog.Builder setDialogTitle(androidx.appcompat.app.AlertDialog.Builder builder, int resId) {
        return builder.setTitle(getLocalizedString(resId, null));
    }

    public androidx.appcompat.app.AlertDialog.Builder setDialogMessage(androidx.appcompat.app.AlertDialog.Builder builder, int resId) {
        return builder.setMessage(getLocalizedString(resId, null));
    }

    /**
     * Any exception while localizing or setting the button is printed and null is returned instead
     * of the builder.
     */
    public androidx.appcompat.app.AlertDialog.Builder setDialogPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, int resId, DialogInterface.OnClickListener listener) {

        try {
            return builder.setPositiveButton(getLocalizedString(resId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a resource id through its entry name with getString2; an id of 0 logs the default
     * and returns null, and a disabled or unready localizer reads the resource directly.
     */
    public String getLocalizedString(int resId, String defaultMessage) {
        if(resId == 0) {
            AppLog.warn("A null key was used: " + defaultMessage);
            return null;
        }

        if ((!this.database.ready) || !this.enabled) {
            return resources.getString(resId);
        }

        String key = resources.getResourceEntryName(resId);
        return getString2(key, defaultMessage);
    }

    public String getLocalizedPluralString(int resId, String defaultMessage,
        Sydalio.PluralCategory plural, Object... format) {
        if(resId == 0) {
            AppLog.warn("A null key was used: " + defaultMessage);
            return null;
        }
        String key = resources.getResourceEntryName(resId);
        return getPluralString(key, defaultMessage, plural, format);
    }

    /**
     * A result equal to the entry name means no stored value was found, so the platform quantity
     * string is used. Example: quantity 3 with nothing stored returns getQuantityString for 3 with
     * the format arguments.
     */
    public String getLocalizedQuantityString(int resId, String defaultMessage, int quantity,
        Object... format) {
        if ((!this.database.ready) || !this.enabled) {
            return resources.getQuantityString(resId, quantity, format);
        }

        String key = resources.getResourceEntryName(resId);
        String value = getPluralString(key, defaultMessage, PluralRules
            .categoryForCurrentLocale(quantity), format);

        if (resources.getResourceEntryName(resId).equals(value)) {
            value = resources.getQuantityString(resId, quantity, format);
        }

        return value;
    }

    /**
     * Formats with the resource locale through getFormattedString, or through Resources.getString
     * when the localizer cannot be used.
     */
    public String getLocalizedFormatString(int resId, String defaultMessage,
        Object... formatArgs) {
        if(resId == 0) {
            AppLog.warn("A null key was used: " + defaultMessage);
            return null;
        }
        if ((!this.database.ready) || !this.enabled) {
            return resources.getString(resId, formatArgs);
        }

        String key = resources.getResourceEntryName(resId);
        return getFormattedString(key, defaultMessage, formatArgs);
    }

    /// Support Library Types

    public String getStringFrom(Object context, int resId) {
        // Returned unchanged when the object is null or no getString call succeeds. Example: id 7
        // gives id: 7.
        String value = "id: " + resId;
        if (context == null) {
            return value;
        }

        if (context instanceof Context) {
            Context ctx = (Context) context;
            value = ctx.getString(resId);

        } else if (context instanceof Resources) {
            Resources res = (Resources) context;
            value = res.getString(resId);

        } else if (context instanceof Fragment && (Build.VERSION.SDK_INT >= 11)) {
            Fragment frag = (Fragment) context;
            value = frag.getString(resId);

        } else {
            // Any other object is tried for a public getString(int) by reflection, and a failure
            // keeps the placeholder.
            Class<?> contextClass = context.getClass();
            try {
                Method method = contextClass.getMethod("getString", int.class);
                value = (String) method.invoke(context, resId);
            } catch (Exception e) {
                // do nothing
            }
        }
        return value;
    }

    public String getStringOf(Object context, int resId, Object... formatArgs) {
        String value = "id: " + resId;
        if (context == null) {
            return value;
        }

        if (context instanceof Context) {
            Context ctx = (Context) context;
            value = ctx.getString(resId, formatArgs);

        } else if (context instanceof Resources) {
            Resources res = (Resources) context;
            value = res.getString(resId, formatArgs);

        } else if ((Build.VERSION.SDK_INT >= 11) && context instanceof Fragment) {
            Fragment frag = (Fragment) context;
            value = frag.getString(resId, formatArgs);

        } else {
            Class<?> contextClass = context.getClass();
            try {
                // The reflective lookup needs a getString(int, Object[]) signature, which a
                // varargs method has.
                Method method = contextClass.getMethod("getString", int.class, Object[].class);
                value = (String) method.invoke(context, resId, formatArgs);
            } catch (Exception e) {
                // do nothing
            }
        }
        return value;
    }

    /**
     * Only Resources are handled directly; every other object, contexts included, goes through
     * reflection.
     */
    public String[] getStringArrayOf(Object context, int resId) {
        String[] value = new String[] { "id: = " + resId };
        if (context == null) {
            return value;
        }

        if (context instanceof Resources) {
            Resources res = (Resources) context;
            value = res.getStringArray(resId);

        } else {

            Class<?> contextClass = context.getClass();
            try {
                Method method = contextClass.getMethod("getStringArray", int.class);
                value = (String[]) method.invoke(context, resId);
            } catch (Exception e) {
                // do nothing
            }
        }
        return value;
    }

    public String getQuantityStringOf(Object context, int resId, int quantity) {
        String value = "id: " + resId;
        if (context == null) {
            return value;
        }

        if (context instanceof Resources) {
            Resources res = (Resources) context;
            value = res.getQuantityString(resId, quantity);
            return value;

        } else {
            Class<?> contextClass = context.getClass();
            try {
                Method method = contextClass
                    .getMethod("getQuantityString", int.class, int.class);
                value = (String) method.invoke(context, resId, quantity);
            } catch (Exception e) {
                // do nothing
            }
        }
        return value;
    }

    /**
     * Lookup chain: device long language, then the device language when it differs, then the base
     * language, with an empty value counting as absent. If still missing, the app resource named
     * by the key is tried, then the default, then the key itself. A default used when no language
     * held any value is queued as a missing base-language entry.
     */
    public String getString2(String key, String defaultMessage) {
        boolean debug = false;
        if(key == "mealSwap.error.chatText") {
            debug = true;
            logGetString = true;
            logDebugState("getString", "1277");
        }

        if(key == null) {
            AppLog.warn("A null key was used: " + defaultMessage);
            return null;
        }
        String lineBreakString = System.getProperty("line.separator");
        // Keys are stripped of line separators before any lookup, the same way storeMissingEntry
        // strips them.
        if(key.contains(lineBreakString)) {
            key = key.replace(lineBreakString, "");
            AppLog.warn("storeMissingEntry key %s contains a new line, this is not fully supported, please use single line keys", key);
        }

        if (key.isEmpty()) {
            return "";
        }

        // The default message is ignored when disabled or unready: the resource value or the key
        // is returned.
        if (!this.database.ready || !this.enabled) {
            return this.getStringLocal(key);
        }

        if (defaultMessage == null) {
            defaultMessage = "";
        }

        String deviceLongLang = AppConfig.deviceLanguageLong;
        String deviceLang = AppConfig.deviceLanguage;
        String baseLang = this.database.baseLanguage;

        String string = getStringWithLanguage(key, deviceLongLang);

        // for languages like zh - tw
        if(!deviceLang.contentEquals(deviceLongLang) && (string == null || string.isEmpty())) {
            if(debug) { AppLog.verbose("SydalioHF value null, trying deviceLanguage"); }
            string = getStringWithLanguage(key, deviceLang);
        }

        if (string == null || string.isEmpty()) {
            if(debug) { AppLog.verbose("SydalioHF value null, trying baseLanguage"); }
            string = getStringWithLanguage(key, baseLang);
        }

        boolean stringIsNull = false;
        boolean stringIsMissing = false;

        if (string == null) {
            stringIsNull = true;
            stringIsMissing = true;
        } else if (string.isEmpty()) {
            stringIsMissing = true;
        }

        // Try searching the app resources when no translation was found
        boolean getStringLocalSet = false;
        if (stringIsMissing) {
            try {
                int resId = resources.getIdentifier(key, "string",
                    context.getPackageName());
                if (resId > 0) {
                    string = resources.getString(resId);
                    getStringLocalSet = true;
                }
            } catch (Exception ex) {
                // do nothing
            }

            if (string == null || string.isEmpty()) {
                string = defaultMessage;
            }
            // Example: key greet with default Hi, nothing stored and no resource returns Hi and
            // queues greet=Hi for the base language. An empty stored value, rather than null, also
            // returns Hi but queues nothing.
            if(stringIsNull && !defaultMessage.isEmpty() && defaultMessage.equals(string)) {
                this.storeMissingEntry(baseLang, key, defaultMessage);
            }
        }

        // An empty result here means the default was empty too; an empty resource value is
        // returned as it is, otherwise the key is returned.
        if(string.isEmpty()) {
            if(!getStringLocalSet) {
                if(logGetString) { AppLog.verbose("SydalioHF getString line 1371, translatedString was not found in DB and it was not found in resources: " + key); }
                string = key;
            }
        }

        if(logGetString) { AppLog.verbose("getString called - key: '%s' value: '%s'", key , string); }

        // the value references another string
        if (string.startsWith("@string/")) {
            // A value @string/name is replaced by the lookup of name. Example: a holds @string/b
            // and b holds Hi, so a returns Hi. A result equal to the referenced key counts as
            // unresolved and the raw reference stays, and a key already in referenceChain is not
            // followed again.
            String referenceKey = string.substring(8);
            if(logGetString) { AppLog.verbose("String with reference found: key : %s, value : %s", key, string); }
            if (!referenceKey.equals(key)) {
                Set<String> visiting = referenceChain.get();
                if (visiting.add(key)) {
                    try {
                        String reference = getString2(referenceKey, null);
                        if (!referenceKey.equals(reference)) {
                            string = reference;
                        }
                    } finally {
                        visiting.remove(key);
                    }
                }
            } else {
                // A reference to the key itself reads the app resource of that key instead.
                string = getStringLocal(key);
            }
        }

        if(debug) {
            AppLog.verbose("SydalioHF, getString AlInternal 1391 returning final value: " + string);
            logGetString = false;
        }

        return string;
    }

    /**
     * A single Map argument replaces named placeholders; other non-empty arguments go through
     * String.format with the resource locale. Example: Total %{sum} with {sum=5} gives Total 5,
     * and Hi %s with Bob gives Hi Bob. A formatting error is logged and the unformatted string
     * returned.
     */
    public String getFormattedString(String key, String defaultMessage,
        Object... formatArgs) {

        if(key == null) {
            AppLog.warn("A null key was used: " + defaultMessage);
            return null;
        }
        // When disabled or unready, the resource value or key is returned without any formatting.
        if ((!this.database.ready) || !this.enabled) {
            return this.getStringLocal(key);
        }

        String stringValue = getString2(key, defaultMessage);

        boolean needsFormat;

        try {
            if ((formatArgs.length == 1) && (formatArgs[0] != null)
                && formatArgs[0] instanceof Map) {
                // this is for supporting named placeholders
                Map<String, String> map = (Map<String, String>) formatArgs[0];
                if (map.size() > 0) {
                    stringValue = this.replacePlaceholders(stringValue, map);
                    needsFormat = false;
                } else {
                    needsFormat = true;
                }
            } else {
                needsFormat = true;
            }
        } catch (Exception ex) {
            needsFormat = true;
        }

        try {
            if (needsFormat && formatArgs.length > 0) {
                stringValue = String.format(AppConfig.getLocale(resources), stringValue, formatArgs);
            }
        } catch (Exception ex) {
            AppLog.error("Error 160 - Error formatting string: %s",ex.getLocalizedMessage(), ex);
        }

        return stringValue;
    }

    /**
     * Looks up key[category] and, if that comes back equal to itself because nothing was found,
     * the plain key. Example: items with Few tries items[few], then items.
     */
    public String getPluralString(String key, String defaultMessage,
        Sydalio.PluralCategory plural, Object... format) {

        if(key == null) {
            AppLog.warn("A null key was used: " + defaultMessage);
            return null;
        }
        if ((!this.database.ready) || !this.enabled) {
            return this.getStringLocal(key);
        }

        String key2 = key + "[" + this.pluralNames.get(plural) + "]";
        String value = getFormattedString(key2, defaultMessage, format);

        if (value.equals(key2)) {
            value = getFormattedString(key, defaultMessage, format);
        }
        return value;
    }

    public String[] getLocalizedStringArray(int resId) {
        if ((!this.database.ready) || !this.enabled) {
            return resources.getStringArray(resId);
        }

        String key = resources.getResourceEntryName(resId);
        return this.getStringArrayByKey(key);
    }

    public String[] getStringArrayByKey(String key) {

		String[] value = null;
		if ((!this.database.ready) || !this.enabled) {
			return value;
		}

		ArrayList<String> list = new ArrayList<String>();
		String dLongLang = AppConfig.deviceLanguageLong;
		String deviceLang = AppConfig.deviceLanguage;
		String baseLang = this.database.baseLanguage;
		String[] scriptLangs = { dLongLang, deviceLang, baseLang };

		// Example: colors[0]=Red and colors[1]=Blue with no colors[2] yields Red, Blue from the
		// first language that has them.
		for (int l = 0; l < scriptLangs.length; l++) {
			String lang = scriptLangs[l];
			boolean stringIsNullOrEmpty = true;

			int i = 0;

			while (true) {
				String string = getStringWithLanguage(
						key + "[" + i + "]", lang);
				if (string != null && string.startsWith("@string/")) {
					string = getString2(
							string.substring(8, string.length()), null);
				}

				if (string == null) {
					break;
				}

				list.add(string);
				if (!string.isEmpty()) {
					stringIsNullOrEmpty = false;
				}
				i++;
			}

			if (list.size() == 0 || stringIsNullOrEmpty) {
				list.clear();
				continue;
			}

			value = (String[]) list.toArray(new String[0]);
			return value;
		}

		// Try searching the app resources
		int resId = resources.getIdentifier(key, "array",
				context.getPackageName());
		if (resId > 0) {
			return resources.getStringArray(resId);
		} else {
			throw new Resources.NotFoundException(
					"Could not find array for '" + key + "'!");
		}
	}

    public void localizeMenuIfNeeded(Object menuFactory, int menuId, Menu menu) {
        if (!(menuFactory instanceof MenuInflaterWrapper)) {
            // a wrapper calls these already
            localizeMenuVerbose(menuId, menu);
        }
    }

    public void localizeBottomNavigationMenu(int menuId, Menu menu){
        AppLog.info("localize BottomNavigationMenu!");
        localizeMenu(menuId, menu, false);
    }

    public void localizeMenuVerbose(int menuId, Menu menu) {
        localizeMenu(menuId,menu,true);
    }

    /**
     * Sets each item's title and condensed title from the keys recorded in the menu metadata for
     * this layout and item id, then recurses into submenus with the same layout id. Items without
     * a positive id are skipped with a warning, and missing metadata leaves an item unchanged.
     */
    public void localizeMenu(int menuId, Menu menu, boolean log){

        if(log){
            AppLog.info("localize Menu!");
        }

        String key = resources.getResourceEntryName(menuId);
        boolean localized = this.database.ready;
        
        int menusize = menu.size();
        //run through items, sub items, sub-sub-items...
        for (int i = 0; i < menusize; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() <= 0) {
                AppLog.warn(
                    "Menu item with title : '%s' has no id! Sydalio can translate menus only if each item has a different id - rebuild your project and review your gradle logs or Sydalio documentation.",
                    item.getTitle());
                continue;
            }
            String menuItemKey = resources.getResourceEntryName(item.getItemId());
            if (menuItemKey == null) {
                AppLog.error("Could not find menuId!");
            }

            MenuModel model = AppConfig.menuMetadata.findMenuItemByLayoutAndId(key, menuItemKey);
            if (model == null) {
                AppLog.error("Could not find menu metadata for: " + key + " with id: " + menuItemKey);
            } else {
                String title = model.getTitle();
                String titleCondensed = model.getTitleCondensed();

                if (title != null) {
                    item.setTitle(getString2(title, ""));
                }
                if (titleCondensed != null) {
                    item.setTitleCondensed(getString2(titleCondensed, ""));
                }
            }

            if (item.hasSubMenu()) {
                localizeMenu(menuId,item.getSubMenu(),false);
            }
        }
    }


    /**
     * Feeds every touch to the draft gestures when the database is ready and draft mode is
     * allowed. Four fingers down, or one with the one-finger setting, start the PIN countdown; any
     * lift cancels it, so the fingers must stay down for 5000 ms before the dialog appears.
     */
    public void dispatchTouch(MotionEvent ev, Activity activity) {
        if(!database.ready || !isDraftModeEnabled()) {
            return;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int requiredPointers = 4;
                if (AppConfig.usesOneFinger()) {
                    requiredPointers = 1;
                }
                if (ev.getPointerCount() == requiredPointers) {
                    if (!pinTimer.active) {
                        pinTimer.startTimer(activity);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                pinTimer.cancelTimer();
                break;
            }
        }

        // check registered gesture trackers for matches and execute
        for (int i = 0; i < gestureTrackers.size(); i++) {
            TouchGestureListener tracker = gestureTrackers.get(i);
            tracker.onTouchEvent(ev);
            if (tracker.isGestureMatched()) {
                gestureCallbacks.get(i).execute(null);
            }
        }
    }

    /**
     * use this instead of setText() for localizable entry
     */
    public void setLocalizedText(TextView textView, int id) {
        // The current text becomes the default for the lookup, and the entry name goes into the
        // text key tag so screenshot collection can report the key.
        CharSequence original = textView.getText();
        String defaultValue = original != null ? original.toString(): "";
        String localized = getLocalizedString(id, defaultValue);
        textView.setText(localized);
        textView.setTag(
            R.StringIds.SYDALIO_TEXT_STRINGID_KEY,
            resources.getResourceEntryName(id));
    }
    /**
     * use this instead of setHint() for localizable entry
     */
    public void setLocalizedHint(View view, int id) {
        // Views other than TextViews need public getHint and setHint methods; if either call
        // fails, the key tag is not written.
        if (view instanceof TextView) {
            TextView editText = (TextView)view;
            CharSequence original = editText.getHint();
            String defaultValue = original != null ? original.toString(): "";
            String localized = getLocalizedString(id, defaultValue);
            editText.setHint(localized);
        } else {
            try {
                CharSequence original = (CharSequence) view.getClass().getMethod("getHint").invoke(view);
                String defaultValue = original != null ? original.toString(): "";
                String localized = getLocalizedString(id, defaultValue);
                view.getClass().getMethod("setHint", CharSequence.class).invoke(view, localized);
            } catch (Exception ex) {
                AppLog.warn("Error localizing view (hint) : %s", ex.toString());
                ex.printStackTrace();
                return;
            }
        }
        // save key in tag
        view.setTag(R.StringIds.SYDALIO_HINT_STRINGID_KEY, resources.getResourceEntryName(id));
    }

    /**
     * With a proxy host, tries it first and repeats the request against baseUrl if it fails,
     * passing the caller's callback on; without one, sends to baseUrl directly.
     */
    public synchronized void updateAll(final List<String> groups, final List<String> languages, final LocalizeCallback callback) {
        String proxyHost = this.proxyHost;

        if (proxyHost != null) {
            final StringLocalizer owner = this;
            this.update(groups, languages, proxyHost, new LocalizeCallback() {
                @Override public void onLocalizeFinished(boolean success) {
                    if (!success) {
                        // fall back to the regular backend
                        owner.update(groups, languages, owner.baseUrl, callback);
                    } else if (callback != null) {
                        callback.onLocalizeFinished(true);
                    }
                }
            });
        } else {
            this.update(groups, languages, this.baseUrl, callback);
        }
    }

    public void captureScreenshot(String tag,List<String> moreStrings,boolean useOCR, ValueAction<Boolean> op) {
        AppLog.debug("captureScreenshot called with parameters screenTag: %s", tag);
        // Allowed in debug mode, draft mode, under UI tests or when AppConfig's framework check
        // matches; otherwise it only logs an error and the action is never called.
        if (AppConfig.isDebugMode() || isDraftMode() || AppConfig.isUiTesting() || AppConfig.isFlutterApp()) {
            captureScreenshotNoCheck(tag,moreStrings,useOCR, op);
        } else {
            AppLog.error("captureScreenshot can only be executed in draft mode or debug mode or while running UITests!");
        }
    }

    private void captureScreenshotNoCheck(String tag,List<String> moreStrings, boolean useOCR, ValueAction<Boolean> action) {
        AppLog.debug("captureScreenshotNoCheck called with parameters screenTag: %s", tag);
        if (tag == null || tag.isEmpty()){
            AppLog.error("No tag supplied! Supply a screen tag to upload a screenshot.");
            return;
        }
        // the views are read on the main thread
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // Views must be read on the main thread, so a call from any other thread is posted
            // there with its arguments captured.
            final String screenTag = tag;
            final List<String> strings = moreStrings;
            final boolean callOCR = useOCR;
            final ValueAction<Boolean> op = action;
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    captureScreenshotOfView(AppConfig.getVisibleViews(),screenTag,strings,callOCR, op);
                }
            },0);
        } else {
            captureScreenshotOfView(AppConfig.getVisibleViews(),tag,moreStrings,useOCR, action);
        }
    }

    /**
     * Replaces all placeholder(s) in given <code>msg</code> with the given
     * <code>value</code>. A placeholder is a name denoted by
     * <code>"%{"</code> + <code>name</code> + <code>"}"</code> like e.g.
     * <code>"%{sum}"</code>.
     */
    private String replacePlaceholders(String msg,
            Map<String, String> parameters) {
        // Replaces every occurrence of each placeholder literally, in the map's iteration order.
        String result = msg;

        Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String pattern = "%{" + entry.getKey() + "}";
            String value = entry.getValue();
            result = result.replace(pattern, value);
        }
        return result;
    }

    /**
     * Change language without stopping the app
     * @param code
     * @return whether the language is set
     */
    public boolean setLanguage(String code) {
        // A null code removes the stored choice; the current locale stays in effect until the next
        // start.
        if(code == null) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.remove("SydalioLanguage");
            editor.apply();
            AppLog.debug("Language has been reset and will revert to system language on restart.");
            return true;
        }
        String language = AppConfig.parseLanguage(code);
        AppLog.debug("Language change requested with %s, was parsed to %s", code, language);

        if (!this.database.isLanguageSupported(language)) {
            AppLog.warn(
                "Language %s not supported! Please make sure the language has been added in the Sydalio dashboard!",
                language);
            return false;
        }

        // stored value may be null
        String oldLanguage = AppConfig.prefs.getString("SydalioLanguage", null);
        Locale locale = AppConfig.toLocale(language);

        AppLog.debug("Language change requested to locale %s", locale);
        // Nothing changes when the stored language and the default locale already match the
        // request.
        if (language.equals(oldLanguage) && Locale.getDefault().equals(locale)) {
            AppLog.debug("Current language already is %s", language);
            return true;
        }

        // save the new preferences
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        editor.putString("SydalioLanguage", language);
        editor.apply();

        // The saved preference is what restoreLanguage applies on the next start; this call
        // applies it now.
        setDeviceLocale(locale);

        AppConfig.applyDefaults();
        AppLog.debug("Language changed to %s from %s", language, oldLanguage);
        return true;
    }

    private void saveLastMauTime() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        editor.putLong("SydalioLastMAU", now);
        editor.apply();
    }

    /**
     * Changes the JVM default locale and rebuilds this.resources from a context configured for
     * that locale, so later fallback lookups read the new language; the current activity's
     * configuration also gets the locale.
     */
    private void setDeviceLocale(Locale locale) {
        Locale.setDefault(locale);
        this.context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        AppConfig.applyLocale(config, locale);
        this.resources = AppConfig.createLocalizedContext(this.context, config).getResources();
        Activity activity = AppConfig.getActivity();
        Resources activityResources;
        if (activity != null) {
            activityResources = activity.getBaseContext().getResources();
            Configuration activityConfig = activityResources.getConfiguration();
            setContext(AppConfig.createActivityContext(activity, activityResources, activityConfig));
            AppConfig.applyLocale(activityConfig, locale);
        } else {
            activityResources = null;
        }
        AppLog.debug("setDeviceLocale :  defLocale " + Locale.getDefault()
                + " activity locale "
                + (activityResources != null ? (Object) AppConfig.getLocale(activityResources) : " failed to access ")
                + " appCxt locale " + AppConfig.getLocale(resources));
    }

    /**
     * Keeps the first context given, converted to its application context unless it already is an
     * Application; later calls only fill resources if they are still null.
     */
    private void setContext(Context context) {
        if (context == null) {
            AppLog.debug("The given context was null.");
            return;
        }
        if (this.context == null) {
            this.context = !(context instanceof Application) ? context.getApplicationContext() : context;
            AppLog.debug("Context set.");
        }
        if (this.resources == null) {
            this.resources = this.context.getResources();
            AppLog.debug("Resources set.");
        }
    }

    /**
     * Leaving draft mode also removes the draft overlay; setting the current value again does
     * nothing.
     */
    private void setDraftMode(boolean draftMode) {
        if (this.draftMode == draftMode) {
            return;
        }
        this.draftMode = draftMode;
        if (!draftMode) {
            removeDraftOverlay();
        }
    }

    /**
     * commit writes synchronously, unlike the apply calls used for the language and the monthly
     * report time.
     */
    private void storeEnabled(boolean enabled) {
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        editor.putBoolean("SydalioIsEnabled", enabled);
        editor.commit();
    }

    private boolean isDraftModeStored() {
        return AppConfig.prefs.getBoolean("isInDraftMode", false);
    }

    private boolean isEnabledStored() {
        return AppConfig.prefs.getBoolean("SydalioIsEnabled", true);
    }

    /**
     * The monthly active user data is sent when none was sent yet or the last one was sent in another month.
     */
    private boolean shouldSendMau() {
        long lastMau = AppConfig.prefs.getLong("SydalioLastMAU", -1L);
        if (lastMau < 0L) {
            return true;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastMau);
        Calendar now = Calendar.getInstance();
        boolean result;
        // Example: a last report in month 4 of one year and now month 4 of the next year gives
        // true, because the years differ.
        if (last.get(Calendar.MONTH) == now.get(Calendar.MONTH) && last.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            result = false;
        } else {
            result = true;
        }
        AppLog.debug("should send Mau now month: %s last month: %s , result : %s", now.get(Calendar.MONTH), last.get(Calendar.MONTH), result);
        return result;
    }

    /**
     * Returns true when it asked for the overlay to appear and false when it removed one;
     * showDraftOverlay can still refuse because of draft mode or the overlay permission.
     */
    private boolean toggleDraftOverlay() {
        if (draftOverlay != null) {
            removeDraftOverlay();
            return false;
        }
        showDraftOverlay();
        return true;
    }

    private void saveDraftMode() {
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        editor.putBoolean("isInDraftMode", isDraftMode());
        editor.commit();
    }

    /**
     * Persists the flag, clears ready and switches the log level; after enabling, init must run
     * again before ready is set.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            AppLog.info("Sydalio is already " + (enabled ? "enabled." : "disabled."));
            return;
        }
        storeEnabled(enabled);
        this.ready = false;
        this.enabled = enabled;
        if (enabled) {
            AppLog.setLevel(4);
            AppLog.info("Sydalio is now enabled.");
            if (!this.ready) {
                AppLog.info("Call Sydalio.init(Context c) to initialize Sydalio.");
            }
        } else {
            AppLog.info("Sydalio is now disabled.");
            AppLog.setLevel(7);
        }
    }

    /**
     * Logs the method and marker with the ready and enabled flags; the database logs its own state
     * separately.
     */
    public void logDebugState(String method, String line) {
        String state = String.format("Method: %s\nLine: %s\nLocal init complete: %s\nEnabled: %s", method, line,
                ready ? "Yes" : "No", !enabled ? "No" : "Yes");
        LocalDatabase database = this.database;
        if (database != null) {
            database.logState();
        } else {
            state = state + "\n this.database is null";
        }
        AppLog.verbose(state);
    }

    /**
     * True only when the database allows draft mode and the draft-mode meta-data has not turned it
     * off.
     */
    public boolean isDraftModeEnabled() {
        return database.draftModeAllowed && draftModeEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDraftMode() {
        return draftMode;
    }

    public boolean isInitialized() {
        return ready;
    }

    /**
     * Applies the stored language only when its locale differs from the default and the database
     * supports it, then refreshes the AppConfig defaults in every case.
     */
    public void restoreLanguage() {
        String stored = AppConfig.prefs.getString("SydalioLanguage", null);
        if (stored != null) {
            String language = AppConfig.parseLanguage(stored);
            Locale locale = AppConfig.toLocale(language);
            if (!locale.equals(Locale.getDefault()) && database.isLanguageSupported(language)) {
                AppLog.debug("Sydalio stored language preference found, setting locale to %s from %s.", locale,
                        Locale.getDefault());
                setDeviceLocale(locale);
            }
        }
        AppConfig.applyDefaults();
    }

}
