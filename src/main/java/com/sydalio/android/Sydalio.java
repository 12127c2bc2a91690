package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.sydalio.support.AppLog;
import app.sydalio.support.PluralRules;

/**
 * This is the main class of the sydalio android SDK.
 * {@link #init(Context)} must be called before using any other method of this class.
 */
public final class Sydalio {

    /**
     * Initializes the Sydalio SDK.
     * You MUST call this method before calling any other.
     *
     * @param context - the {@link Context} object used in your application
     *                (Activity, Service, Application)
     */
    public static void init(Context context) {

        // Most other methods here check this state before doing any localization work.
        StringLocalizer localizer = StringLocalizer.getInstance();
        localizer.init(context);
    }

    /**
     * There is no readiness check, so this can run before init.
     */
    public static SydalioContextWrapper wrap(Context context) {
        return new SydalioContextWrapper(context);
    }

    /**
     * Forwards a touch event to the SDK if it has been initialized.
     *
     * @param event    - the {@code MotionEvent} to work with
     * @param activity - the {@code Activity} where event occured
     */
    public static void dispatchTouchEvent(MotionEvent event, Activity activity) {
        // Only initialization is checked, not isEnabled, so touches are forwarded even when the
        // SDK is disabled. Nothing is logged when it is not initialized.
        if (isInitialized()) {
            StringLocalizer.getInstance().dispatchTouch(event, activity);
        }
    }

    /**
     * Returns a {@code MenuInflater} created for the given context and inflater.
     *
     * @param context  - the {@code Context} to obtain the {@code MenuInflater}
     * @param inflater - the {@code MenuInflater} to get a wrapped one from
     * @return the wrapped {@code MenuInflater}
     */
    public static MenuInflater getMenuInflater(Context context, MenuInflater inflater) {
        // The result is ignored. This only logs a warning, and the inflater is created even when
        // the SDK is not ready.
        isCallAllowed();
        return StringLocalizer.getInstance().createMenuInflater(context, inflater);
    }

    /**
     * Returns a MenuInflater wrapped around the one you get from Activity.getMenuInflater().
     * Use this instead of the method 'getMenuInflater()' of your Activity.
     *
     * @param inflater - the MenuInflater you get from Activity.getMenuInflater()
     * @return the wrapped MenuInflater, or null if the SDK is not ready
     */
    public static MenuInflater getMenuInflater(MenuInflater inflater) {
        // Unlike the two-argument overload, this returns null when the SDK is not ready, so
        // callers must handle null.
        if (isCallAllowed())
            return StringLocalizer.getInstance().wrapMenuInflater(inflater);
        return null;
    }

    /**
     * Returns the quantity string for a resource id.
     *
     * @param resid - The resource identifier
     * @param value - The default value of the string
     * @param quantity - the quantity used to select the plural form
     * @return The localized string, or "resource id: " followed by the id if the SDK is not ready.
     */
    public static String getQuantityString (int resid, String value, int quantity) {
        if (isCallAllowed()) {
            // The plural form is chosen from the quantity under the current locale's rules. With
            // no format arguments, an empty array is passed rather than null.
            PluralCategory category = PluralRules.categoryForCurrentLocale(quantity);
            return StringLocalizer.getInstance().getLocalizedPluralString(resid, value, category, new Object[0]);
        }
        // The fallback shows the raw id and ignores the default value, e.g. id 42 gives "resource
        // id: 42".
        return "resource id: " + resid;
    }

    /**
     * Returns the quantity string for a resource id formatted with the given arguments.
     *
     * @param resid - The resource identifier
     * @param value - The default value of the string
     * @param quantity - the quantity used to select the plural form
     * @param formatArgs - The format arguments that will be used for substitution.
     * @return The localized string, or "resource id: " followed by the id if the SDK is not ready.
     */
    public static String getQuantityString (int resid, String value, int quantity, Object... formatArgs) {
        if (isCallAllowed()) {
            return StringLocalizer.getInstance().getLocalizedQuantityString(resid, value, quantity, formatArgs);
        }
        // The fallback drops both the default value and formatArgs.
        return "resource id: " + resid;
    }

    public static String getQuantityString (String key, String value, int quantity) {
        if (isCallAllowed()) {
            PluralCategory category = PluralRules.categoryForCurrentLocale(quantity);
            return StringLocalizer.getInstance().getPluralString(key, value, category, new Object[0]);
        }
        // Key-based overloads fall back to the key itself, not to the default value.
        return key;
    }

    public static String getQuantityString (String key, String value, int quantity, Object... formatArgs) {
        if (isCallAllowed()) {
            PluralCategory category = PluralRules.categoryForCurrentLocale(quantity);
            return StringLocalizer.getInstance().getPluralString(key, value, category, formatArgs);
        }
        return key;
    }

    /**
     * Returns the quantity string for a resource id without a default value.
     *
     * @param source - The instance of android.content.res.Resources, or android.content.Context, or android.app.Activity, etc...
     * @param id - String identifier (id)
     * @param quantity - explicitly specify a certain quantity which shall be selected out of the plurals rule
     * @return String associated with the given resource identifier (id)
     */
    public static String getQuantityStringNoDefaultValue(Object source, int id, int quantity) {
        // The raw quantity is passed on and there is no default value. When the SDK is not ready,
        // the string is read from source instead of a placeholder being returned.
        if (isCallAllowed())
            return StringLocalizer.getInstance().getLocalizedQuantityString(id, null, quantity, new Object[0]);
        return StringLocalizer.getInstance().getQuantityStringOf(source, id, quantity);
    }

    /**
     * Return the string value associated with a particular resource identifier.
     *
     * @param id - The desired resource identifier
     * @param value - default value
     * @return The string data associated with the resource
     */
    public static String getString(int id, String value) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().getLocalizedString(id, value);
        return "resource id: " + id;
    }

    /**
     * Formats returned string to fit the given arguments
     *
     * @param id - The desired resource identifier of a formatted string.
     * @param value - default value
     * @param formatArgs - The format arguments that will be used for substitution.
     * @return The string data associated with the resource, formatted.
     */
    public static String getString(int id, String value, Object... formatArgs) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().getLocalizedFormatString(id, value, formatArgs);
        // No formatting happens in the fallback; formatArgs are dropped.
        return "resource id: " + id;
    }

    /**
     * Returns the localized string for a specific key.
     *
     * @param key - key of the string
     * @param value - default value of the string
     * @return The localized string, or the key if the SDK is not ready
     */
    public static String getString(String key, String value) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().getString2(key, value);

        // reports use of the test key while the SDK is not ready
        if ("mealSwap.error.chatText".equals(key)) {
            // Only this exact key triggers the extra warning and the debug state dump. Any other
            // key returns with just the isCallAllowed warning.
            AppLog.warn("SydalioHF test key detected, Call is not allowed");
            StringLocalizer.getInstance().logDebugState("Sydalio.getString", "702");
        }
        return key;
    }

    public static String getString(String key, String value, Object... formatArgs) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().getFormattedString(key, value, formatArgs);
        return key;
    }

    /**
     * Returns the localized string array for a resource id.
     *
     * @param source - The instance of android.content.res.Resources, or android.content.Context, or android.app.Activity, etc...
     * @param id - the resource identifier that contains the strings
     * @return a localized array of all of the string values of the specified id
     */
    public static String[] getStringArray(Object source, int id) {
        // Only the fallback uses source; the localized path looks up by id alone.
        if (isCallAllowed())
            return StringLocalizer.getInstance().getLocalizedStringArray(id);
        return StringLocalizer.getInstance().getStringArrayOf(source, id);
    }

    /**
     * Return the string value associated with a particular resource identifier.
     *
     * @param source - The instance of android.content.res.Resources, or android.content.Context, or android.app.Activity, etc...
     * @param id - String identifier (id)
     * @return String associated with the given resource identifier (id)
     */
    public static String getStringNoDefaultValue(Object source, int id) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().getLocalizedString(id, null);
        return StringLocalizer.getInstance().getStringFrom(source, id);
    }

    /**
     * Returns the string matching id formatted with the given arguments.
     *
     * @param source - The instance of android.content.res.Resources, or android.content.Context, or android.app.Activity, etc...
     * @param id - String identifier (id)
     * @param formatArgs - The format arguments that will be used for substitution.
     * @return String associated with the given resource identifier (id)
     */
    public static String getStringNoDefaultValue(Object source, int id, Object... formatArgs) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().getLocalizedFormatString(id, null, formatArgs);
        return StringLocalizer.getInstance().getStringOf(source, id, formatArgs);
    }

    /**
     * Returns whether the Sydalio SDK has been initialized.
     */
    public static boolean isInitialized() {
        return StringLocalizer.getInstance().isInitialized();
    }

    /**
     * This is separate from isInitialized, and isCallAllowed requires both to be true.
     */
    public static boolean isEnabled() {
        return StringLocalizer.getInstance().isEnabled();
    }

    /**
     * Localizes a menu for the currently active language
     *
     * @param menuId - the menu to localize
     * @param menu   - the menu to localize
     */
    public static void localizeMenu(int menuId, Menu menu) {
        // When the SDK is not ready, the menu is left as inflated.
        if (isCallAllowed())
            StringLocalizer.getInstance().localizeMenuVerbose(menuId, menu);
    }

    /**
     * Localizes a menu for the currently active language
     *
     * @param menuId - the menu to localize
     * @param menu   - the menu to localize
     */
    public static void localizeBottomNavigationMenu(int menuId, Menu menu) {
        if (isCallAllowed())
            StringLocalizer.getInstance().localizeBottomNavigationMenu(menuId, menu);
    }

    /**
     * Localizes a menu for the currently active language
     *
     * @param menuId - the menu to localize
     * @param menu   - the menu to localize
     */
    public static void localizeMenu(Object source, int menuId, Menu menu) {
        if (isCallAllowed())
            StringLocalizer.getInstance().localizeMenuIfNeeded(source,  menuId, menu);
    }

    /**
     * Returns the current Sydalio JAVA/Android SDK version
     *
     * @return Sydalio SDK version
     */
    public static String sdkVersion() {
        // The version is returned as a literal, so it must be changed by hand for each SDK
        // release.
        return "3.0.147";
    }

    /**
     * Sets a hint on a view, applying the translation when the SDK is ready.
     * Logs an error for objects that are not views.
     *
     * @param view     the target of the method,
     * @param resoId   the string(-key) to set in target
     */
    public static void setHint(Object view, int resoId) {
        // Any View passes this check, but when the SDK is not ready the hint is set only on
        // TextViews. Other views are left unchanged, and nothing is logged here.
        if(view instanceof View) {
            if (isCallAllowed())
                StringLocalizer.getInstance().setLocalizedHint((View) view, resoId);
            else if (view instanceof TextView)
                ((TextView) view).setHint(resoId);
        }
        else
            AppLog.error("Sydalio: SetHint error (2). Contact support and/or use @NoSydalio for your class");
    }

    /**
     * Sets a hint on a view.
     * Logs an error for objects that are not views.
     *
     * @param view     the target of the method,
     * @param string   the string to set in target
     */
    public static void setHint(Object view, CharSequence string) {
        // There is no readiness check here; the given text is applied as is, with no translation
        // lookup.
        if(view instanceof View)
            StringLocalizer.setHint((View) view, string);
        else
            AppLog.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class");
    }

    /**
     * Restores the language settings if the SDK is ready.
     */
    public static void updateLocaleSettings() {
        if (isCallAllowed())
            StringLocalizer.getInstance().restoreLanguage();
    }

    /**
     * Sets the language to use for translations.
     *
     * @param locale - the language to use
     * @return whether the language was set; false if the SDK is not ready
     */
    public static boolean setLanguage(String locale) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().setLanguage(locale);
        return false;
    }

    /**
     * Sets a text on a text view, applying the translation when the SDK is ready.
     * Logs an error for objects that are not text views.
     *
     * @param view     the target of the method,
     * @param resoId   the string(-key) to set in target
     */
    public static void setText(Object view, int resoId) {
        // When the SDK is not ready, the plain resource string is set through the view itself.
        if(view instanceof TextView) {
            if (isCallAllowed())
                StringLocalizer.getInstance().setLocalizedText((TextView) view, resoId);
            else
                ((TextView) view).setText(resoId);
        }
        else
            AppLog.error("Sydalio: SetText error (1). Contact support and/or use @NoSydalio for your class");
    }

    /**
     * Plain text is set directly. Unlike the int overload, no translation is applied even when the
     * SDK is ready.
     */
    public static void setText(Object view, CharSequence string) {
        if(view instanceof TextView)
            ((TextView) view).setText(string);
        else
            AppLog.error("Sydalio: SetText error (2). Contact support and/or use @NoSydalio for your class");
    }

    /**
     * Manually triggers an update of the translations.
     *
     * @param callback callback to be called once finished; called with false right away if the SDK is not ready
     */
    public static void update(final LocalizeCallback callback) {
        // When the SDK is not ready, a non-null callback gets false at once on the calling thread.
        // A null callback is allowed.
        if (isCallAllowed())
            StringLocalizer.getInstance().updateAll(null, null, callback);
        else if (callback != null)
            callback.onLocalizeFinished(false);
    }

    /**
     * Sets the message of the builder with translation applied
     *
     * @param builder - the builder to set the message on
     * @param id - the requested string resource
     * @return The AlertDialog Builder with a translated message
     */
    public static AlertDialog.Builder setMessage(AlertDialog.Builder builder, int id) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().setDialogMessage(builder, id);
        return builder.setMessage(id);
    }

    /**
     * Sets the message of the builder
     *
     * @param builder - the builder to set the message on
     * @param message - The message to display in the dialog.
     * @return The AlertDialog Builder with the message
     */
    public static AlertDialog.Builder setMessage(AlertDialog.Builder builder, CharSequence message) {
        // This and the other CharSequence overloads pass straight to the builder, with no
        // translation and no readiness check.
        return builder.setMessage(message);
    }

    /**
     * Sets negative button in the builder
     *
     * @param builder - the builder to set the button on
     * @param text - The text to display in the negative button.
     * @param listener - The DialogInterface.OnClickListener to use.
     * @return The AlertDialog Builder with a negative button
     */
    public static AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(text, listener);
    }

    /**
     * Sets positive button in the builder with applied translation
     *
     * @param builder - the builder to set the button on
     * @param resid - the requested string resource
     * @param listener The DialogInterface.OnClickListener to use.
     * @return The AlertDialog Builder with a positive button
     */
    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int resid, DialogInterface.OnClickListener listener) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().setDialogPositiveButton(builder, resid, listener);
        return builder.setPositiveButton(resid, listener);
    }

    /**
     * Sets positive button in the builder
     *
     * @param builder - the builder to set the button on
     * @param text - The text to display in the positive button.
     * @param listener - The DialogInterface.OnClickListener to use.
     * @return The AlertDialog Builder with a positive button
     */
    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(text, listener);
    }

    /**
     * Sets title for dialog with translation applied
     *
     * @param builder - a builder to set the title on
     * @param resid - the title res id
     * @return The builder with applied translation
     */
    public static AlertDialog.Builder setTitle(AlertDialog.Builder builder, int resid) {
        if (isCallAllowed())
            return StringLocalizer.getInstance().setDialogTitle(builder, resid);
        return builder.setTitle(resid);
    }

    /**
     * Sets title for dialog
     *
     * @param builder - a builder to set the title on
     * @param title - The title to display in the dialog
     * @return The builder with the title
     */
    public static AlertDialog.Builder setTitle(AlertDialog.Builder builder, CharSequence title) {
        return builder.setTitle(title);
    }

    /**
     * This is true only when the SDK is both initialized and enabled. The same warning text is
     * logged in either failing case.
     */
    public static boolean isCallAllowed() {
        if (isInitialized() && isEnabled())
            return true;
        // The method name comes from a fixed stack depth. It names the intended API method only
        // when isCallAllowed is called directly from a public method here; an extra helper layer
        // shifts it.
        AppLog.warnFormat("Call to method %s before Sydalio has been initialized!", Thread.currentThread().getStackTrace()[3].getMethodName());
        return false;
    }

    /**
     * These are the plural forms a quantity is mapped to before a plural string is looked up.
     */
    public enum PluralCategory {
        Zero,
        One,
        Two,
        Few,
        Many,
        Other
    }
}
