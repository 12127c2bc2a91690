/*
 * Binds the duration picker dialog to a DurationPickerViewModel in both directions. On each
 * rebind, executeBindings copies the model's labels, texts and selected hours and minutes into the
 * views. When the user turns a picker, the inverse listeners write the new value back through
 * setHours or setMinutes. The button in slot 7 displays getButtonAction, and its click reaches
 * onItemClick, which calls the model's notifyAllChanged. mDirtyFlags has two bits: 0x1 for a model
 * change and 0x2 for a full invalidation, which also attaches the picker and button listeners.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrania.changers.allianz.R;

public class DurationPickerDialogBindingImpl extends DurationPickerDialogBinding implements com.zenrania.changers.ui.listener.PositionClickListener.ItemClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // spinnersLayout has an id but no binding expression, so mapBindings finds it by id and
        // puts it in slot 8 of the 9-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spinnersLayout, 8);
    }
    // views
    @NonNull
    private final com.zenrania.changers.view.customviews.StyleableConstraintLayout mboundView0;
    @NonNull
    private final com.zenrania.changers.view.customviews.StyleableTextView mboundView4;
    @NonNull
    private final com.zenrania.changers.view.customviews.StyleableTextView mboundView6;
    @NonNull
    private final com.zenrania.changers.view.customviews.StyleableButton mboundView7;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener hoursPickerandroidValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the hours picker reports a new value. With no model set, the value is dropped
        // and nothing is written back.
        @Override
        public void onChange() {
            // Inverse of viewModel.hoursValue
            //         is viewModel.setHours((int) callbackArg_0)
            int callbackArg_0 = hoursPicker.getValue();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.zenrania.changers.view.shared.DurationPickerViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setHours(((int) callbackArg_0));
            }
        }
    };
    private androidx.databinding.InverseBindingListener minutesPickerandroidValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Does the same for minutes: the minutes picker's current value goes to setMinutes, again
        // only when a model is set.
        @Override
        public void onChange() {
            // Inverse of viewModel.minutesValue
            //         is viewModel.setMinutes((int) callbackArg_0)
            int callbackArg_0 = minutesPicker.getValue();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.zenrania.changers.view.shared.DurationPickerViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.setMinutes(((int) callbackArg_0));
            }
        }
    };
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public DurationPickerDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DurationPickerDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is a single local field, the view model, which is registered in slot 0.
        super(bindingComponent, root, 1
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[2]
            , (com.zenrania.changers.view.customviews.StyleableTextView) bindings[1]
            , (com.zenrania.changers.view.customviews.StyleableNumberPicker) bindings[3]
            , (com.zenrania.changers.view.customviews.StyleableNumberPicker) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            );
        this.hoursTitle.setTag(null);
        this.minutesTitle.setTag(null);
        this.hoursPicker.setTag(null);
        this.mboundView0 = (com.zenrania.changers.view.customviews.StyleableConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (com.zenrania.changers.view.customviews.StyleableTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (com.zenrania.changers.view.customviews.StyleableTextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.zenrania.changers.view.customviews.StyleableButton) bindings[7];
        this.mboundView7.setTag(null);
        this.minutesPicker.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.zenrania.changers.ui.listener.PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with 0x2. The 0x3 mask also covers 0x2, so model values
                // are read again along with the listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 is the only id accepted. Others return false.
        if (4 == variableId) {
            setViewModel((com.zenrania.changers.view.shared.DurationPickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenrania.changers.view.shared.DurationPickerViewModel ViewModel) {
        // Slot 0 routes the model's change notifications to onChangeViewModel. Null releases the
        // earlier registration.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zenrania.changers.view.shared.DurationPickerViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.zenrania.changers.view.shared.DurationPickerViewModel ViewModel, int fieldId) {
        // Only field id 0 marks the model dirty. It sets the same 0x1 bit as setViewModel, so any
        // such notification refreshes all seven view values together.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing in one locked step means a change that arrives mid-bind
            // schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelHoursText = null;
        java.lang.String viewModelMinutesText = null;
        int viewModelHoursValue = 0;
        java.lang.String viewModelMinutesTitleText = null;
        java.lang.String viewModelHoursTitleText = null;
        java.lang.String viewModelConfirmText = null;
        int viewModelMinutesValue = 0;
        com.zenrania.changers.view.shared.DurationPickerViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no model the defaults stand: null for the five texts and 0 for both picker
                // values.
                if (viewModel != null) {
                    // read viewModel.hoursText
                    viewModelHoursText = viewModel.getTitle();
                    // read viewModel.minutesText
                    viewModelMinutesText = viewModel.getMessage();
                    // read viewModel.hoursValue
                    viewModelHoursValue = viewModel.getSelectedHours();
                    // read viewModel.minutesTitle
                    viewModelMinutesTitleText = viewModel.getMinutesLabel();
                    // read viewModel.hoursTitle
                    viewModelHoursTitleText = viewModel.getHoursLabel();
                    // read viewModel.confirmText
                    viewModelConfirmText = viewModel.getButtonAction();
                    // read viewModel.minutesValue
                    viewModelMinutesValue = viewModel.getSelectedMinutes();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The inverse listeners are attached only on a full invalidation. The plain
            // value-change listener argument is left null.
            androidx.databinding.adapters.NumberPickerBindingAdapter.setListeners(this.hoursPicker, null, hoursPickerandroidValueAttrChanged);
            this.mboundView7.setOnClickListener(mCallback2);
            androidx.databinding.adapters.NumberPickerBindingAdapter.setListeners(this.minutesPicker, null, minutesPickerandroidValueAttrChanged);
        }
        // All seven values are written whenever 0x1 or 0x2 is set. Example: a model change gives
        // dirtyFlags 0x1, and 0x1 & 0x3 is 1, so every view is refreshed while the 0x2 listener
        // block above is skipped.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hoursTitle, viewModelHoursTitleText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.minutesTitle, viewModelMinutesTitleText);
            androidx.databinding.adapters.NumberPickerBindingAdapter.setValue(this.hoursPicker, viewModelHoursValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelHoursText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelMinutesText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelConfirmText);
            androidx.databinding.adapters.NumberPickerBindingAdapter.setValue(this.minutesPicker, viewModelMinutesValue);
        }
    }

    @Override
    public final void onItemClick(int position, android.view.View view) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.zenrania.changers.view.shared.DurationPickerViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // The click has effect only when a model is set; with no model it is ignored.
        if (viewModelJavaLangObjectNull) {


            viewModel.notifyAllChanged();
        }
    }
}
