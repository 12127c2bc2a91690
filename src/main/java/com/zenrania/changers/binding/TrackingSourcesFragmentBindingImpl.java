/*
 * Concrete binding for the tracking-sources screen. It copies view-model values into a title and
 * two included option rows, and it watches observable booleans on the model. onFieldChange handles
 * six slots: the model in slot 5 sets bit 0x20; the booleans registered in slots 0, 2 and 4 set
 * 0x1, 0x4 and 0x10; and the rows in slots 1 and 3 set 0x2 and 0x8. Bit 0x40 marks a full
 * invalidation. executeBindings takes the bits, re-reads only the values whose masks match,
 * re-registers the booleans it read, and pushes the results to both rows before running their
 * pending bindings.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class TrackingSourcesFragmentBindingImpl extends TrackingSourcesFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root, includes the same option-row layout twice, with the two bindings
        // stored in slots 2 and 3; slot 1 is the title. Because there is no ID map, no view here
        // is located by ID.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"layout_settings_option_with_image", "layout_settings_option_with_image"},
            new int[] {2, 3},
            new int[] {com.zenrania.changers.allianz.R.layout.layout_settings_option_with_image,
                com.zenrania.changers.allianz.R.layout.layout_settings_option_with_image});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView0;
    /**
     * Starts with every bit set. The constructor's invalidateAll call then replaces this value
     * with 0x40.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TrackingSourcesFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TrackingSourcesFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 matches the six local field slots dispatched in onFieldChange.
        super(bindingComponent, root, 6
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[1]
            , (com.zenrania.changers.binding.TrackingSourcesBinding) bindings[2]
            , (com.zenrania.changers.binding.TrackingSourcesBinding) bindings[3]
            );
        // Clears the tags used to locate these views during mapping, so they do not remain on the
        // live views.
        this.title.setTag(null);
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        // Registers both rows as contained bindings, so they rebind under this parent.
        setContainedBinding(this.firstOption);
        setContainedBinding(this.secondOption);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 falls inside every mask tested in executeBindings (0x75, 0x61, 0x60, 0x64
                // and 0x70), so the next pass re-reads and pushes every value. The rows are
                // invalidated separately.
                mDirtyFlags = 0x40L;
        }
        firstOption.invalidateAll();
        secondOption.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists if any bit is set here or in either row.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (firstOption.hasPendingBindings()) {
            return true;
        }
        if (secondOption.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the variable ID for viewModel and matches the notifyPropertyChanged call below. Any
        // other ID returns false.
        if (4 == variableId) {
            setViewModel((com.zenrania.changers.view.settings.TrackingSourcesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenrania.changers.view.settings.TrackingSourcesViewModel ViewModel) {
        // Moves the model listener in local field 5 onto the new model; passing null leaves no
        // model registered there.
        updateRegistration(5, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x20 is also in every read mask, so setting a new model refreshes every bound value.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Dispatches by slot number to a handler that sets that slot's bit. The slot numbers must
     * match the updateRegistration calls made in setViewModel and executeBindings.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHeaderEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeFirstOption((com.zenrania.changers.binding.TrackingSourcesBinding) object, fieldId);
            case 2 :
                return onChangeOptionTwoEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeSecondOption((com.zenrania.changers.binding.TrackingSourcesBinding) object, fieldId);
            case 4 :
                return onChangeOptionOneEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModel((com.zenrania.changers.view.settings.TrackingSourcesViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds whatever executeBindings registered there, which is the model's
     * partiallyEnabled observable. Its bit, 0x1, therefore selects the 0x61 block.
     */
    private boolean onChangeHeaderEnabled(androidx.databinding.ObservableBoolean HeaderEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFirstOption(com.zenrania.changers.binding.TrackingSourcesBinding FirstOption, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 is registered in executeBindings with the model's allEnabled observable. Its bit,
     * 0x4, selects the 0x64 block.
     */
    private boolean onChangeOptionTwoEnabled(androidx.databinding.ObservableBoolean OptionTwoEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondOption(com.zenrania.changers.binding.TrackingSourcesBinding SecondOption, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 is registered in executeBindings with the model's loading observable. Its bit, 0x10,
     * selects the 0x70 block.
     */
    private boolean onChangeOptionOneEnabled(androidx.databinding.ObservableBoolean OptionOneEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * A property change on the model itself sets 0x20, which refreshes every bound value just as a
     * new model would.
     */
    private boolean onChangeViewModel(com.zenrania.changers.view.settings.TrackingSourcesViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so changes that arrive during this pass are
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zenrania.changers.view.settings.TrackingSourcesViewModel viewModel = this.viewModel;
        // These defaults apply when the model or an observable is null: references stay null and
        // booleans stay false, and those values still flow to the rows.
        androidx.databinding.ObservableBoolean headerEnabled = null;
        java.lang.String viewModelGetFullyAutomaticTitle = null;
        com.zenrania.changers.view.settings.TrackingSourcesViewModel.TrackingOptionViewModel viewModelMotorizedOption = null;
        boolean viewModelPartiallyEnabledGet = false;
        androidx.databinding.ObservableBoolean secondOptionEnabled = null;
        androidx.databinding.ObservableBoolean optionOneEnabled = null;
        boolean viewModelAllEnabledGet = false;
        boolean viewModelLoadingGet = false;
        com.zenrania.changers.view.settings.TrackingSourcesViewModel.TrackingOptionViewModel viewModelSolvaRenAllOption = null;

        // 0x75 is the union of the four read masks below. A pass triggered only by bits 0x2 or 0x8
        // therefore skips all reads.
        if ((dirtyFlags & 0x75L) != 0) {


            // Example: a change on slot 0 leaves the flags at 0x1. 0x1 & 0x61 is nonzero, but 0x1
            // & 0x60, 0x64 and 0x70 are all 0. So only partiallyEnabled is re-read, and only the
            // second row's loading is updated.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.partiallyEnabled
                        secondOptionEnabled = viewModel.getPartiallyEnabled();
                    }
                    // Runs even when the model is null, so slot 0 always tracks the current
                    // observable, or none. Later changes to that observable return through
                    // onFieldChange.
                    updateRegistration(0, secondOptionEnabled);
                if (secondOptionEnabled != null) {
                    // read viewModel.partiallyEnabled.get()
                    viewModelPartiallyEnabledGet = secondOptionEnabled.get();
                }
            }
            // These three values are plain getter results, not observables, so they refresh only
            // on a new model (0x20) or an invalidation (0x40).
            if ((dirtyFlags & 0x60L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.motorizedOption
                        viewModelMotorizedOption = viewModel.getMotorizedOption();
                        // read viewModel.solvaRenAllOption
                        viewModelSolvaRenAllOption = viewModel.getSolvaRenAllOption();
                        // read viewModel.fullyAutomaticTitle
                        viewModelGetFullyAutomaticTitle = viewModel.getFullyAutomaticTitle();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.allEnabled
                        optionOneEnabled = viewModel.getAllEnabled();
                    }
                    // Re-registers slot 2 with the current allEnabled observable, or with none
                    // when the model is null.
                    updateRegistration(2, optionOneEnabled);
                if (optionOneEnabled != null) {
                    // read viewModel.allEnabled.get()
                    viewModelAllEnabledGet = optionOneEnabled.get();
                }
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loading
                        headerEnabled = viewModel.getLoading();
                    }
                    // Re-registers slot 4 with the current loading observable, or with none when
                    // the model is null.
                    updateRegistration(4, headerEnabled);
                if (headerEnabled != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingGet = headerEnabled.get();
                }
            }
        }
        // The title and both row models are pushed together, because all three come from the same
        // 0x60 read.
        if ((dirtyFlags & 0x60L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelGetFullyAutomaticTitle);
            this.firstOption.setViewModel(viewModelSolvaRenAllOption);
            this.secondOption.setViewModel(viewModelMotorizedOption);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // The first row's loading flag takes the value read from allEnabled.
            this.firstOption.setLoading(viewModelAllEnabledGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // Both rows receive one shared enabled value, read from loading.
            this.firstOption.setEnabled(viewModelLoadingGet);
            this.secondOption.setEnabled(viewModelLoadingGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // The second row's loading flag takes the value read from partiallyEnabled.
            this.secondOption.setLoading(viewModelPartiallyEnabledGet);
        }
        // Runs the rows' own pending bindings immediately, so the values just set on them reach
        // their views in this same pass.
        executeBindingsOn(firstOption);
        executeBindingsOn(secondOption);
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both rows get the same lifecycle owner as this binding.
        this.firstOption.setLifecycleOwner(lifecycleOwner);
        this.secondOption.setLifecycleOwner(lifecycleOwner);
    }
}
