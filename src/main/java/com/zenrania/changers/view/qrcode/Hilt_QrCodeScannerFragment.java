/*
 * Ties QrCodeScannerFragment to its DI component through QrCodeScannerFragmentInjector. On first
 * attach, ensureInjected wraps the host context and injects the fragment. The wrapper is then
 * returned by getContext and used for inflation. A null componentContext means the fragment has
 * not attached yet; once it is set, later attaches skip the wrapping and injection.
 */
package com.zenrania.changers.view.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Hilt base of QrCodeScannerFragment: injects it once, on first attach, through QrCodeScannerFragmentInjector.
 */
public abstract class Hilt_QrCodeScannerFragment extends BaseChallengeFragment {

  public Hilt_QrCodeScannerFragment() { super(); }

  private ContextWrapper componentContext;
  private boolean injected;

  private void ensureInjected() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // Before any attach this returns null, since only ensureInjected sets the field.
    return componentContext;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The inflater's context is wrapped with this fragment, so views it inflates can look up the
    // fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  protected void inject() {
    // Set before injecting, so that a second call to inject, from either attach override, leaves
    // the fields alone.
    if (!injected) {
      injected = true;
      ((QrCodeScannerFragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((QrCodeScannerFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Re-attaching to a different activity breaks this check and throws IllegalStateException; a
    // first attach passes because the field is still null.
    dagger.hilt.internal.Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
