package com.zenrania.changers.view.customactivities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.zenrania.changers.view.challenge.BaseChallengeFragment;

public abstract class CustomActivityListFragmentBase extends BaseChallengeFragment {
  private ContextWrapper contextWrapper;

  /**
   * This flag is separate from contextWrapper, so calling inject() twice still injects the members
   * only once.
   */
  private boolean injected = false;

  // Wraps the host context once and then injects the fragment's members.
  private void ensureInjected() {
    if (this.contextWrapper == null) {
      this.contextWrapper = dagger.hilt.android.c.d.f_2.b(super.getContext(), this);
      inject();
    }
  }

  @Override
  public Context getContext() {
    // This returns null before the first attach, and the field is never cleared here.
    return contextWrapper;
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Whichever onAttach overload reaches ensureInjected first does the work; the other finds the
    // wrapper already set.
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(dagger.hilt.android.c.d.f_2.c(inflater, this));
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((CustomActivityDetailInjector) ((e.c.b.c_2) e.c.b.e_2.a(this)).w1()).injectDetailFragment((CustomActivityListFragment) e.c.b.e_2.a(this));
    }
  }

  @MainThread
  @CallSuper
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // A second attach is accepted only for the same activity, because the first wrapper is kept
    // and injection is not repeated.
    e.c.b.d_2.c(contextWrapper == null || dagger.hilt.android.c.d.f_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
