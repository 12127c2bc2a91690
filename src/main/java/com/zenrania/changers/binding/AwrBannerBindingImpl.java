/*
 * Binds a banner layout to an AwrBannerViewModel. The model's title and subtitle ObservableFields
 * fill two text views. Clicks on the close button, the next button and the inner layout all end in
 * the model's onBannerClick. mDirtyFlags keeps one bit per source of change: 0x1 title, 0x2
 * subtitle, 0x4 view model and 0x8 full invalidation. Setters and change callbacks set bits and
 * request a rebind; executeBindings then takes the bits, clears them and updates only the views
 * whose masks match. Observation uses updateRegistration slots 0 to 2, and their callbacks come
 * back to onFieldChange under the same slot numbers.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AwrBannerBindingImpl extends AwrBannerBinding implements com.zenrania.changers.ui.listener.PositionClickListener.ItemClickCallback {

    /**
     * Both stay null because this layout has no included layouts and no views that are found by id
     * alone.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x8. It is
     * only read and written while holding this instance's lock.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final com.zenrania.changers.view.customviews.StyleableConstraintLayout mboundView1;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public AwrBannerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the layout's views into a 6-slot array, and the private constructor
        // takes them out by fixed index. Slot 1, the inner layout, is kept only in this class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AwrBannerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields (title, subtitle and view model), which
        // match the three cases in onFieldChange.
        super(bindingComponent, root, 3
            , (com.zenrania.changers.view.customviews.StyleableImageButton) bindings[2]
            , (com.zenrania.changers.view.customviews.StyleableImageButton) bindings[3]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[5]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[4]
            , (com.zenrania.changers.view.customviews.StyleableFrameLayout) bindings[0]
            );
        // mapBindings has already located these views, so their tags are cleared here.
        this.closeButton.setTag(null);
        this.nextButton.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.mboundView1 = (com.zenrania.changers.view.customviews.StyleableConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.bannerFrame.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.zenrania.changers.ui.listener.PositionClickListener(this, 2);
        mCallback4 = new com.zenrania.changers.ui.listener.PositionClickListener(this, 3);
        mCallback5 = new com.zenrania.changers.ui.listener.PositionClickListener(this, 1);
        // Runs the first full bind by setting 0x8. Because 0xd and 0xe both include 0x8, both
        // texts are read on that pass and the listeners are attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by 0x8. No update is
                // lost, because every mask in executeBindings covers 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set, including the all-ones start value before the
            // first bind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 is accepted. Any other id returns false and leaves the binding
        // unchanged.
        if (4 == variableId) {
            setViewModel((com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel ViewModel) {
        // Registering in slot 2 routes the model's own change notifications to onChangeViewModel.
        // Passing null drops the earlier registration.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies in both 0xd and 0xe, so a new model causes the title and subtitle to be
            // read again and their slot registrations to be pointed at the new fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 and 1 are the title and subtitle fields registered in executeBindings, and slot
        // 2 is the model. An unknown slot returns false, and no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModel((com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(androidx.databinding.ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
        // Only field id 0 marks the title dirty. Other ids return false, so they cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(androidx.databinding.ObservableField<java.lang.String> ViewModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared in one locked step. A change that arrives while the
            // views are being updated sets fresh bits and produces another pass instead of being
            // wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitleGet = null;
        java.lang.String viewModelSubtitleGet = null;
        com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelTitle = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelSubtitle = null;

        // This check covers all four bits. Inside it, the title block runs for 0x1, 0x4 or 0x8
        // (mask 0xd) and the subtitle block runs for 0x2, 0x4 or 0x8 (mask 0xe). Example: a
        // title-only change leaves 0x1. Since 0x1 & 0xd is 1, the title is read again; since 0x1 &
        // 0xe is 0, the subtitle is skipped.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                    // Registers even when the value is null, so slot 0 always follows the field of
                    // the current model. With no model the title text is set to null.
                    updateRegistration(0, viewModelTitle);


                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subtitle
                        viewModelSubtitle = viewModel.getSubtitle();
                    }
                    updateRegistration(1, viewModelSubtitle);


                    if (viewModelSubtitle != null) {
                        // read viewModel.subtitle.get()
                        viewModelSubtitleGet = viewModelSubtitle.get();
                    }
            }
        }
        // Click listeners change only on a full invalidation. They are attached on the first bind
        // and skipped on later property changes.
        if ((dirtyFlags & 0x8L) != 0) {

            this.closeButton.setOnClickListener(mCallback3);
            this.nextButton.setOnClickListener(mCallback4);
            this.mboundView1.setOnClickListener(mCallback5);
        }
        // Uses the same mask as the read above, so the text is written only when viewModelTitleGet
        // was freshly computed.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitleGet);
        }
    }

    @Override
    public final void onItemClick(int position, android.view.View view) {
        // The positions come from the listeners built in the constructor. Each of positions 1, 2
        // and 3 calls onBannerClick, and nothing happens when no model is set. Any other position
        // is ignored.
        switch(position) {
            case 1: {
                com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel viewModel = mViewModel;
                boolean viewModelCallback = false;

                viewModelCallback = (viewModel != null);
                if (viewModelCallback) {


                    viewModel.onBannerClick();
                }
                break;
            }
            case 2: {
                com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel viewModel = mViewModel;
                boolean viewModelCallback = false;

                viewModelCallback = (viewModel != null);
                if (viewModelCallback) {


                    viewModel.onBannerClick();
                }
                break;
            }
            case 3: {
                com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel viewModel = mViewModel;
                boolean viewModelCallback = false;

                viewModelCallback = (viewModel != null);
                if (viewModelCallback) {


                    viewModel.onBannerClick();
                }
                break;
            }
        }
    }
}
