/*
 * Connects the home toolbar layout to its base binding: it locates the toolbar and its four child
 * views and accepts a home view model, but binds no view properties. invalidateAll and the
 * view-model change callback set dirty flags, and executeBindings simply clears them, so a rebind
 * never changes any view.
 */
package com.zenrania.changers.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.home.HomeViewModel;

public class HomeToolbarBindingImpl extends HomeToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Each child is found by id into slots 1 to 4 of the five-slot array from mapBindings, and
        // slot 0 is the root toolbar. The constructor passes them on as qrCodeButton (1),
        // titleText (2), logo (3) and offlineIcon (4).
        viewIdMap.put(R.id.toolbar_qrcode, 1);
        viewIdMap.put(R.id.toolbar_title, 2);
        viewIdMap.put(R.id.toolbar_logo, 3);
        viewIdMap.put(R.id.toolbar_offlineIcon, 4);
    }

    // bit flags of bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public HomeToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private HomeToolbarBindingImpl(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        // Declares one observed local field, id 0, which onFieldChange treats as the view model.
        super(bindingComponent, root, 1
                , (Toolbar) bindings[0]
                , (AppCompatImageView) bindings[3]
                , (StyleableImageButton) bindings[4]
                , (StyleableImageButton) bindings[1]
                , (StyleableTextView) bindings[2]
        );
        // Only the root's tag is cleared; setRootTag then records this binding on the root.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks a full refresh. Together with the starting value -1, this makes
            // hasPendingBindings report true until executeBindings runs.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 4 is accepted; any other id returns false, and a value that is not a
        // HomeViewModel throws ClassCastException.
        if (4 == variableId) {
            setViewModel((HomeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HomeViewModel ViewModel) {
        // Only stores the reference: it registers no observer, sets no dirty bit and requests no
        // rebind.
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((HomeViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(HomeViewModel ViewModel, int fieldId) {
        // Only fieldId 0 sets bit 0x1; any other property id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears all pending bits without touching any view, so hasPendingBindings returns false
        // after each pass.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
