/*
 * Lets the user pick a daily steps goal, either by checking one of a grid of preset toggle buttons
 * or by typing a number, then stores it through PreferencesService and finishes the activity.
 * onViewCreated runs setup in a fixed order: texts, then preset buttons with their check
 * listeners, then the saved goal is restored, and only then are the text and save listeners
 * attached. Presets and typed text exclude each other: checking a preset clears the text, and
 * typing text unchecks every preset. The shared selectedIndex records the chosen preset, and
 * saveGoal reads it.
 */
package com.zenrania.changers.view.stepsgoal

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.gridlayout.widget.GridLayout

import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.StepsGoalSettingsBinding
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.view.customviews.StyleableToggleButton
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.stylesheet.StyleableView2

class StepsGoalSettingsFragment: StepsGoalSettingsFragmentBase() {

    companion object

    private lateinit var binding: StepsGoalSettingsBinding

    /**
     * Parallel to mPreDefinedStepsCounts: the button at an index shows the steps count at the same
     * index.
     */
    private lateinit var mAppCompatToggleButtons: Array<AppCompatToggleButton>
    private lateinit var mPreDefinedStepsCounts: IntArray

    /**
     * Index into mPreDefinedStepsCounts of the checked preset, or -1 when the typed value should
     * be used instead. Only a check listener and clearSelection change it.
     */
    private var selectedIndex: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = StepsGoalSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts(view)
        setupPresetButtons()
        restoreSelection()
        setupListeners(view)
    }

    /**
     * Must run after setupPresetButtons. Setting isChecked here fires the check listeners already
     * bound, and those set selectedIndex and the bold typeface.
     */
    private fun restoreSelection() {
        val stepsGoal = PreferencesService(requireContext()).stepsGoal

        for (index in mPreDefinedStepsCounts.indices) {
            val stepsCount = mPreDefinedStepsCounts[index]
            val appCompatToggleButton = mAppCompatToggleButtons[index]

            appCompatToggleButton.isChecked = stepsCount == stepsGoal
        }

        // Stops when a preset matched, so the text field is filled only for a goal that no button
        // offers.
        for (toggleButton in mAppCompatToggleButtons) {
            if (toggleButton.isChecked) return
        }

        // The text watcher is attached later in setupListeners, so writing the saved goal here
        // does not go through clearSelection.
        binding.stepsGoalSettingsEdittext.setText(String.format(ValueFormatter.currentLocale(requireActivity()), "%d", stepsGoal))
    }

    private fun bindTexts(view: View) {
        val context = context

        view.findViewById<TextView>(R.id.steps_goal_settings_hint).apply {
            text = stringProvider().getString(R.string.set_an_individual_number_of_steps)
        }

        view.findViewById<AppCompatTextView>(R.id.steps_goal_title).apply {
            text = stringProvider().getString(R.string.set_a_daily_goal)
        }

        view.findViewById<Button>(R.id.steps_goal_settings_save_button).text = stringProvider().getString(R.string.challenge_settings_save_btn)

        binding.stepsGoalSettingsEdittext.hint = stringProvider().getString(R.string.steps_goal_individual_example)
    }

    private fun setupPresetButtons() {
        val activity = activity ?: return
        val inflater = LayoutInflater.from(activity)

        // Preset goals come from an integer array resource, so the number of buttons follows that
        // resource.
        val buttonLabels = resources.getIntArray(R.array.pre_defined_steps_goals)
        mPreDefinedStepsCounts = buttonLabels

        val buttons: Array<AppCompatToggleButton?> = arrayOfNulls(buttonLabels.size)

        for (i in buttonLabels.indices) {
            buttons[i] = inflater.inflate(R.layout.layout_custom_font_toggle_button, binding.stepsGoalSettingsButtonsLayout, false) as AppCompatToggleButton
        }

        // requireNoNulls gives the lateinit field a non-null array of the right size. Every entry
        // is replaced below with the button that is actually added to the grid.
        mAppCompatToggleButtons = buttons.requireNoNulls()

        for (bindIndex in mPreDefinedStepsCounts.indices) {
            val stepsCount = mPreDefinedStepsCounts[bindIndex]

            // Lays the presets out in two columns. For example, index 3 gives row 1 and column 1,
            // and index 4 gives row 2 and column 0.
            val row = bindIndex / 2
            val column = bindIndex % 2

            val layoutParams: ViewGroup.MarginLayoutParams = GridLayout.LayoutParams(GridLayout.spec(row, 1), GridLayout.spec(column, 1))

            val margin = resources.getDimension(R.dimen.prompt_button_innermargin).toInt()
            layoutParams.setMargins(margin, margin, margin, margin)

            val button = createStepsButton(stepsCount)

            bindButtonListener(button, bindIndex)
            binding.stepsGoalSettingsButtonsLayout.addView(button, layoutParams)
            mAppCompatToggleButtons[bindIndex] = button
        }
    }

    private fun bindButtonListener(appCompatToggleButton: StyleableToggleButton, index: Int) {
        // Both typefaces are resolved once per button from its style attributes. The listener only
        // swaps them and does not look them up again.
        val activeTypeface = StyleableView2.STYLER.typefaceFor(AppTypefaces.instance, appCompatToggleButton.styleInfo.attributes()["font-variant:active"])
        val regularTypeface = StyleableView2.STYLER.typefaceFor(AppTypefaces.instance, appCompatToggleButton.styleInfo.attributes()["font-variant"])

        appCompatToggleButton.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener

            for (i in mAppCompatToggleButtons.indices) {
                if (i != index) {
                    mAppCompatToggleButtons[i].isChecked = false
                    mAppCompatToggleButtons[i].typeface = regularTypeface
                } else {
                    mAppCompatToggleButtons[i].typeface = activeTypeface
                }
            }

            setSelectedIndex(index)
            binding.stepsGoalSettingsEdittextLayout.error = null
            // Clearing the text leaves it empty, and the text watcher ignores empty text, so this
            // does not undo the selection just made.
            binding.stepsGoalSettingsEdittext.text?.clear()
        }
    }

    private fun createStepsButton(stepsCount: Int): StyleableToggleButton {
        val styleableToggleButton = View.inflate(activity, R.layout.layout_custom_font_toggle_button, null) as StyleableToggleButton

        val text = NumberFormatter.formatWholeInt(stepsCount)
        styleableToggleButton.apply {
            setText(text)
            // The same label is used for both states, so the number does not change when the
            // button toggles.
            textOn = text
            textOff = text
        }

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1F)

        with(styleableToggleButton.context) {
            val margin = ViewUtils.dpToPx(this, 2)
            layoutParams.setMargins(margin, 0, margin, 0)
        }

        styleableToggleButton.layoutParams = layoutParams

        return styleableToggleButton
    }

    private fun setupListeners(view: View) {
        binding.stepsGoalClose.setOnClickListener {
            activity?.finish()
        }

        binding.stepsGoalSettingsEdittext.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                saveGoal()
                return@OnEditorActionListener true
            }

            false
        })

        binding.stepsGoalSettingsEdittext.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Any non-empty text unchecks all presets and resets selectedIndex to -1, so
                // saveGoal falls through to parsing the text.
                if (editable.isNotEmpty()) clearSelection()
            }
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })

        view.findViewById<View>(R.id.steps_goal_settings_save_button).setOnClickListener {
            saveGoal()
        }
    }

    fun saveGoal() {
        // Saving is refused when no preset is checked and the field is empty; the error text is
        // shown on the field's layout.
        if (isNoneSelected() && TextUtils.isEmpty(binding.stepsGoalSettingsEdittext.text.toString())) {
            showNothingSelectedError()
            return
        }

        // A preset in range wins over the text field, and it is written without parsing anything.
        if (selectedIndex >= 0 && selectedIndex < mPreDefinedStepsCounts.size) {
            val goal = mPreDefinedStepsCounts[selectedIndex]
            PreferencesService(requireContext()).stepsGoal = goal
            requireActivity().finish()
            return
        }

        try {
            // toInt throws for input that is not a whole number or does not fit in an Int, for
            // example "99999999999". The catch shows the same error and leaves the activity open.
            val goal = binding.stepsGoalSettingsEdittext.text.toString().toInt()
            PreferencesService(requireContext()).stepsGoal = goal
            requireActivity().finish()
        } catch (e: Exception) {
            showNothingSelectedError()
            e.printStackTrace()
        }
    }

    private fun isNoneSelected(): Boolean {
        for (toggleButton in mAppCompatToggleButtons) {
            if (toggleButton.isChecked) return false
        }

        return true
    }

    /**
     * Unchecking each button fires its listener with false, which returns at once, so typefaces
     * stay as they were.
     */
    private fun clearSelection() {
        for (toggleButton in mAppCompatToggleButtons) {
            toggleButton.isChecked = false
        }

        selectedIndex = -1
    }

    private fun showNothingSelectedError() {
        binding.stepsGoalSettingsEdittextLayout.error = stringProvider().getString(R.string.steps_goal_settings_nothing_selected)
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }
}
