/*
 * Looks up the six widgets of the login_fragment layout once and holds them in final fields, so
 * callers reach them without repeated findViewById calls. inflate creates the view tree and hands
 * it to bind, which can also be called on a tree inflated elsewhere. If any required view is
 * absent, bind throws instead of returning a partly filled object.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableEditText;
import com.zenrania.changers.view.customviews.StyleableTextInputLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class LoginFragmentBinding implements ViewBinding {
    /**
     * Private, unlike the other fields; callers reach it through getRoot, which returns it typed
     * as LinearLayoutCompat.
     */
    @NonNull
    private final LinearLayoutCompat rootView;
    @NonNull
    public final StyleableButton loginButton;
    @NonNull
    public final StyleableEditText loginEmailEditText;
    @NonNull
    public final StyleableTextInputLayout loginEmailLayout;
    @NonNull
    public final StyleableTextView loginForgotPassword;
    @NonNull
    public final StyleableEditText loginPasswordEditText;
    @NonNull
    public final StyleableTextInputLayout loginPasswordLayout;

    /**
     * Reached only from bind, after every view has been checked to be non-null.
     */
    private LoginFragmentBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull StyleableButton loginButton, @NonNull StyleableEditText loginEmailEditText,
            @NonNull StyleableTextInputLayout loginEmailLayout,
            @NonNull StyleableTextView loginForgotPassword,
            @NonNull StyleableEditText loginPasswordEditText,
            @NonNull StyleableTextInputLayout loginPasswordLayout) {
        this.rootView = rootView;
        this.loginButton = loginButton;
        this.loginEmailEditText = loginEmailEditText;
        this.loginEmailLayout = loginEmailLayout;
        this.loginForgotPassword = loginForgotPassword;
        this.loginPasswordEditText = loginPasswordEditText;
        this.loginPasswordLayout = loginPasswordLayout;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is called on it.
     */
    @NonNull
    public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false makes the call return the new root rather than parent, which is
        // what bind needs; parent still supplies the layout parameters, and attaching is done by
        // hand afterwards.
        View root = inflater.inflate(R.layout.login_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks run in a fixed order, so the first missing view in that order is the one reported.
     * For example, with both login_email_edit_text and login_password_layout absent, the message
     * names login_email_edit_text.
     */
    @NonNull
    public static LoginFragmentBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // id is set before each lookup so that after a break it still names the view that
            // failed.
            id = R.id.login_button;
            StyleableButton loginButton = rootView.findViewById(id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.login_email_edit_text;
            StyleableEditText loginEmailEditText = rootView.findViewById(id);
            if (loginEmailEditText == null) {
                break missingId;
            }

            id = R.id.login_email_layout;
            StyleableTextInputLayout loginEmailLayout = rootView.findViewById(id);
            if (loginEmailLayout == null) {
                break missingId;
            }

            id = R.id.login_forgot_password;
            StyleableTextView loginForgotPassword = rootView.findViewById(id);
            if (loginForgotPassword == null) {
                break missingId;
            }

            id = R.id.login_password_edit_text;
            StyleableEditText loginPasswordEditText = rootView.findViewById(id);
            if (loginPasswordEditText == null) {
                break missingId;
            }

            id = R.id.login_password_layout;
            StyleableTextInputLayout loginPasswordLayout = rootView.findViewById(id);
            if (loginPasswordLayout == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a LinearLayoutCompat, even
            // when all six views were found.
            return new LoginFragmentBinding((LinearLayoutCompat) rootView, loginButton,
                    loginEmailEditText, loginEmailLayout, loginForgotPassword, loginPasswordEditText,
                    loginPasswordLayout);
        }
        // getResourceName gives the full package:type/entry name, which becomes part of the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
