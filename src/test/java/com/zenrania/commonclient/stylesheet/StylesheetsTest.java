/*
 * Exercises the stylesheet layer against the stylesheet shipped in the app's resources, which
 * Stylesheets.init loads before each test. The tests check an inflated layout's background, how
 * StyleableView merges its style classes with inline declarations, and colour lookup for unknown
 * or incomplete selectors. They also check size scaling against the screen width, with Robolectric
 * qualifiers fixing the width for each scaling test.
 */
package com.zenrania.commonclient.stylesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import com.zenrania.changers.allianz.R;
import com.zenrania.changers.domain.model.theming.Stylesheet;
import com.zenrania.changers.view.customviews.StyleableView;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StylesheetsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each lookup below reads the stylesheet loaded from this
        // context.
        Stylesheets.init(context);
    }

    @Test
    public void inflatedLayoutTakesItsColourFromTheShippedStylesheet() {
        // Inflated without a parent, so the background comes only from the layout's style. The
        // expected 0xff003781 is #003781 with full alpha.
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_progress, null);

        // res/raw/stylesheet.json: ".prompt" { "background-color": "#003781" }
        assertEquals(0xff003781, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void laterClassesAndThenInlineDeclarationsWin() {
        // The classes are listed as .copy then .title. The expected values show text-size and
        // font-variant taken from those classes, and the inline text-color winning over any class
        // value.
        StyleableView view = new StyleableView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.styleClass, ".copy .title")
                .addAttribute(R.attr.inlineStyle, "text-color:active: #ff0000; text-color: #00ff00")
                .build());

        Map<String, String> styles = view.getStyleInfo().attributes();
        assertEquals("20", styles.get("text-size"));
        assertEquals("bold", styles.get("font-variant"));
        assertEquals("#00ff00", styles.get("text-color"));
        // A key with a state suffix, such as text-color:active, is kept as its own entry, separate
        // from plain text-color.
        assertEquals("#ff0000", styles.get("text-color:active"));
    }

    @Test
    public void unknownSelectorsAreEmptyAndMissingColoursThrow() {
        assertEquals(new Stylesheet(Map.of()), Stylesheets.getStylesheet(".no-such-selector"));
        // getTintColour gives opaque white for .prompt-icon, while resolve on the same selector
        // throws. The tint lookup therefore has a value where the plain resolve has none.
        assertEquals(0xffffffff, ColourResolver.getTintColour(".prompt-icon").getAsInt());
        assertThrows(IllegalStateException.class, () -> ColourResolver.resolve(".prompt-icon"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void sizesShrinkOnScreensNarrowerThanTheDesignWidth() {
        // At 320dp against the 360dp design width, 16 scales to 16 × 320 / 360 ≈ 14.22.
        assertEquals(16f * 320 / 360, StyleableView2.STYLER.scaledSize(16f, context), 0.001f);
    }

    @Test
    @Config(qualifiers = "w411dp-h800dp")
    public void sizesStayOnWiderScreens() {
        // At 411dp, wider than the 360dp design width, the size is not enlarged: 16 stays 16.
        assertEquals(16f, StyleableView2.STYLER.scaledSize(16f, context), 0.001f);
    }
}
