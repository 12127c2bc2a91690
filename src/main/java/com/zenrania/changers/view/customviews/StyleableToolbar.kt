/*
 * Material toolbar that colours itself from its stylesheet. The background and icon colours are
 * applied after inflation, and the icon and text colours are applied again after every layout
 * pass. Icon tinting walks the child tree recursively over image views, image buttons and action
 * menu items, then tints the overflow button found in the activity's window. Text tinting walks
 * the tree the same way. Icon colouring does nothing unless the context resolves to an activity.
 */
package com.zenrania.changers.view.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.core.widget.ImageViewCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2
import com.zenrania.commonclient.view.shared.findActivity
import com.google.android.material.appbar.MaterialToolbar

class StyleableToolbar constructor(context: Context, attrs: AttributeSet?) :
	MaterialToolbar(context, attrs), StyleableView2 {
	
	override val styleInfo = StyleInfo()
	
	init {
		initStyling(context, attrs, 0)
	}
	
	private fun initStyling(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		if (!isInEditMode) {
			readAttributes(
attrs, context, defStyleAttr,
				com.zenrania.changers.R.styleable.StyleableToolbar, 1, 0
			)
		}
	}
	
	private fun tintIcons(
		toolbarChildren: Sequence<View>,
		colorFilter: PorterDuffColorFilter,
		toolbarIconsColor: Int,
	) {
		// Handles the first view of the sequence, recurses into it if it is a ViewGroup, then
		// recurses on the rest. An empty sequence ends the recursion, so each descendant is
		// visited once, before its parent's later siblings.
		val child = if (toolbarChildren.count() < 1) return else toolbarChildren.first()
		when {
			// The avatar background and toolbar logo keep their own colours. Other image views get
			// both a multiply filter and a tint.
			child is ImageView && child.id != R.id.avatar_background && child.id != R.id.toolbar_logo -> {
				child.getDrawable()?.setColorFilter(colorFilter)
				child.getDrawable()?.let { DrawableCompat.setTint(it, toolbarIconsColor) }
				ImageViewCompat.setImageTintList(child, ColorStateList.valueOf(toolbarIconsColor))
			}
			
			// ImageButton extends ImageView, so this branch only sees image buttons that carry one
			// of the two excluded ids. They get the filter and the tint, but no image tint list.
			child is ImageButton -> {
				child.getDrawable()?.setColorFilter(colorFilter)
				child.getDrawable()?.let { DrawableCompat.setTint(it, toolbarIconsColor) }
			}
			
			child is ActionMenuView -> {
				(0 until child.childCount).forEach {
					val menuChild = child.getChildAt(it)
					if (menuChild is ActionMenuItemView) {
						menuChild.compoundDrawables.indices.forEach { idx ->
							menuChild.compoundDrawables[idx]?.let {
								// The tint is posted to the menu item's queue rather than applied
								// now, carrying the item, the drawable index, the filter and the
								// colour.
								menuChild.post(
									IconTintTask(
										menuChild,
										idx,
										colorFilter,
										toolbarIconsColor
									)
								)
							}
						}
					}
				}
			}
		}
		if (child is ViewGroup) this@StyleableToolbar.tintIcons(
			child.children,
			colorFilter,
			toolbarIconsColor
		)
		tintIcons(toolbarChildren.drop(1), colorFilter, toolbarIconsColor)
	}
	
	private fun tintTextColors(toolbarChildren: Sequence<View>, toolbarTextColor: Int) {
		val child = if (toolbarChildren.count() < 1) return else toolbarChildren.first()
		when {
			// StyleableTextView children keep their own stylesheet colour. Other text views and
			// menu item titles take the toolbar text colour.
			child is TextView && child !is StyleableTextView -> child.setTextColor(toolbarTextColor)
			child is Button -> child.setTextColor(toolbarTextColor)
			child is ActionMenuView -> {
				(0 until child.childCount).forEach {
					val menuChild = child.getChildAt(it)
					if (menuChild is ActionMenuItemView) {
						menuChild.setTextColor(toolbarTextColor)
					}
				}
			}
		}
		if (child is ViewGroup) tintTextColors(child.children, toolbarTextColor)
		tintTextColors(toolbarChildren.drop(1), toolbarTextColor)
	}
	
	/**
	 * Finds the overflow button by its content description anywhere in the activity's window, not
	 * only inside this toolbar, and tints the first match.
	 */
	private fun tintOverflowIcon(activity: AppCompatActivity, colorFilter: PorterDuffColorFilter, color: Int) {
		val overflowDesc = Sydalio.getStringNoDefaultValue(
			activity,
			androidx.appcompat.R.string.abc_action_menu_overflow_description
		)
		val decorView = activity.window.decorView as ViewGroup
		val viewTreeObserver = decorView.viewTreeObserver
		val outViews = ArrayList<View>()
		decorView.findViewsWithText(
			outViews,
			overflowDesc,
			View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
		)
		
		// There is nothing to tint when no view carries that description.
		if (outViews.isEmpty()) {
			return
		}
		val overflow = outViews[0] as ImageView
		overflow.setColorFilter(colorFilter)
		ImageViewCompat.setImageTintList(overflow, ColorStateList.valueOf(color))
	}
	
	fun applyStyles() {
		// The value is logged even when it is absent, and the background changes only when it is
		// present.
		styleInfo.stylesheet.let { stylesheet ->
			stylesheet.getStyle("background-color").also { AppLogger.log("StyleableToolbar", "background-color: $it") }?.let {
				setBackgroundColor(Colour.parse(it).asInt)
			}
			stylesheet.getStyle("icon-color")?.let {
				AppLogger.log(StyleableToolbar::class.simpleName, "COLOR? " + it.toString())
				applyIconColor(Colour.parse(it).asInt)
			}
		}
	}
	
	/**
	 * Applies the given colour to this toolbar's child icons
	 * @param toolbarIconsColor Icon's color, in Int (eg. 0x00ffff)
	 */
	fun applyIconColor(toolbarIconsColor: Int) {
		// Without an activity there is no window to search for the overflow button, so the icons
		// are left untinted.
		val activity = context.findActivity()
		AppLogger.log(
			StyleableToolbar::class.simpleName,
			"ACTIVITY? " + activity.toString() + "." + " COLOR? " + toolbarIconsColor.toString()
		)
		if (activity == null) return
		// MULTIPLY scales each channel by the colour and keeps the icon's alpha, so a white icon
		// becomes exactly the given colour.
		val colorFilter = PorterDuffColorFilter(
			toolbarIconsColor,
			PorterDuff.Mode.MULTIPLY
		)
		tintIcons(children, colorFilter, toolbarIconsColor)
		tintOverflowIcon(activity, colorFilter, toolbarIconsColor)
	}
	
	override fun onFinishInflate() {
		super.onFinishInflate()
		// Layout-editor previews skip styling here.
		if (!isInEditMode) {
			applyStyles()
		}
	}
	
	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		// Runs after every layout, so views added after inflation, such as menu items, are
		// recoloured. Text colours are applied only here, never in applyStyles.
		super.onLayout(changed, l, t, r, b)
		styleInfo.stylesheet.let { stylesheet ->
			stylesheet.getStyle("icon-color")?.let { style ->
				AppLogger.log(StyleableToolbar::class.simpleName, "COLOR? $style")
				applyIconColor(Colour.parse(style).asInt)
			}
			stylesheet.getStyle("text-color")?.let { style ->
				AppLogger.log(StyleableToolbar::class.simpleName, "COLOR? $style")
				tintTextColors(children, Colour.parse(style).asInt)
			}
		}
	}

}
