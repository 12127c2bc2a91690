/*
 * Holds typed references to the views of the journey list screen. These are a CoordinatorLayout
 * root, an empty-state layout with its title and text, an error text, a swipe-menu list and an
 * included loading layout. inflate creates the layout and passes its root to bind, which looks up
 * six children by id in order. bind either returns a binding holding all of them or throws an
 * exception naming the first id it could not find. The loading view is wrapped in its own
 * FrameLayoutBinding, so its children are reached through loadingBinding.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableLinearLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.tubb.smrv.SwipeMenuRecyclerView;

public final class FragmentUndefinedJourneyListBinding implements ViewBinding {

    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final StyleableLinearLayout emptyLayout;

    @NonNull
    public final StyleableTextView emptyText;

    @NonNull
    public final StyleableTextView emptyTitle;

    @NonNull
    public final StyleableTextView errorText;

    @NonNull
    public final SwipeMenuRecyclerView journeyList;

    /**
     * Binding for the included loading layout, built from the view found under
     * fragment_undefinedJourneyList_loading.
     */
    @NonNull
    public final FrameLayoutBinding loadingBinding;

    private FragmentUndefinedJourneyListBinding(@NonNull CoordinatorLayout rootView,
            @NonNull StyleableLinearLayout emptyLayout, @NonNull StyleableTextView emptyText,
            @NonNull StyleableTextView emptyTitle, @NonNull StyleableTextView errorText,
            @NonNull SwipeMenuRecyclerView journeyList,
            @NonNull FrameLayoutBinding loadingBinding) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.emptyTitle = emptyTitle;
        this.errorText = errorText;
        this.journeyList = journeyList;
        this.loadingBinding = loadingBinding;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUndefinedJourneyListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout parameters; attaching happens below. When
        // attachToParent is true the parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_undefinedjourney_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUndefinedJourneyListBinding bind(@NonNull View rootView) {
        // Tracks the last looked-up id so a missing view can be reported by name.
        int id;
        // id is updated before each lookup, so a break leaves it on the view that was missing.
        // Example: if the list is present but the loading view is not, id is
        // R.id.fragment_undefinedJourneyList_loading when the block is left, and that name ends up
        // in the exception.
        missingId: {
            id = R.id.fragment_undefinedJourneyList_empty;
            StyleableLinearLayout emptyLayout = rootView.findViewById(R.id.fragment_undefinedJourneyList_empty);
            if (emptyLayout == null) {
                break missingId;
            }
            id = R.id.fragment_undefinedJourneyList_emptyViewText;
            StyleableTextView emptyText = rootView.findViewById(R.id.fragment_undefinedJourneyList_emptyViewText);
            if (emptyText == null) {
                break missingId;
            }
            id = R.id.fragment_undefinedJourneyList_emptyViewTitle;
            StyleableTextView emptyTitle = rootView.findViewById(R.id.fragment_undefinedJourneyList_emptyViewTitle);
            if (emptyTitle == null) {
                break missingId;
            }
            id = R.id.fragment_undefinedJourneyList_error;
            StyleableTextView errorText = rootView.findViewById(R.id.fragment_undefinedJourneyList_error);
            if (errorText == null) {
                break missingId;
            }
            id = R.id.fragment_undefinedJourneyList_list;
            SwipeMenuRecyclerView journeyList = rootView.findViewById(R.id.fragment_undefinedJourneyList_list);
            if (journeyList == null) {
                break missingId;
            }
            id = R.id.fragment_undefinedJourneyList_loading;
            // Looked up as a plain View, because only the binding created for it next needs its
            // concrete type.
            View loading = rootView.findViewById(R.id.fragment_undefinedJourneyList_loading);
            if (loading == null) {
                break missingId;
            }
            // An exception thrown by FrameLayoutBinding.bind propagates out of this method
            // unchanged; only a null result from findViewById reaches the error path below.
            FrameLayoutBinding loadingBinding = FrameLayoutBinding.bind(loading);

            // The root must be a CoordinatorLayout, or this cast throws ClassCastException after
            // all lookups have succeeded.
            return new FragmentUndefinedJourneyListBinding((CoordinatorLayout) rootView, emptyLayout,
                    emptyText, emptyTitle, errorText, journeyList, loadingBinding);
        }
        // getResourceName gives the full resource name of the missing id for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
