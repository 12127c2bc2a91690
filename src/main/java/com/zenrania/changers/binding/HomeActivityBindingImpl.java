/*
 * Concrete home-screen binding that maps the inflated tree into a 13-slot array, fills the
 * inherited fields from it, and forwards the HomeViewModel to the included toolbar binding. Its
 * state is a bit set in mDirtyFlags: 0x1 marks a toolbar change, 0x2 a new or changed view model,
 * and 0x4 a full invalidation. Setters and change callbacks set these bits under the object's lock
 * and request a rebind. executeBindings takes and clears the bits, pushes the model to the toolbar
 * when 0x2 or 0x4 is set, and then runs the toolbar's own pending bindings.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class HomeActivityBindingImpl extends HomeActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the body frame, holds an include of toolbar_home whose binding is stored in slot
        // 2. The 13 is the total slot count that is also passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(1, 
            new String[] {"toolbar_home"},
            new int[] {2},
            new int[] {com.zenrania.changers.allianz.R.layout.toolbar_home});
        // Maps view IDs to array slots 3 through 12, which the private constructor casts to the
        // inherited field types.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.coordinatorLayout, 3);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_swipeRefresh, 4);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_scrollView, 5);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_container, 6);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_appBarLayout, 7);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_headerImage, 8);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_donationCountTrees, 9);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_container_background, 10);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.homeActivity_widgetContainer, 11);
        sViewsWithIds.put(com.zenrania.changers.allianz.R.id.bottomNavView, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with every bit set. The constructor's invalidateAll call then replaces this value
     * with 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public HomeActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private HomeActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local field slots, which matches the two cases handled in
        // onFieldChange. The array indexes here must line up with the slots assigned in the static
        // block.
        super(bindingComponent, root, 2
            , (com.zenrania.changers.view.customviews.StyleableBottomNavigationView) bindings[12]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
            , (android.view.View) bindings[7]
            , (com.zenrania.changers.view.customviews.StyleableLinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[1]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[11]
            , (com.zenrania.changers.binding.HomeToolbarBinding) bindings[2]
            );
        // Clears the tags that were used to locate these views during mapping, so they do not
        // remain on the live views.
        this.bodyFrame.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the toolbar binding to this one, so the toolbar's rebinds run under this parent.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x4 rather than OR-ing, and executeBindings' 0x6 mask
                // treats this bit as a reason to push the view model again. The toolbar is
                // invalidated separately because these bits do not cover its own state.
                mDirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the variable ID for viewModel, the same ID passed to notifyPropertyChanged. Any
        // other ID returns false, which tells the caller that the variable does not belong to this
        // layout.
        if (4 == variableId) {
            setViewModel((com.zenrania.changers.view.home.HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenrania.changers.view.home.HomeViewModel ViewModel) {
        // Moves the change listener in local field 1 onto this model, so later onChangeViewModel
        // calls come only from the current model.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Returning true tells the library that a dirty bit was set and a rebind is needed; slots not
     * listed here return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((com.zenrania.changers.binding.HomeToolbarBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((com.zenrania.changers.view.home.HomeViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(com.zenrania.changers.binding.HomeToolbarBinding Toolbar, int fieldId) {
        // Only field ID 0 marks the toolbar dirty; any other property ID returns false and
        // triggers no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.zenrania.changers.view.home.HomeViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change that arrives while bindings run
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zenrania.changers.view.home.HomeViewModel viewModel = this.viewModel;
        // Example: after setViewModel the flags are 0x2, and 0x2 & 0x6 is nonzero, so the toolbar
        // receives the model. After only a toolbar change the flags are 0x1, 0x1 & 0x6 is 0, and
        // only the toolbar's own bindings run.
        if ((dirtyFlags & 0x6L) != 0) {

            this.toolbar.setViewModel(viewModel);
        }
        executeBindingsOn(toolbar);
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same lifecycle owner to the included toolbar, so both bindings share one
        // lifecycle.
        this.toolbar.setLifecycleOwner(lifecycleOwner);
    }
}
