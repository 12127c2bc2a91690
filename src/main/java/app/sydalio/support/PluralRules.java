/*
 * Maps an integer count to a plural category for a language, with one static rule per language.
 * categoryForLocale chooses the rule by the prefix of a locale string. The rules take whole
 * numbers only and look at n, n % 10 or n % 100. Many languages share the one/other split, and
 * several return Other for every count.
 */
package app.sydalio.support;

import com.sydalio.android.AppConfig;
import com.sydalio.android.Sydalio.PluralCategory;

public class PluralRules {

    /**
     * The exact checks for 0, 1 and 2 come first; after that n % 100 picks the category: 103 gives
     * 3 and so Few, 111 gives 11 and so Many, and 100 or 102 give 0 or 2 and so Other. Negative
     * counts give a negative remainder and end in Other.
     */
    public static PluralCategory arabicCategory(int n) {
        if (n == 0) {
            return PluralCategory.Zero;
        } else if (n == 1) {
            return PluralCategory.One;
        } else if (n == 2) {
            return PluralCategory.Two;
        } else if (n % 100 >= 3 && n % 100 <= 10) {
            return PluralCategory.Few;
        } else if (n % 100 >= 11) {
            return PluralCategory.Many;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * Only exactly 1 is One; 0 and every other count, negatives included, fall to Other.
     */
    public static PluralCategory catalanCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * vf1 is the last digit and vf2 the last two digits: 21 gives One, 22 gives Few, 12 gives Many
     * because 12 to 14 are excluded, and 5 or 0 give Many. This rule never returns Other.
     */
    public static PluralCategory croatianCategory(int n) {
        int vf1 = n % 10;
        int vf2 = n % 100;

        if (vf1 == 1 && vf2 != 11) {
            return PluralCategory.One;
        } else if ((vf1 == 2 || vf1 == 3 || vf1 == 4) && (vf2 != 12 && vf2 != 13 && vf2 != 14)) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Many;
        }
    }

    /**
     * Only the exact counts 2, 3 and 4 are Few; 22 falls to Other, unlike the remainder-based
     * rules in this class.
     */
    public static PluralCategory czechCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else if (n == 2 || n == 3 || n == 4) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory danishCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory dutchCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * Also used by categoryForLocale for every locale that matches no listed prefix.
     */
    public static PluralCategory englishCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory finnishCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * 0 and 1 both map to One; every other count is Other.
     */
    public static PluralCategory frenchCategory(int n) {
        if (n == 0 || n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory germanCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory greekCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * The checks run in order, so 3 to 10 return Other before the multiple-of-ten test: 10 is
     * Other, 20 is Many, 0 is Many because 0 % 10 is 0, and 15 is Other.
     */
    public static PluralCategory hebrewCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else if (n == 2) {
            return PluralCategory.Two;
        } else if (n >= 3 && n <= 10) {
            return PluralCategory.Other;
        } else if (n % 10 == 0) {
            return PluralCategory.Many;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory hungarianCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * The count is not read; every value maps to Other.
     */
    public static PluralCategory indonesianCategory(int n) {
        return PluralCategory.Other;
    }

    public static PluralCategory italianCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * Single-category rule like the Indonesian one: the count is ignored.
     */
    public static PluralCategory japaneseCategory(int n) {
        return PluralCategory.Other;
    }

    public static PluralCategory koreanCategory(int n) {
        return PluralCategory.Other;
    }

    /**
     * 0 is Zero; 1 and any count ending in 1 but not in 11 is One, so 21 is One and 11 is Many;
     * everything else, such as 2 or 10, is Many. Other is never returned.
     */
    public static PluralCategory latvianCategory(int n) {
        if (n == 0) {
            return PluralCategory.Zero;
        } else if (n == 1) {
            return PluralCategory.One;
        } else if (n % 10 == 1 && n % 100 != 11) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Many;
        }
    }

    public static PluralCategory malayCategory(int n) {
        return PluralCategory.Other;
    }

    public static PluralCategory norwegianBokmalCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory norwegianNynorskCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * Here One is only exactly 1, so 21 falls through; its last digit is not 2 to 4, making it
     * Many. 22 is Few and 12 is Many.
     */
    public static PluralCategory polishCategory(int n) {
        int vf1 = n % 10;
        int vf2 = n % 100;

        if (n == 1) {
            return PluralCategory.One;
        } else if ((vf1 == 2 || vf1 == 3 || vf1 == 4) && vf2 != 12 && vf2 != 13 && vf2 != 14) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Many;
        }
    }

    public static PluralCategory portugueseCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * 0 is Few by its own branch; otherwise a remainder mod 100 from 2 to 19 is Few, so 2 and 119
     * are Few, while 20 and 100 are Other.
     */
    public static PluralCategory romanianCategory(int n) {
        int vf = n % 100;

        if (n == 1) {
            return PluralCategory.One;
        } else if (n == 0) {
            return PluralCategory.Few;
        } else if (vf > 1 && vf <= 19) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Other;
        }
    }

    /**
     * Same shape as the Croatian rule: 1 and 21 are One, 2 and 34 are Few, 11 to 14 and 5 are
     * Many. Negative counts give negative remainders and so are Many.
     */
    public static PluralCategory russianCategory(int n) {
        int vf1 = n % 10;
        int vf2 = n % 100;

        if (vf1 == 1 && vf2 != 11) {
            return PluralCategory.One;
        } else if ((vf1 == 2 || vf1 == 3 || vf1 == 4) && (vf2 != 12 && vf2 != 13 && vf2 != 14)) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Many;
        }
    }

    public static PluralCategory chineseHansCategory(int n) {
        return PluralCategory.Other;
    }

    /**
     * Identical to the Czech rule: only the exact counts 2, 3 and 4 are Few.
     */
    public static PluralCategory slovakCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else if (n == 2 || n == 3 || n == 4) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory spanishCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory swedishCategory(int n) {
        if (n == 1) {
            return PluralCategory.One;
        } else {
            return PluralCategory.Other;
        }
    }

    public static PluralCategory thaiCategory(int n) {
        return PluralCategory.Other;
    }

    public static PluralCategory chineseHantCategory(int n) {
        return PluralCategory.Other;
    }

    public static PluralCategory turkishCategory(int n) {
        return PluralCategory.Other;
    }

    /**
     * Matches the Russian rule; 101 has last digit 1 and last two digits 01, so it is One, while
     * 111 has last two digits 11 and so is Many.
     */
    public static PluralCategory ukrainianCategory(int n) {
        int vf1 = n % 10;
        int vf2 = n % 100;

        if (vf1 == 1 && vf2 != 11) {
            return PluralCategory.One;
        } else if ((vf1 == 2 || vf1 == 3 || vf1 == 4) && vf2 != 12 && vf2 != 13 && vf2 != 14) {
            return PluralCategory.Few;
        } else {
            return PluralCategory.Many;
        }
    }

    /**
     * The count is not read, as in the other single-category rules.
     */
    public static PluralCategory vietnameseCategory(int n) {
        return PluralCategory.Other;
    }

    /**
     * Tests the prefixes in the order written and takes the first match; a locale matching none of
     * them uses the English rule, so the initial Other is always replaced. Matching is a
     * case-sensitive plain prefix test: "zh-Hans-CN" matches zh-Hans, but "zh" alone or "zh_Hans"
     * matches neither and gets the English rule. locale must not be null, since startsWith is
     * called on it.
     */
    public static PluralCategory categoryForLocale(int count, String locale) {
        PluralCategory result = PluralCategory.Other;
        if (locale.startsWith("ar")) {
            result = arabicCategory(count);
        } else if (locale.startsWith("ca")) {
            result = catalanCategory(count);
        } else if (locale.startsWith("zh-Hans")) {
            result = chineseHansCategory(count);
        } else if (locale.startsWith("zh-Hant")) {
            result = chineseHantCategory(count);
        } else if (locale.startsWith("hr")) {
            result = croatianCategory(count);
        } else if (locale.startsWith("cs")) {
            result = czechCategory(count);
        } else if (locale.startsWith("da")) {
            result = danishCategory(count);
        } else if (locale.startsWith("nl")) {
            result = dutchCategory(count);
        } else if (locale.startsWith("en")) {
            result = englishCategory(count);
        } else if (locale.startsWith("fr")) {
            result = frenchCategory(count);
        } else if (locale.startsWith("de")) {
            result = germanCategory(count);
        } else if (locale.startsWith("fi")) {
            result = finnishCategory(count);
        } else if (locale.startsWith("el")) {
            result = greekCategory(count);
        } else if (locale.startsWith("he")) {
            result = hebrewCategory(count);
        } else if (locale.startsWith("hu")) {
            result = hungarianCategory(count);
        } else if (locale.startsWith("id")) {
            result = indonesianCategory(count);
        } else if (locale.startsWith("it")) {
            result = italianCategory(count);
        } else if (locale.startsWith("ja")) {
            result = japaneseCategory(count);
        } else if (locale.startsWith("ko")) {
            result = koreanCategory(count);
        } else if (locale.startsWith("lv")) {
            result = latvianCategory(count);
        } else if (locale.startsWith("ms")) {
            result = malayCategory(count);
        } else if (locale.startsWith("nb")) {
            result = norwegianBokmalCategory(count);
        } else if (locale.startsWith("nn")) {
            result = norwegianNynorskCategory(count);
        } else if (locale.startsWith("pl")) {
            result = polishCategory(count);
        } else if (locale.startsWith("pt")) {
            result = portugueseCategory(count);
        } else if (locale.startsWith("ro")) {
            result = romanianCategory(count);
        } else if (locale.startsWith("ru")) {
            result = russianCategory(count);
        } else if (locale.startsWith("es")) {
            result = spanishCategory(count);
        } else if (locale.startsWith("sk")) {
            result = slovakCategory(count);
        } else if (locale.startsWith("sv")) {
            result = swedishCategory(count);
        } else if (locale.startsWith("th")) {
            result = thaiCategory(count);
        } else if (locale.startsWith("tr")) {
            result = turkishCategory(count);
        } else if (locale.startsWith("uk")) {
            result = ukrainianCategory(count);
        } else if (locale.startsWith("vi")) {
            result = vietnameseCategory(count);
        } else {
            result = englishCategory(count);
        }
        return result;
    }

    /**
     * Reads AppConfig.currentLocale at each call, so a change there takes effect on the next call.
     */
    public static PluralCategory categoryForCurrentLocale(int count) {
        return categoryForLocale(count, AppConfig.currentLocale);
    }
}
