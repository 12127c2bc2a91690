/*
 * A ViewPump interceptor that lets the rest of the chain inflate the view first. Then, for a
 * TextView inflated while the StringLocalizer is initialized and enabled, it walks the layout
 * attributes and hands each text or hint that refers to a string resource to the localizer.
 */
package app.sydalio.support;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.StringLocalizer;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Localizes the text and hint that a layout gives a TextView as string resources
 * (android:text="@string/..."), once the SDK is ready; literal texts are left alone.
 */
public class TextViewInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        final InflateResult inflateResult = chain.proceed(chain.request());
        final View view = inflateResult.view();
        final AttributeSet attrs = inflateResult.attrs();
        final StringLocalizer localizer = StringLocalizer.getInstance();

        if (view instanceof TextView && attrs != null && localizer.isInitialized() && localizer.isEnabled()) {
            for (int count = 0; count < attrs.getAttributeCount(); count++) {
                // A literal value such as android:text="Hi" has no resource id and yields the
                // default 0, so only resource references reach the switch.
                final int resId = attrs.getAttributeResourceValue(count, 0);
                if (resId == 0) {
                    continue;
                }
                // Only the attribute's local name is compared; any other attribute is ignored
                // here, even one that has a resource id.
                switch (attrs.getAttributeName(count)) {
                    case "text":
                        localizer.setLocalizedText((TextView) view, resId);
                        break;
                    case "hint":
                        localizer.setLocalizedHint(view, resId);
                        break;
                }
            }
        }
        return inflateResult;
    }
}
