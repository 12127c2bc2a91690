/*
 * Holds application feature flags as boxed Boolean constants. Two base flags, trueFlag and
 * falseFlag, feed long chains of aliases. Each alias copies the field before it in its chain, so
 * every alias equals one base flag. The named feature flags below read the base flags directly,
 * except REFERRALS_ENABLED, which comes from the build configuration.
 */
package com.zenrania.changers;

// Two boolean flags; every alias repeats the value of the field it refers to.
public final class BooleanConstants {
    /**
     * Autoboxing goes through Boolean.valueOf, so these hold the shared Boolean.TRUE and
     * Boolean.FALSE instances, and every alias refers to one of the two.
     */
    public static final Boolean trueFlag = true;
    public static final Boolean falseFlag = false;
    /**
     * Each alias is declared after the field it copies, because Java rejects reading a static
     * field by simple name before its declaration; reordering a chain breaks compilation.
     */
    public static final Boolean firstFalseAlias = falseFlag;
    public static final Boolean secondFalseAlias = firstFalseAlias;
    public static final Boolean firstTrueAlias = trueFlag;
    public static final Boolean secondTrueAlias = firstTrueAlias;
    public static final Boolean thirdTrueAlias = secondTrueAlias;
    public static final Boolean fourthTrueAlias = thirdTrueAlias;
    public static final Boolean thirdFalseAlias = secondFalseAlias;
    public static final Boolean fifthTrueAlias = fourthTrueAlias;
    public static final Boolean fourthFalseAlias = thirdFalseAlias;
    public static final Boolean fifthFalseAlias = fourthFalseAlias;
    public static final Boolean sixthFalseAlias = fifthFalseAlias;
    public static final Boolean sixthTrueAlias = fifthTrueAlias;
    public static final Boolean seventhFalseAlias = sixthFalseAlias;
    public static final Boolean eighthFalseAlias = seventhFalseAlias;
    public static final Boolean seventhTrueAlias = sixthTrueAlias;
    public static final Boolean ninthFalseAlias = eighthFalseAlias;
    public static final Boolean tenthFalseAlias = ninthFalseAlias;
    public static final Boolean eighthTrueAlias = seventhTrueAlias;
    public static final Boolean eleventhFalseAlias = tenthFalseAlias;
    public static final Boolean ninthTrueAlias = eighthTrueAlias;
    public static final Boolean twelfthFalseAlias = eleventhFalseAlias;
    public static final Boolean thirteenthFalseAlias = twelfthFalseAlias;
    public static final Boolean fourteenthFalseAlias = thirteenthFalseAlias;
    public static final Boolean tenthTrueAlias = ninthTrueAlias;
    public static final Boolean eleventhTrueAlias = tenthTrueAlias;
    public static final Boolean fifteenthFalseAlias = fourteenthFalseAlias;
    public static final Boolean sixteenthFalseAlias = fifteenthFalseAlias;
    public static final Boolean twelfthTrueAlias = eleventhTrueAlias;
    public static final Boolean thirteenthTrueAlias = twelfthTrueAlias;
    public static final Boolean fourteenthTrueAlias = thirteenthTrueAlias;
    public static final Boolean fifteenthTrueAlias = fourteenthTrueAlias;
    public static final Boolean seventeenthFalseAlias = sixteenthFalseAlias;
    /**
     * Both are fixed on; changing trueFlag would switch them off along with every true alias.
     */
    public static final Boolean COMMUNITY_ENABLED = trueFlag;
    public static final Boolean CHALLENGE_ENABLED = trueFlag;
    // settings: ProfileSettingsPresenter's flags (this brand keeps the visibility toggle and the profile options)
    public static final Boolean disableVisibilityToggle = falseFlag;
    public static final Boolean hideProfileSettings = falseFlag;
    // rest: the activity filter's kudos and referral rows (referrals are the invite-friends feature)
    public static final Boolean KUDOS_ENABLED = trueFlag;
    /**
     * Unlike the other flags, its value is set per build through BuildConfig rather than in this
     * file.
     */
    public static final Boolean REFERRALS_ENABLED = BuildConfig.INVITE_FRIENDS_ENABLED;
}
