package com.zenrania.commonclient.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.c.d.f_2;

import e.c.b.c_2;
import e.c.b.d_2;
import e.c.b.e_2;

/**
 * Bottom sheet that injects its members from a generated component once it is attached.
 */
public abstract class ViewBase extends BottomSheetDialogFragment implements c_2 {
    /**
     * Stays null until the first attach, and getContext returns null until then.
     */
    private ContextWrapper componentContext;
    /**
     * Volatile so the double-checked locking in getComponentManager sees a fully built manager.
     */
    private volatile f_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    @Override
    public final Object w1() {
        return getComponentManager().w1();
    }

    protected f_2 createComponentManager() {
        return new f_2(this);
    }

    public final f_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Checked again under the lock so two threads never both create a manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public Context getContext() {
        // Returns the wrapped component context instead of the superclass context. It is null
        // before attach.
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.c.c.a_2.b(this);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
    }

    @MainThread
    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // Fails when the fragment is attached again to an activity other than the one its stored
        // context wraps.
        d_2.c(
                wrapper == null || f_2.d(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureComponentContext();
    }

    /**
     * Only the first attach wraps the context and injects. Later attaches keep that first context.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = f_2.b(super.getContext(), this);
            injectIfNeeded();
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views are inflated from a context wrapped for this fragment rather than the plain host
        // context.
        return LayoutInflater.from(f_2.c(inflater, this));
    }

    protected void injectIfNeeded() {
        if (!injected) {
            // Set before injecting, so a re-entrant call does nothing.
            injected = true;
            ((TranslatedViewInjector) w1()).injectInto((TranslatedView) e_2.a(this));
        }
    }
}
