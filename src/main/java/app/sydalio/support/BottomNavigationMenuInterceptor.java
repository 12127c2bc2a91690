/*
 * Runs as a ViewPump interceptor that first lets the rest of the inflation chain build the view.
 * It then checks whether the result is a FrameLayout whose class AppConfig matches by the name
 * BottomNavigationView. For such a view it scans the inflation attributes for one named menu. It
 * passes that attribute's resource id, together with the view's menu, to Sydalio for localizing.
 * The menu is fetched through a public getMenu method looked up at run time, so the view class is
 * never referenced directly.
 */
package app.sydalio.support;

import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.sydalio.android.AppConfig;
import com.sydalio.android.Sydalio;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Intercepts the inflation of a bottom navigation view to localize its menu.
 */
public class BottomNavigationMenuInterceptor implements Interceptor {

    /**
     * Checks if the view is a frame layout whose class is named BottomNavigationView.
     *
     * @param view the suspect
     * @return true if it is such a bottom navigation view
     */
    private boolean isBottomNavigationContainer(View view) {
        return view instanceof FrameLayout && AppConfig.isClassNamed(view.getClass(), "BottomNavigationView");
    }

    @Override
    public InflateResult intercept(Chain chain) {
        // The chain must proceed first so the view and its attributes exist; the same result
        // object is returned at the end whatever happens below.
        final InflateResult inflateResult = chain.proceed(chain.request());
        final View view = inflateResult.view();
        final AttributeSet attrs = inflateResult.attrs();
        inflateResult.context();

        if (view != null) {
            if (isBottomNavigationContainer(view)) {
                if (attrs != null) {
                    // Every attribute is visited, so a view whose attributes name menu twice would
                    // be localized twice.
                    for (int count = 0; count < attrs.getAttributeCount(); count++) {
                        final String attributeValue = attrs.getAttributeValue(count);
                        final String attributeName = attrs.getAttributeName(count);

                        switch(attributeName) {
                            case "menu":
                                try {
                                    // A missing getMenu method, a failed invocation, a failed cast
                                    // or an exception from the localize call is caught and
                                    // printed, so inflation still completes.
                                    Menu menu = (Menu) view.getClass().getMethod("getMenu").invoke(view);
                                    // getAttributeResourceValue falls back to 0 when the attribute
                                    // is not a resource reference, and that 0 is passed on as is.
                                    Sydalio.localizeBottomNavigationMenu(attrs.getAttributeResourceValue(count, 0), menu);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                        }
                    }
                }
            }
        }

        return inflateResult;
    }
}
