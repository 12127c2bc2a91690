// Stand-in for Google Places (com.google.android.libraries.places), which no registry serves at a
// version this build can use: the library's place picker. A search field and the places matching
// what is typed, as Google's places service answers them (POST https://places.googleapis.com/v1/
// places:autocomplete {"input": TEXT} -> {"places": [{id, name, address, lat, lng}]}; the system
// property `changers.server`, when set, stands in for the host: `<changers.server>/HOST/PATH`).
// Picking a row finishes with RESULT_OK and the Place, holding only the fields the intent asks for,
// under Autocomplete.EXTRA_PLACE; back finishes with RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    private static final String SERVICE = "https://places.googleapis.com/v1/places:autocomplete";

    /** The places the list shows, in its order. */
    private final List<JSONObject> mPlaces = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private EditText mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuery = new EditText(this);
        mQuery.setId(android.R.id.input);
        mQuery.setSingleLine();
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(mPlaces.get(position)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mQuery, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layout);
        mQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /** Asks the service for the places matching the query; the answer shows if the field still holds it. */
    private void search(String query) {
        new Thread(() -> {
            List<JSONObject> found = new ArrayList<>();
            try {
                JSONArray places = new JSONObject(post(new JSONObject().put("input", query).toString())).getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    found.add(places.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                // No answer: the list shows no places.
            }
            runOnUiThread(() -> {
                if (!query.equals(mQuery.getText().toString())) return;
                mPlaces.clear();
                mPlaces.addAll(found);
                mAdapter.clear();
                for (JSONObject place : found) {
                    mAdapter.add(place.optString("name") + "\n" + place.optString("address"));
                }
            });
        }).start();
    }

    private static String post(String body) throws IOException {
        String server = System.getProperty("changers.server");
        String url = server == null ? SERVICE : server.replaceAll("/+$", "") + "/" + SERVICE.substring("https://".length());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("The places service answered HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) read.write(buffer, 0, n);
                return read.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Finishes with the place, its fields limited to those Autocomplete.IntentBuilder's intent lists. */
    private void pick(JSONObject place) {
        List<String> fields = getIntent().getStringArrayListExtra("place_fields");
        Place picked = new Place(
                fields.contains(Place.Field.ID.name()) ? place.optString("id") : null,
                fields.contains(Place.Field.NAME.name()) ? place.optString("name") : null,
                fields.contains(Place.Field.LAT_LNG.name()) ? new LatLng(place.optDouble("lat"), place.optDouble("lng")) : null,
                fields.contains(Place.Field.ADDRESS.name()) ? place.optString("address") : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, picked));
        finish();
    }
}
