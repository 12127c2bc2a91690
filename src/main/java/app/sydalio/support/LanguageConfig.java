package app.sydalio.support;

import android.view.View;
import android.widget.TextView;

import com.sydalio.android.AppConfig;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Gives inflated text views the locale of the SDK's current language, so that glyphs (e.g. CJK
 * variants) are chosen for the language the translations are shown in.
 */
public class LanguageConfig implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        final InflateResult inflateResult = chain.proceed(chain.request());
        final View view = inflateResult.view();
        if (view instanceof TextView && AppConfig.currentLocale != null) {
            ((TextView) view).setTextLocale(AppConfig.toLocale(AppConfig.currentLocale));
        }
        return inflateResult;
    }
}
