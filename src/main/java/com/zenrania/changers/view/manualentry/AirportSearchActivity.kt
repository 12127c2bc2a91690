/*
 * Lets the user pick an airport from a bundled JSON asset and returns it to the caller as an
 * activity result. onCreate binds the views, styles the search field and toolbar, and wires a
 * debounced text watcher and a selection listener. It then parses the asset on an IO coroutine.
 * The adapter exists only after parsing, so text typed earlier goes to adapter?.filter and does
 * nothing. Tapping a row finishes with RESULT_OK and the Airport under the "airport" extra, while
 * the toolbar's home button finishes with RESULT_CANCELED and no data.
 */
package com.zenrania.changers.view.manualentry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.manualentry.Airport
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AirportSearchActivity : BaseAirportSearchActivity() {

    /**
     * Null until the asset is parsed; every use goes through a safe call.
     */
    private var adapter: AirportAdapter? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var searchField: EditText
    private lateinit var clear: ImageView
    /**
     * Assigned in setupListeners during onCreate and read later when loadAirports builds the
     * adapter; reading it before assignment would throw.
     */
    private lateinit var listener: AirportAdapter.OnAirportClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.placesearch_activity)

        // bind views
        bindViews()

        applySearchHint()
        tintSearchField()
        applyNavigationBarColor()
        setupToolbar()
        setupListeners()
        // Runs last so that listener is already assigned by the time the parsed list is handed to
        // the adapter.
        loadAirports()

    }

    private fun bindViews() {
        recyclerView = findViewById(R.id.activity_placeSearch_recyclerView)
        toolbar = findViewById(R.id.toolbar)
        searchField = findViewById(R.id.activity_placeSearch_autocomplete)
        clear = findViewById(R.id.activity_placeSearch_clear)
    }

    private fun setupToolbar() {
        // An empty title keeps the action bar from showing the activity label.
        toolbar.title = ""
        setToolbarColor(R.color.red_plane)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_back_white)
    }

    private fun applyNavigationBarColor() {
        window.apply {
            navigationBarColor = Color.BLACK
        }
    }

    private fun tintSearchField() {
        val searchFieldDrawable = searchField.background
        // A field without a background is left untinted; reassigning the drawable applies the
        // tinted one.
        if (searchFieldDrawable != null) {
            DrawableCompat.setTint(
                    searchFieldDrawable,
                    ContextCompat.getColor(this, android.R.color.white)
            )
            searchField.background = searchFieldDrawable
        }
    }

    private fun applySearchHint() {
        Sydalio.setHint(
                searchField,
                stringProvider.getString(R.string.flightChooseAirportDefault)
        )
    }

    private fun setupListeners() {
        searchField.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while the field holds text.
                if ((s?.length ?: 0) > 0) clear.visibility = View.VISIBLE
                else clear.visibility = View.GONE

                // debounce filtering while the user is typing
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    adapter?.filter(s.toString())
                }, 300)
            }
        })

        listener = object : AirportAdapter.OnAirportClickListener {
            override fun onAirportSelected(airport: Airport) {
                val intent = Intent()
                // The caller reads the chosen airport back under the "airport" key.
                intent.putExtra("airport", airport)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // Emptying the field triggers afterTextChanged, which hides this button and schedules
        // filter(""), clearing the list.
        clear.setOnClickListener { Sydalio.setText(searchField, "") }
    }

    private fun loadAirports() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The whole asset is read into memory and decoded as UTF-8 before parsing.
                val inputStream: InputStream = assets.open("airports_list.json")
                val size: Int = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                val json = String(buffer, charset("UTF-8"))

                // LOWER_CASE_WITH_UNDERSCORES maps JSON keys such as iata_code onto fields such as
                // iataCode.
                val gson = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()

                val objectType: Array<Airport> = gson.fromJson(json, Array<Airport>::class.java)

                val airports = objectType.toList()
                // Moves view and adapter setup onto the main thread and runs it only while the
                // activity is at least resumed.
                lifecycleScope.launchWhenResumed {
                    recyclerView.layoutManager = LinearLayoutManager(this@AirportSearchActivity, RecyclerView.VERTICAL, false)
                    adapter = AirportAdapter(listener, airports)
                    recyclerView.adapter = adapter


                }
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Callers start this intent for a result and read the "airport" extra when RESULT_OK comes
         * back.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AirportSearchActivity::class.java)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation counts as cancelling the search.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context so Sydalio's strings apply to this screen.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}
