/*
 * Binds a tracking-option row's views to three variables, a loading flag, an enabled flag and a
 * TrackingOptionViewModel, using a dirty-bit scheme. Each setter stores its value, sets one bit
 * under the instance lock and requests a rebind. executeBindings later takes and clears the bits
 * and updates only the views whose inputs changed. Clicks on the checkbox and settings button go
 * through two PositionClickListener instances into onItemClick, which forwards them to listeners
 * read from the current view model. The constructor maps the views, tags the root and calls
 * invalidateAll so the first pass applies everything.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrania.changers.ui.listener.PositionClickListener;

public class TrackingSourcesBinding2 extends TrackingSourcesBinding implements PositionClickListener.ItemClickCallback {

    /**
     * Both are null: the layout has no included layouts and no views mapped by id alone.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        includedLayouts = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener1;
    @Nullable
    private final android.view.View.OnClickListener clickListener2;

    public TrackingSourcesBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 7 slots. Slot 0 is the root RelativeLayout, and slots 1 to
        // 6 are the child views handed to the superclass below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, sViewsWithIds));
    }
    private TrackingSourcesBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[4]
            , (com.zenrania.changers.view.customviews.StyleableCheckBox) bindings[2]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.zenrania.changers.view.customviews.StyleableImageButton) bindings[1]
            , (android.widget.ProgressBar) bindings[3]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The tags were only needed for mapBindings to locate these views; clearing them leaves
        // each view's tag free.
        this.rootLayout.setTag(null);
        this.checkEntry.setTag(null);
        this.checkEntryCheckbox.setTag(null);
        this.checkEntrySubtext.setTag(null);
        this.checkEntryIcon.setTag(null);
        this.checkEntrySettings.setTag(null);
        this.checkEntryProgressBar.setTag(null);
        // Stores this binding on root, which is how the binding is found again from the view.
        setRootTag(root);
        // listeners
        clickListener1 = new PositionClickListener(this, 1);
        // The numbers are what onItemClick receives: 1 for clickListener1 on the settings button,
        // 2 for this one on the checkbox. executeBindings attaches both.
        clickListener2 = new PositionClickListener(this, 2);
        // Called last, once every field is set, so the first scheduled pass sees a complete
        // object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x8 alone suffices. Every mask tested in
                // executeBindings (0x9, 0xa, 0xc, 0x8) contains it, so every view group is
                // refreshed and the click listeners are attached.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a setter or invalidateAll has run since the last executeBindings,
            // which zeroes the bits.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1 to 3 select loading, enabled and the view model. A value of the wrong type throws
        // ClassCastException from the cast, and any other id returns false and changes nothing.
        if (1 == variableId) {
            setLoading((Boolean) variable);
        }
        else if (2 == variableId) {
            setEnabled((Boolean) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.zenrania.changers.view.settings.TrackingSourcesViewModel.TrackingOptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoading(@Nullable Boolean Loading) {
        // The value is stored before bit 0x1 is set, so a pass triggered by the bit sees it;
        // executeBindings tests this bit through mask 0x9.
        this.mIsLoading = Loading;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged(1) informs observers of the loading property; requestRebind then
        // schedules executeBindings instead of touching views here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        // Bit 0x2 feeds mask 0xa, which drives the checkbox and progress-bar visibility.
        this.mIsEnabled = Enabled;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.zenrania.changers.view.settings.TrackingSourcesViewModel.TrackingOptionViewModel ViewModel) {
        // Bit 0x4 feeds mask 0xc, which refreshes title, description, icon and settings-button
        // visibility on the next pass.
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes made inside the current view model appear
        // only after setViewModel is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the bits under the lock means a setter called during this pass
            // marks its bit for the following pass instead of losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Boolean isLoading = this.mIsLoading;
        java.lang.Boolean isEnabled = this.mIsEnabled;
        com.zenrania.changers.view.settings.TrackingSourcesViewModel.TrackingOptionViewModel viewModel = this.mViewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsEnabled = false;
        android.graphics.drawable.Drawable viewModelGetImageGetRootContextGetDrawableViewModelGetImageSafeUnbox = null;
        boolean isLoadingViewModelHasInfo = false;
        java.lang.String viewModelGetTitle = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsLoading = false;
        int androidxDatabindingViewDataBindingSafeUnboxIsEnabledViewVISIBLEViewINVISIBLE = 0;
        android.text.Spanned viewModelDescription = null;
        java.lang.Integer viewModelGetImage = null;
        int viewModelHasInfoViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxIsEnabledViewINVISIBLEViewVISIBLE = 0;

        if ((dirtyFlags & 0x9L) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset loading value leaves the
            // checkbox unchecked.
            androidxDatabindingViewDataBindingSafeUnboxIsLoading = androidx.databinding.ViewDataBinding.safeUnbox(isLoading);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidxDatabindingViewDataBindingSafeUnboxIsEnabled = androidx.databinding.ViewDataBinding.safeUnbox(isEnabled);
            if ((dirtyFlags & 0xaL) != 0) {
                if (androidxDatabindingViewDataBindingSafeUnboxIsEnabled) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }
            // Enabled true makes the checkbox INVISIBLE and the progress bar VISIBLE; false or
            // null gives the reverse, so exactly one of the two is shown.
            androidxDatabindingViewDataBindingSafeUnboxIsEnabledViewINVISIBLEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIsEnabled) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            androidxDatabindingViewDataBindingSafeUnboxIsEnabledViewVISIBLEViewINVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIsEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // With a null view model the locals keep their defaults: null title, description and
            // image, and hasInfo false. The settings button then becomes GONE and the icon is
            // cleared.
            if(viewModel != null) {
                // read viewModel.hasInfo()
                isLoadingViewModelHasInfo = viewModel.getHasInfo();
                // read viewModel.image
                viewModelGetImage = viewModel.getImage();
                // read viewModel.title
                viewModelGetTitle = viewModel.getTitle();
                // read viewModel.description
                viewModelDescription = viewModel.getDescription();
            }
            if((dirtyFlags & 0xcL) != 0) {
                if(isLoadingViewModelHasInfo) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // read viewModel.hasInfo() ? View.VISIBLE : View.GONE
                viewModelHasInfoViewVISIBLEViewGONE = ((isLoadingViewModelHasInfo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // The image is a drawable resource id resolved with the root's context; a null id
                // yields a null drawable without any lookup.
                viewModelGetImageGetRootContextGetDrawableViewModelGetImageSafeUnbox = (viewModelGetImage == null) ? null : androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), androidx.databinding.ViewDataBinding.safeUnbox(viewModelGetImage));
        }

        if ((0xcL & dirtyFlags) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.checkEntry, viewModelGetTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.checkEntrySubtext, viewModelDescription);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkEntryIcon, viewModelGetImageGetRootContextGetDrawableViewModelGetImageSafeUnbox);
            this.checkEntrySettings.setVisibility(viewModelHasInfoViewVISIBLEViewGONE);
        }
        // Listeners are set only on the initial pass (bit 0x8) and need no refresh, because
        // onItemClick reads mViewModel at click time.
        if ((0x8L & dirtyFlags) != 0) {
            this.checkEntryCheckbox.setOnClickListener(clickListener2);
            this.checkEntrySettings.setOnClickListener(clickListener1);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.checkEntryCheckbox.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsEnabledViewINVISIBLEViewVISIBLE);
            this.checkEntryProgressBar.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsEnabledViewVISIBLEViewINVISIBLE);
        }
        // The checkbox's checked state follows isLoading as unboxed above, and bit 0x8 makes this
        // run on the first pass too.
        if ((dirtyFlags & 0x9L) != 0) {
            this.checkEntryCheckbox.setChecked(androidxDatabindingViewDataBindingSafeUnboxIsLoading);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.zenrania.changers.view.settings.TrackingSourcesViewModel.TrackingOptionViewModel viewModel = this.mViewModel;

        // sourceId is the number given to PositionClickListener: 1 comes from the settings button,
        // 2 from the checkbox.
        if (sourceId == 1) {
            if (viewModel != null) {
                    // viewModel.infoClickListener
                    android.view.View.OnClickListener viewModelInfoClickListener = viewModel.getInfoClickListener();
                // A missing view model or a null listener makes the click a no-op.
                if (viewModelInfoClickListener != null) {
                    viewModelInfoClickListener.onClick(callbackArg_0);
                }
            }
        }
        else if (sourceId == 2) {
            if (viewModel != null) {
                    // viewModel.checkboxClickListener
                    android.view.View.OnClickListener viewModelCheckboxClickListener = viewModel.getCheckboxClickListener();
                if (viewModelCheckboxClickListener != null) {
                    viewModelCheckboxClickListener.onClick(callbackArg_0);
                }
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isLoading
        flag 1 (0x2L): isEnabled
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): initial bind
        flag 4 (0x10L): isEnabled false
        flag 5 (0x20L): isEnabled true
        flag 6 (0x40L): viewModel.hasInfo() false
        flag 7 (0x80L): viewModel.hasInfo() true
        flag 8 (0x100L): isEnabled false
        flag 9 (0x200L): isEnabled true
    flag mapping end*/
}
