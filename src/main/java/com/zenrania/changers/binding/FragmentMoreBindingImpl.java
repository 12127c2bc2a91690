/*
 * Builds the concrete binding for fragment_more. A static table maps view ids to slots in an array
 * that ViewDataBinding.mapBindings fills by walking the inflated tree. The constructor then reads
 * those slots, casting plain views and wrapping included layouts in their own bindings, before
 * passing everything to the parent constructor. This class keeps no variables or observable
 * fields, so the rebind cycle only manages a dirty flag: invalidateAll sets it and requests a
 * rebind, executeBindings clears it, and hasPendingBindings reports whether it is still set. Every
 * read and write of the flag happens inside synchronized(this).
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrania.changers.allianz.R;

public class FragmentMoreBindingImpl extends FragmentMoreBinding {
    /**
     * Null means mapBindings creates no separate binding arrays for includes; the included layouts
     * are found by id through sViewsWithIds and bound by the constructor instead.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Slot index for each view reached by id; slots 2 to 41 appear here, while slot 0 (the root)
     * and slot 1 (mboundView1) are filled by mapBindings from the views' binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        INCLUDES = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 17 hold the roots of included layouts, which the constructor wraps with their
        // binding class's bind method.
        sViewsWithIds.put(R.id.fragmentMore_challengeSettingsProfile, 2);
        sViewsWithIds.put(R.id.fragmentMore_challengeSettingsSection, 3);
        sViewsWithIds.put(R.id.fragmentMore_manual_walking, 4);
        sViewsWithIds.put(R.id.fragmentMore_manual_biking, 5);
        sViewsWithIds.put(R.id.fragmentMore_autoDefine, 6);
        sViewsWithIds.put(R.id.fragmentMore_keepAsUndefined, 7);
        sViewsWithIds.put(R.id.fragmentMore_stepCounter, 8);
        sViewsWithIds.put(R.id.fragmentMore_googleFitWalking, 9);
        sViewsWithIds.put(R.id.fragmentMore_googleFitCycling, 10);
        sViewsWithIds.put(R.id.fragmentMore_garminWalking, 11);
        sViewsWithIds.put(R.id.fragmentMore_garminCycling, 12);
        sViewsWithIds.put(R.id.fragmentMore_runtastic, 13);
        sViewsWithIds.put(R.id.fragmentMore_fitbit, 14);
        sViewsWithIds.put(R.id.fragmentMore_misfit, 15);
        sViewsWithIds.put(R.id.fragmentMore_carSettings, 16);
        sViewsWithIds.put(R.id.fragmentMore_infosection, 17);
        // From slot 18 on, entries are ordinary widgets that the constructor casts directly to
        // their field types.
        sViewsWithIds.put(R.id.fragmentMore_scroll, 18);
        sViewsWithIds.put(R.id.trackingSettings, 19);
        sViewsWithIds.put(R.id.fragmentMore_title_manualDefine, 20);
        sViewsWithIds.put(R.id.fragmentMore_divider_autoDefine, 21);
        sViewsWithIds.put(R.id.fragmentMore_title_autoDefine, 22);
        sViewsWithIds.put(R.id.fragmentMore_divider_autoDefine2, 23);
        sViewsWithIds.put(R.id.fragmentMore_title_builtIn, 24);
        sViewsWithIds.put(R.id.fragmentMore_title_builtInDivider, 25);
        sViewsWithIds.put(R.id.fragmentMore_stepCounterDivider, 26);
        sViewsWithIds.put(R.id.fragmentMore_title_gfit, 27);
        sViewsWithIds.put(R.id.fragmentMore_title_gfit_divider, 28);
        sViewsWithIds.put(R.id.fragmentMore_googleFitWalkingDivider, 29);
        sViewsWithIds.put(R.id.fragmentMore_googleFitCyclingDivider, 30);
        sViewsWithIds.put(R.id.fragmentMore_title_devices, 31);
        sViewsWithIds.put(R.id.runtastic_devider, 32);
        sViewsWithIds.put(R.id.fragmentMore_title_privacy, 33);
        sViewsWithIds.put(R.id.fragment_more_notificationsTextView, 34);
        sViewsWithIds.put(R.id.fragment_more_analyticsLayout_devider, 35);
        sViewsWithIds.put(R.id.fragment_more_analyticsLayout, 36);
        sViewsWithIds.put(R.id.fragment_more_analyticsLoading, 37);
        sViewsWithIds.put(R.id.fragment_more_analyticsCheckBox, 38);
        sViewsWithIds.put(R.id.fragment_more_analyticsTextView, 39);
        sViewsWithIds.put(R.id.fragment_more_analyticsInfo, 40);
        sViewsWithIds.put(R.id.fragmentMore_progress_view, 41);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    /**
     * The array size of 42 must exceed the highest slot used, 41 for the progress view; any slot
     * whose view is not found stays null.
     */
    public FragmentMoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, INCLUDES, sViewsWithIds));
    }
    /**
     * Slot numbers come from sViewsWithIds, e.g. analyticsCheckBox is looked up at
     * R.id.fragment_more_analyticsCheckBox and sits in slot 38, which is why bindings[38] is the
     * second view argument below.
     */
    private FragmentMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 is passed as the local field count because no observable fields are tracked. Each
        // included layout is bound only if its slot is non-null; otherwise null is passed on for
        // that field.
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.zenrania.changers.view.customviews.StyleableCheckBox) bindings[38]
            , (com.zenrania.changers.view.customviews.StyleableImageButton) bindings[40]
            , (android.widget.LinearLayout) bindings[36]
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[35]
            , (android.widget.ProgressBar) bindings[37]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[39]
            , bindings[6] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[6]) : null
            , bindings[16] != null ? com.zenrania.changers.binding.FragmentMoreBinding2.bind((android.view.View) bindings[16]) : null
            , bindings[2] != null ? com.zenrania.changers.binding.MoreProfileBinding.bind((android.view.View) bindings[2]) : null
            , bindings[3] != null ? com.zenrania.changers.binding.MoreChallengeSettingsBinding.bind((android.view.View) bindings[3]) : null
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[21]
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[23]
            , bindings[14] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[14]) : null
            , bindings[12] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[12]) : null
            , bindings[11] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[11]) : null
            , bindings[10] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[10]) : null
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[30]
            , bindings[9] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[9]) : null
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[29]
            , bindings[17] != null ? com.zenrania.changers.binding.MoreAboutBinding.bind((android.view.View) bindings[17]) : null
            , bindings[7] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[7]) : null
            , bindings[5] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[5]) : null
            , bindings[4] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[4]) : null
            , bindings[15] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[15]) : null
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[34]
            , (android.widget.FrameLayout) bindings[41]
            , bindings[13] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[13]) : null
            , (androidx.core.widget.NestedScrollView) bindings[18]
            , bindings[8] != null ? com.zenrania.changers.binding.ThirdPartItemBinding.bind((android.view.View) bindings[8]) : null
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[26]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[22]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[24]
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[25]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[31]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[27]
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[28]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[20]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[33]
            , (com.zenrania.changers.view.customviews.StyleableView) bindings[32]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[19]
            );
        // Clears the root's binding tag now that mapBindings has used it.
        this.rootView.setTag(null);
        // mboundView1 has no public field in the parent class; it is held here so its tag can be
        // cleared as well.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view, which is how DataBindingUtil.getBinding finds it
        // again later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    /**
     * Replaces all bits with the single bit 0x1 under the lock, then requestRebind schedules
     * executeBindings. The lock matters because the flag may be touched from another thread while
     * executeBindings runs on the UI thread.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until executeBindings runs, because both the initial all-ones
     * value and the 0x1 set by invalidateAll are nonzero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no variable field to store into, so nothing is kept and true is returned for every
     * variableId.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * With a local field count of 0, no observable is ever registered, so there is never a change
     * to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There are no expressions to evaluate; resetting the flag is the whole effect, and it makes
     * hasPendingBindings return false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
