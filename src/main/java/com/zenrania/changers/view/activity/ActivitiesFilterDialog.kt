/*
 * A filter dialog for an activity list: the user ticks which mobility types, custom categories and
 * extra filters (kudos, trees, referrals, vouchers) to show, then confirms from the toolbar.
 * newInstance packs the caller's choices into fragment arguments as strings and booleans. onCreate
 * unpacks them via readArguments into mutable maps and nullable flags, and onCreateView then
 * builds one checkbox row per filter through addFilterItem. Each row's callback writes straight
 * back into those fields, and a select-all header mirrors the rows both ways. On the done action
 * the current state goes to the host activity through Listener, with an empty selection treated as
 * selecting everything.
 */
package com.zenrania.changers.view.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.BooleanConstants
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ActivityUtils
import java.util.Locale
import javax.inject.Inject

class ActivitiesFilterDialog : ActivitiesDialogBase() {

    companion object {
        /**
         * Bundle keys shared by newInstance and readArguments; renaming one without the other
         * makes the read side see the value as missing.
         */
        private const val KEY_CUSTOM_CATEGORY_FILTER = "CUSTOM_CATEGORY_FILTER"
        private const val KEY_MOBILITY_TYPE_FILTER = "MOBILITY_TYPE_FILTER"
        private const val KEY_VOUCHER_FILTER = "VOUCHER_FILTER"
        private const val KEY_TREE_FILTER = "TREE_FILTER"
        private const val KEY_KUDOS_FILTER_ENABLED = "KUDOS_FILTER_ENABLED"
        private const val KEY_KUDOS_FILTER_CHECKED = "KUDOS_FILTER_CHECKED"
        private const val KEY_REFERRAL_FILTER_ENABLED = "REFERRAL_FILTER_ENABLED"
        private const val KEY_REFERRAL_FILTER_CHECKED = "REFERRAL_FILTER_CHECKED"

        /**
         * Each Pair is (enabled, checked): enabled decides whether the row is shown at all, and
         * checked is its initial tick state.
         */
        fun newInstance(
                mobilityFilter: Map<TransactionType, Boolean>,
                categoryFilter: Map<String, Boolean>,
                voucherFilterChecked: Boolean,
                treeFilterChecked: Boolean,
                kudosFilter: Pair<Boolean, Boolean>,
                referralFilter: Pair<Boolean, Boolean>
        ): ActivitiesFilterDialog {
            // Storing state in the fragment arguments rather than in fields means it is still
            // there when the fragment is recreated and onCreate reads it again.
            val bundle = Bundle()
            // Filter maps are passed as String -> String so they stay serializable
            bundle.putSerializable(KEY_MOBILITY_TYPE_FILTER, HashMap<String, String>().apply {
                for ((type, checked) in mobilityFilter) {
                    // The key is the type's numeric code as text, e.g. a type whose code is 3 with
                    // true becomes "3" to "true"; readArguments reverses this with toInt and
                    // TransactionType.fromCode.
                    put(type.code.toString(), checked.toString())
                }
            })
            bundle.putSerializable(KEY_CUSTOM_CATEGORY_FILTER, HashMap<String, String>().apply {
                for ((slug, checked) in categoryFilter) {
                    put(slug, checked.toString())
                }
            })
            bundle.putBoolean(KEY_VOUCHER_FILTER, voucherFilterChecked)
            bundle.putBoolean(KEY_TREE_FILTER, treeFilterChecked)
            // The Pair is destructured in order, so the first value is stored as enabled and the
            // second as checked.
            val (kudosEnabled, kudosChecked) = kudosFilter
            bundle.putBoolean(KEY_KUDOS_FILTER_ENABLED, kudosEnabled)
            bundle.putBoolean(KEY_KUDOS_FILTER_CHECKED, kudosChecked)
            val (referralEnabled, referralChecked) = referralFilter
            bundle.putBoolean(KEY_REFERRAL_FILTER_ENABLED, referralEnabled)
            bundle.putBoolean(KEY_REFERRAL_FILTER_CHECKED, referralChecked)
            val dialog = ActivitiesFilterDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    private lateinit var layout: LinearLayout
    private lateinit var selectAll: AppCompatCheckBox
    /**
     * These two maps are assigned only in readArguments, and the rows, isNoneChecked and the done
     * action all read and write them, so readArguments must have run first.
     */
    private lateinit var checkedMobility: MutableMap<TransactionType, Boolean>
    private lateinit var checkedCustom: MutableMap<String, Boolean>
    /**
     * Null means the key was absent from the arguments; the row builders treat a null checked
     * value as unticked, and a null enabled flag keeps the kudos or referral row hidden.
     */
    private var voucherFilter: Boolean? = null
    private var treeFilter: Boolean? = null
    private var kudosFilterEnabled: Boolean? = null
    private var kudosFilterChecked: Boolean? = null
    private var referralFilterEnabled: Boolean? = null
    private var referralFilterChecked: Boolean? = null


    @Inject
    lateinit var translation: Translator

    /**
     * Assigned in onAttach from the host activity; it stays null only until then, which is why
     * callers use the safe call.
     */
    var listener: Listener? = null
        private set

    /**
     * Every row checkbox in the order it was added; the select-all header sets them all and reads
     * them all.
     */
    private val checkBoxes = mutableListOf<CheckBox>()

    /**
     * The host activity must implement this, because onAttach casts the activity to it without a
     * check.
     */
    interface Listener {
        // The two lists hold only the selected keys; the booleans are the final state of the
        // voucher, tree, referral and kudos filters.
        fun onFiltersApplied(mobilityFilters: List<TransactionType>,
                             customFilters: List<String>,
                             voucherFilt: Boolean,
                             treeFilt: Boolean,
                             referralFilt: Boolean,
                             kudosFilt: Boolean
                             )

        /**
         * Called when the dialog is closed via the toolbar navigation or the home button.
         */
        fun onClose()
    }

    /**
     * Builds one row and keeps it in sync through three paths: an icon tap toggles the box, a box
     * tap refreshes the header, and any checked change (including from select-all) reports the new
     * value. An icon tap therefore calls onChanged more than once with the same value, so
     * callbacks must only assign state.
     */
    private fun addFilterItem(inflater: LayoutInflater,
                              label: String,
                              checked: Boolean,
                              itemIcon: Drawable?,
                              onChanged: (Boolean) -> Unit) {
        val filterView = inflater.inflate(R.layout.item_filter, layout, false)
        val filterCheckBox = filterView.findViewById<CheckBox>(R.id.item_filter_checkBox)
        val icon = filterView.findViewById<ImageView>(R.id.item_filter_icon)
        // With no context attached, no row is added and the callback is never wired.
        context?.let<Context, Unit> {
            Sydalio.setText(filterCheckBox, label)
            icon.setImageDrawable(itemIcon)
            icon.setOnClickListener {
                filterCheckBox.toggle()
                refreshSelectAll()
                onChanged(filterCheckBox.isChecked)
            }
            // The initial state is set before the change listener is attached, so building the row
            // does not fire onChanged.
            filterCheckBox.isChecked = checked
            // This listener is the only path by which select-all updates the backing maps and
            // flags, because setting isChecked in code does not trigger click listeners.
            filterCheckBox.setOnCheckedChangeListener { _, isChecked ->
                onChanged(isChecked)
            }
            filterCheckBox.setOnClickListener {
                refreshSelectAll()
                onChanged(filterCheckBox.isChecked)
            }
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            layout.addView(filterView, layoutParams)

            checkBoxes.add(filterCheckBox)

            // Adds a 1 dp divider below every row, converted to pixels for the current screen
            // density.
            val contentMargin = 1
            val borderView = View(it)
            borderView.setBackgroundColor(ContextCompat.getColor(it, R.color.black_20p))
            val borderViewLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewUtils.dpToPx(it, contentMargin))
            layout.addView(borderView, borderViewLayoutParams)
        }

    }

    private fun addCategoryFilters() {
        context?.let<Context, Unit> {
            val inflater = LayoutInflater.from(it)
            // Iterates over a sorted copy; later clicks write to checkedCustom itself, so the loop
            // never changes the map it is walking.
            val sortedCustom = checkedCustom.toSortedMap(ViewUtils.categoryComparator())
            ChangersLogger.logMessage(ActivitiesFilterDialog::class.simpleName, sortedCustom.toString())
            for ((categorySlug, checked) in sortedCustom) {

                val categoryResources = CategoryResources
                val icon = categoryResources.drawableForSlug(it, categorySlug)
                // The label is the translated name of the known custom category, or the raw slug
                // when CategoryResources has no entry for it.
                val label = categoryResources.customCategoryForSlug(categorySlug)?.let {
                    translation.formatSingle(it.name)
                } ?: categorySlug

                addFilterItem(inflater, label, checked, icon) {
                    checkedCustom[categorySlug] = it
                }
            }
        }

    }

    private fun addMobilityFilters() {
        context?.let<Context, Unit> {
            val inflater = LayoutInflater.from(it)
            // Rows follow the order given by ViewUtils.transactionTypeComparator, not the map's
            // insertion order.
            for ((type, checked) in
            checkedMobility.toSortedMap(ViewUtils.transactionTypeComparator())) {

                val categoryResources = CategoryResources
                val icon = categoryResources.drawableForActivity(it, type)
                // Without activity resources for the type, the label falls back to its name in
                // lower case with the first letter raised, e.g. WALK becomes Walk.
                val label = categoryResources.activityResourcesFor(type)?.let {
                    translation.formatSingle(it.nameOfTrack)
                } ?: type.name.toLowerCase(Locale.getDefault()).capitalize()

                addFilterItem(inflater, label, checked, icon) {
                    checkedMobility[type] = it
                }
            }
        }

    }

    private fun addKudosFilter() {
        // The row appears only when both the build-wide flag and the enabled argument are true; a
        // null enabled value counts as disabled.
        if (BooleanConstants.KUDOS_ENABLED && kudosFilterEnabled == true) {
            context?.let { context ->
                val inflater = LayoutInflater.from(context)

                val icon = CategoryResources.kudosIcon
                addFilterItem(inflater,
                        translation.formatSingle(R.string.filter_kudos),
                        kudosFilterChecked ?: false,
                        ContextCompat.getDrawable(context, icon)) { kudosFilterChecked = it }
            }
        }
    }

    private fun addReferralFilter() {
        // Same gating as kudos: the build-wide referral flag and the enabled argument must both be
        // true.
        if (BooleanConstants.REFERRALS_ENABLED && referralFilterEnabled == true) {
            context?.let { context ->
                val inflater = LayoutInflater.from(context)

                val icon = CategoryResources.referralIcon
                addFilterItem(inflater,
                        translation.formatSingle(R.string.filter_referrals),
                        referralFilterChecked ?: false,
                        ContextCompat.getDrawable(context, icon)) { referralFilterChecked = it }
            }
        }
    }

    /**
     * The tree row is added whenever a context exists; there is no enabled flag for it.
     */
    private fun addTreeFilter() {
        context?.let { context ->
            val inflater = LayoutInflater.from(context)

            val icon = CategoryResources.treesIcon
            addFilterItem(inflater,
                    translation.formatSingle(R.string.filter_trees),
                    treeFilter ?: false,
                    ContextCompat.getDrawable(context, icon)) { treeFilter = it }
        }
    }

    /**
     * The voucher row is added last, so it is the final entry in checkBoxes.
     */
    private fun addVoucherFilter() {
        context?.let { context ->
            val inflater = LayoutInflater.from(context)

            val icon = CategoryResources.voucherListIcon
            addFilterItem(inflater,
                    translation.formatSingle(R.string.filter_vouchers),
                    voucherFilter ?: false,
                    ContextCompat.getDrawable(context, icon)) { voucherFilter = it }
        }
    }

    /**
     * A header tap copies its new state to every row; each row's change listener then writes the
     * value into its map entry or flag.
     */
    private fun setupSelectAll() {
        selectAll.setOnClickListener {
            checkBoxes.forEach { it.isChecked = selectAll.isChecked }
        }
    }

    /**
     * Must run before any row is added, since addFilterItem writes into layout and the header
     * setup reads selectAll.
     */
    private fun bindViews(fragmentView: View) {
        layout = fragmentView.findViewById(R.id.dialog_filter_layout)
        selectAll = fragmentView.findViewById(R.id.dialog_filter_headercheckbox)
        Sydalio.setText(selectAll, translation.formatSingle(R.string.filter_activities_select_all))
    }

    private fun readArguments() {
        // containsKey keeps a missing key distinct from false, which lets the nullable flags
        // record absence.
        arguments?.let { arguments ->
            voucherFilter =
                    if (arguments.containsKey(KEY_VOUCHER_FILTER)) arguments.getBoolean(KEY_VOUCHER_FILTER) else null
            referralFilterEnabled =
                    if (arguments.containsKey(KEY_REFERRAL_FILTER_ENABLED)) arguments.getBoolean(KEY_REFERRAL_FILTER_ENABLED)
                    else null
            referralFilterChecked =
                    if (arguments.containsKey(KEY_REFERRAL_FILTER_CHECKED)) arguments.getBoolean(KEY_REFERRAL_FILTER_CHECKED)
                    else null
            treeFilter = if (arguments.containsKey(KEY_TREE_FILTER)) arguments.getBoolean(KEY_TREE_FILTER) else null
            kudosFilterEnabled = if (arguments.containsKey(KEY_KUDOS_FILTER_ENABLED)) arguments.getBoolean(KEY_KUDOS_FILTER_ENABLED) else null
            kudosFilterChecked = if (arguments.containsKey(KEY_KUDOS_FILTER_CHECKED)) arguments.getBoolean(KEY_KUDOS_FILTER_CHECKED) else null
            @Suppress("UNCHECKED_CAST")
            checkedMobility = (arguments.getSerializable(KEY_MOBILITY_TYPE_FILTER) as HashMap<String, String>)
                    .mapNotNull {
                        val code = it.key.toInt()
                        TransactionType.fromCode(code)?.let { type ->
                            type to it.value.toBoolean()
                        }
                    }
                    .toMap()
                    .toMutableMap()
            @Suppress("UNCHECKED_CAST")
            checkedCustom = (arguments.getSerializable(KEY_CUSTOM_CATEGORY_FILTER) as HashMap<String, String>)
                    .map { it.key to it.value.toBoolean() }
                    .toMap()
                    .toMutableMap()
        }
    }

    /**
     * The header is ticked only when every row is ticked; with no rows, all returns true, so it
     * shows as ticked.
     */
    private fun refreshSelectAll() {
        selectAll.isChecked = checkBoxes.all { it.isChecked }
    }

    /**
     * True when no mobility type or category is ticked and no extra filter is on; kudos and
     * referral count only when they are also enabled.
     */
    private fun isNoneChecked(): Boolean {
        val noCategoryChecked = (checkedMobility.values.none { it }
                && checkedCustom.values.none { it })
        val noOtherFilterChecked =
                voucherFilter != true
                        && treeFilter != true && !(kudosFilterEnabled == true
                        && kudosFilterChecked == true) && !(referralFilterEnabled == true && referralFilterChecked == true)

        val noneChecked = noCategoryChecked && noOtherFilterChecked

        ChangersLogger.logMessage("ActivitiesActivity", "None checked? $noneChecked")

        return noneChecked
    }

    /**
     * Takes over the host's toolbar: sets its title, shows a tinted close icon as the up
     * indicator, and routes navigation taps to onClose.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActivityUtils.findActivity(context)?.let { hostActivity ->
            val view = hostActivity.findViewById<View>(R.id.toolbar_title)
            (view as? TextView)?.let {
                Sydalio.setText(it, translation.formatSingle(R.string.filter_activities_title))
            }

            val toolbar = hostActivity.findViewById<View>(R.id.toolbar) as? Toolbar

            (activity as? AppCompatActivity)?.let {
                it.supportActionBar?.setHomeAsUpIndicator(
                        ViewUtils.getTintedDrawable(hostActivity, R.drawable.ic_ab_close_white, ".topnav")
                )
            }

            toolbar?.setNavigationOnClickListener {
                listener?.onClose()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A plain cast, so a host that does not implement Listener causes a ClassCastException
        // when the fragment is attached.
        listener = activity as Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, and the done action would never fire.
        setHasOptionsMenu(true)
        // Reading the arguments here ensures the maps and flags exist before onCreateView builds
        // rows from them.
        readArguments()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes the host's own items, so only the checkmark menu is shown while
        // the dialog is open.
        menu.clear()
        val convertedInflater = Sydalio.getMenuInflater(inflater)
        convertedInflater.inflate(R.menu.menu_checkmark_white, menu)
        Sydalio.localizeMenu(convertedInflater, R.menu.menu_checkmark_white, menu)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.dialog_filter, container, false)

        // Rows appear in the order of these calls: mobility, categories, kudos, trees, referrals,
        // vouchers.
        bindViews(fragmentView)
        addMobilityFilters()
        addCategoryFilters()
        addKudosFilter()
        addTreeFilter()
        addReferralFilter()
        addVoucherFilter()

        // The header state can only be computed once every row is in checkBoxes; doing this before
        // the header listener is set avoids any side effect.
        refreshSelectAll()
        setupSelectAll()

        return fragmentView

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                listener?.onClose()
                return true
            }
            R.id.action_done -> {
                // An empty selection is sent as everything selected. E.g. mobility {A:false,
                // B:false} with nothing else ticked sends [A, B] and voucher and tree as true.
                // With only A ticked, it sends [A] and everything else false. Kudos and referral
                // stay false whenever they are disabled.
                listener?.onFiltersApplied(
                        mobilityFilters = checkedMobility.filterValues { isNoneChecked() || it }.keys.toList(),
                        customFilters = checkedCustom.filterValues { isNoneChecked() || it }.keys.toList(),
                        voucherFilt = voucherFilter ?: false || isNoneChecked(),
                        treeFilt = treeFilter ?: false || isNoneChecked(),
                        kudosFilt = kudosFilterEnabled == true && (kudosFilterChecked ?: false || isNoneChecked()),
                        referralFilt = referralFilterEnabled == true && (referralFilterChecked ?: false || isNoneChecked())
                )
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
