/*
 * Keeps the prompt screen's title, message and button text in step with three observable string
 * fields of a view model, and forwards button clicks to that model. Changes arrive through
 * onFieldChange, which sets bits in mDirtyFlags. requestRebind then leads to executeBindings,
 * which clears the flags and refreshes only the views whose bits are set. Until setViewModel, or
 * setVariable with id 4, supplies a model, every text is bound to null. After construction, the
 * flags are read and written only inside synchronized (this).
 */
package com.zenrania.changers.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.ui.listener.PositionClickListener;
import com.zenrania.changers.view.allianzworldrun.AllianzWorldRunPromptViewModel;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public class AllianzWorldRunPromptBindingImpl extends AllianzWorldRunPromptBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Only the logo is found through this id map, into slot 4 of the five-slot array from
        // mapBindings. Slot 0 is the root ScrollView, and the constructor takes the title from
        // slot 1, the button from slot 2 and the message from slot 3.
        viewIdMap.put(R.id.logo, 4);
    }

    // bit flags of bindings that still have to be executed
    private long mDirtyFlags = -1L;

    // views
    @NonNull
    private final ScrollView mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1;

    public AllianzWorldRunPromptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private AllianzWorldRunPromptBindingImpl(DataBindingComponent bindingComponent, View root,
                                             Object[] bindings) {
        // Declares four observed local fields, ids 0 to 3. These are the subtitle, heading and
        // button-label fields registered in executeBindings, and the view model registered in
        // setViewModel.
        super(bindingComponent, root, 4
                , (StyleableButton) bindings[2]
                , (StyleableTextView) bindings[3]
                , (StyleableTextView) bindings[1]
                , (ImageView) bindings[4]
        );
        // Clears the tags on the mapped views and on the root ScrollView; setRootTag then records
        // this binding on the root.
        this.button.setTag(null);
        this.message.setTag(null);
        this.title.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The click listener is built once, with this binding as its callback and the id 1. The
        // button only receives it when bit 0x10 is set in executeBindings.
        mCallback1 = new PositionClickListener(this, 1);
        // Starts with a full refresh, so the first executeBindings pass sets all three texts and
        // the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x10 alone is enough for a full refresh, because every mask tested in
            // executeBindings (0x19, 0x1a, 0x1c and 0x10) contains it. It overwrites the flags
            // rather than ORing them, but whatever bits it drops are covered by it.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This stays true until executeBindings clears the flags; the starting value -1 makes
            // a new binding report pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 4, the view model, is accepted; any other id returns false. A value of
        // the wrong type throws ClassCastException from the cast.
        if (4 == variableId) {
            setViewModel((AllianzWorldRunPromptViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable AllianzWorldRunPromptViewModel ViewModel) {
        // Registers the new model as observed local field 3, so its change notifications reach
        // onChangeViewModel. Bit 0x8 then makes all three text sections re-read the model's
        // fields.
        updateRegistration(3, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        // Announces variable 4 to listeners of this binding, then schedules a rebind.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids follow the updateRegistration calls: 0 is the subtitle field, 1 the heading
        // field, 2 the button-label field and 3 the view model. What matters is the bit each
        // handler sets, not its name. Id 1 (heading) sets 0x2, which the title section tests, and
        // id 2 (button label) sets 0x4, which the button section tests.
        switch (localFieldId) {
            case 0:
                return onChangeMessage((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeButtonText((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeTitle((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeViewModel((AllianzWorldRunPromptViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeMessage(ObservableField<String> Subtitle, int fieldId) {
        // Only fieldId 0 marks the field dirty; a notification for any other property id returns
        // false and leaves the flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeButtonText(ObservableField<String> ButtonLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTitle(ObservableField<String> Heading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModel(AllianzWorldRunPromptViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the lock. A change that arrives while the
            // views are being updated therefore sets a new bit and triggers a later pass instead
            // of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<String> viewModelSubtitle = null;
        String buttonLabelGet = null;
        ObservableField<String> viewModelHeading = null;
        ObservableField<String> viewModelButtonLabel = null;
        String viewModelSubtitleGet = null;
        String viewModelHeadingGet = null;
        AllianzWorldRunPromptViewModel viewModel = this.viewModel;

        // Each section combines its own field bit with the view-model bit 0x8 and the full-refresh
        // bit 0x10. Example: the heading field changes, so onFieldChange(1, ..., 0) sets 0x2. Here
        // 0x2 & 0x19 is 0, 0x2 & 0x1a is 0x2 and 0x2 & 0x1c is 0, so only the heading is re-read
        // and only the title text is set.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                if (viewModel != null) {
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                }
                // Registering on each pass moves the subscription to whatever field the current
                // model returns. With no model, null is passed, get() is skipped and the text
                // stays null.
                updateRegistration(0, viewModelSubtitle);
                if (viewModelSubtitle != null) {
                    // read viewModel.subtitle.get()
                    viewModelSubtitleGet = viewModelSubtitle.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.heading
                    viewModelHeading = viewModel.getHeading();
                }
                updateRegistration(1, viewModelHeading);
                if (viewModelHeading != null) {
                    // read viewModel.heading.get()
                    viewModelHeadingGet = viewModelHeading.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                if (viewModel != null) {
                    // read viewModel.buttonLabel
                    viewModelButtonLabel = viewModel.getButtonLabel();
                }
                updateRegistration(2, viewModelButtonLabel);
                if (viewModelButtonLabel != null) {
                    // read viewModel.buttonLabel.get()
                    buttonLabelGet = viewModelButtonLabel.get();
                }
            }
        }
        // Bit 0x10 is set only by invalidateAll and by the starting value -1, so the click
        // listener is attached on full refreshes and not on text changes.
        if ((dirtyFlags & 0x10L) != 0) {

            this.button.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            TextViewBindingAdapter.setText(this.title, viewModelHeadingGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.message, viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.button, buttonLabelGet);
        }
    }

    /**
     * Ignores the position and the view it is given. It calls onStart only when a view model is
     * set, so clicks before setViewModel do nothing.
     */
    @Override
    public final void onItemClick(int position, View callbackArg_0) {
        AllianzWorldRunPromptViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onStart();
        }
    }

}
