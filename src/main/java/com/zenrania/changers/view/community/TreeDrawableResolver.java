/*
 * Maps a tree level to a drawable resource id by name, capping the level at 15 when BrandFlavor
 * reports a branded flavor and at 40 otherwise.
 */
package com.zenrania.changers.view.community;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.shared.BrandFlavor;

public final class TreeDrawableResolver {

    @DrawableRes
    public static final int getTreeDrawableId(Context context, int level) {
        int maxTreeLevelDrawables;
        if (BrandFlavor.instance.isBrandedFlavor()) {
            maxTreeLevelDrawables = 15;
        } else {
            maxTreeLevelDrawables = 40;
        }
        if (level > maxTreeLevelDrawables) {
            level = maxTreeLevelDrawables;
        }

        // Looks up trees_<level> in the app's package, e.g. level 50 unbranded is capped to 40,
        // giving trees_40. A null context or a level below 1 falls back to trees_0.
        return context != null && level >= 1 && maxTreeLevelDrawables >= level ? context.getResources().getIdentifier("trees_" + level, "drawable", context.getPackageName()) : R.drawable.trees_0;
    }
}
