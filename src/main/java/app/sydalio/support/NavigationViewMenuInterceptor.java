/*
 * After the chain inflates a view, finds a material NavigationView's menu attribute and asks the
 * StringLocalizer singleton to localize the view's menu using that attribute's resource id.
 */
package app.sydalio.support;

import android.view.Menu;
import android.view.View;

import com.sydalio.android.StringLocalizer;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

public class NavigationViewMenuInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        final InflateResult inflateResult = chain.proceed(chain.request());
        final View view = inflateResult.view();

        // Returns early when inflation produced no view, so nothing below has to handle null.
        if (view == null) {
            return inflateResult;
        }

        if (view instanceof NavigationView) {
            try {
                // Any exception during the scan, including one from the localizer, is logged as a
                // warning, and the inflated view is still returned unchanged.
                for (int count = 0; count < inflateResult.attrs().getAttributeCount(); count++) {
                    if (inflateResult.attrs().getAttributeName(count).equals("menu")) {
                        final int attributeResourceValue = inflateResult.attrs().getAttributeResourceValue(count, 0);
                        // 0 is the fallback when the menu attribute is not a resource reference,
                        // so such values are skipped instead of being passed to the localizer.
                        if (attributeResourceValue != 0) {
                            final NavigationView navView = (NavigationView) view;
                            final Menu menu = navView.getMenu();
                            StringLocalizer.getInstance().localizeMenuVerbose(attributeResourceValue, menu);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.warn("Error automatically translating navigation view menu: " + e.getMessage());
            }
        }

        return inflateResult;
    }
}
