/*
 * Function object that returns the given bottom navigation view's sSystemFontMap, read again at
 * each call.
 */
package com.zenrania.changers.view.customviews

import android.graphics.Typeface

private class SystemFontMapLambda(
  val bottomNavigationView: StyleableBottomNavigationView
) : () -> Map<String, Typeface> {
  override operator fun invoke(): Map<String, Typeface> = bottomNavigationView.sSystemFontMap
}
