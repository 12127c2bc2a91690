/*
 * Declares the data-binding base for the home toolbar. It keeps the toolbar root, logo, offline
 * icon, QR-code button and title text as final fields, plus a home view model that the
 * implementing class stores through the abstract setViewModel.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.home.HomeViewModel;

public abstract class HomeToolbarBinding extends ViewDataBinding {

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatImageView logo;

    @NonNull
    public final StyleableImageButton offlineIcon;

    @NonNull
    public final StyleableImageButton qrCodeButton;

    @NonNull
    public final StyleableTextView titleText;

    @Bindable
    protected HomeViewModel viewModel;

    /**
     * Hands the binding component, root and observed-field count to ViewDataBinding, then stores
     * the views already found by the subclass, which passes the root itself as toolbar.
     */
    protected HomeToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 Toolbar toolbar, AppCompatImageView logo, StyleableImageButton offlineIcon,
                                 StyleableImageButton qrCodeButton, StyleableTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.logo = logo;
        this.offlineIcon = offlineIcon;
        this.qrCodeButton = qrCodeButton;
        this.titleText = titleText;
    }

    /**
     * Each implementation decides what setting the model does; the annotation allows null.
     */
    public abstract void setViewModel(@Nullable HomeViewModel viewModel);

}
