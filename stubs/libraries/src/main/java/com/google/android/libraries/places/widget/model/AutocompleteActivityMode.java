// Stand-in for Google Places (com.google.android.libraries.places), which no registry serves at a
// version this build can use.
package com.google.android.libraries.places.widget.model;

/** Whether the place picker covers the whole screen or overlays it. */
public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
