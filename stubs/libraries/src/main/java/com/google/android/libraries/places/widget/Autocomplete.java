// Stand-in for Google Places (com.google.android.libraries.places), which no registry serves at a
// version this build can use. The intent starts the library's picker screen (AutocompleteActivity),
// whose result carries the picked place under EXTRA_PLACE.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    /** The result extra that holds the picked place. */
    public static final String EXTRA_PLACE = "place";

    private Autocomplete() {
    }

    /** The place the picker's result holds. */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /** Builds the intent that starts the place picker. */
    public static final class IntentBuilder {
        private final AutocompleteActivityMode mMode;
        private final List<Place.Field> mFields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            mMode = mode;
            mFields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> fields = new ArrayList<>();
            for (Place.Field f : mFields) {
                fields.add(f.name());
            }
            return new Intent()
                    .setClassName(context, "com.google.android.libraries.places.widget.AutocompleteActivity")
                    .putExtra("mode", mMode.name())
                    .putStringArrayListExtra("place_fields", fields);
        }
    }
}
