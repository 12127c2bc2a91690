/*
 * Declares the data-binding base for the world-run prompt screen. It exposes the button, message,
 * title and logo views as final fields and holds the prompt view model that the bound texts and
 * the button click read from.
 */
package com.zenrania.changers.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.view.allianzworldrun.AllianzWorldRunPromptViewModel;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public abstract class AllianzWorldRunPromptBinding extends ViewDataBinding {

    @NonNull
    public final StyleableButton button;

    @NonNull
    public final StyleableTextView message;

    @NonNull
    public final StyleableTextView title;

    @NonNull
    public final ImageView logo;

    /**
     * Written by setViewModel in the implementing class and read there when bindings run and when
     * the button is clicked; it may be null.
     */
    @Bindable
    protected AllianzWorldRunPromptViewModel viewModel;

    /**
     * Passes the binding component, the root and the count of observed local fields to
     * ViewDataBinding; the views arrive already looked up by the subclass.
     */
    protected AllianzWorldRunPromptBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                           StyleableButton button, StyleableTextView message, StyleableTextView title, ImageView logo) {
        super(_bindingComponent, _root, _localFieldCount);

        this.button = button;
        this.message = message;
        this.title = title;
        this.logo = logo;
    }
}
