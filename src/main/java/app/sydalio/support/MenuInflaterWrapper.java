/*
 * Inflates menus through the wrapped inflater, then hands the filled menu and its resource id to
 * the StringLocalizer singleton, but only while that singleton is initialized and enabled.
 */
package app.sydalio.support;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.sydalio.android.StringLocalizer;

/**
 * A MenuInflater that inflates through the wrapped one and then localizes the menu's titles.
 */
public class MenuInflaterWrapper extends MenuInflater {

    private final MenuInflater inflater;

    public MenuInflaterWrapper(Context context, MenuInflater inflater) {
        super(context);
        this.inflater = inflater;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        // The wrapped inflater runs first so the localizer finds the menu's items already in
        // place.
        inflater.inflate(menuRes, menu);
        final StringLocalizer localizer = StringLocalizer.getInstance();
        if (localizer.isInitialized() && localizer.isEnabled()) {
            localizer.localizeMenuVerbose(menuRes, menu);
        }
    }
}
