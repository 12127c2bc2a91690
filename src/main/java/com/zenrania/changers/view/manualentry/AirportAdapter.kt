/*
 * Shows the airports that match a typed query in a RecyclerView and reports the tapped airport to
 * a weakly held listener. filter() lowercases and trims the query, then scans the full list on an
 * IO coroutine for matches in municipality, keywords, name or IATA code. It posts the result back
 * on the main dispatcher, where the result replaces filtered only if the query has not changed
 * since. Binding and item count read only filtered, so the list stays empty until a query of at
 * least two characters arrives.
 */
package com.zenrania.changers.view.manualentry

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.manualentry.Airport
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AirportAdapter(listener: AirportAdapter.OnAirportClickListener?, val airports: List<Airport>) : RecyclerView.Adapter<AirportAdapter.AirportViewHolder>() {

    class AirportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.item_airportSearch_icon)
        val line1 = itemView.findViewById<TextView>(R.id.item_airportSearch_line1)
        val line2 = itemView.findViewById<TextView>(R.id.item_airportSearch_line2)
    }

    /**
     * Held weakly so the adapter does not keep the listener alive; once the referent is collected,
     * taps are silently ignored.
     */
    val listenerRef = WeakReference(listener)

    /**
     * The normalized value from the latest filter() call; it can be written only here and is used
     * to discard stale background results.
     */
    var query = ""
        private set
    /**
     * Rows currently shown; filter() replaces it with a new list rather than editing it.
     */
    var filtered = emptyList<Airport>()

    override fun onBindViewHolder(holder: AirportViewHolder, position: Int) {
        // getOrNull leaves the holder unbound instead of throwing when the position is past the
        // end of filtered.
        filtered.getOrNull(position)?.let { place ->
            // title: name and IATA code
            val name = place.name ?: ""
            val iata = place.iataCode
            val titleText = StringBuilder()
            // The title is built from whichever parts are present, e.g. name "Central" with IATA
            // "ABC" gives "Central (ABC)", only "ABC" gives "ABC", and both blank gives an empty
            // title.
            if (name.isNotBlank() && !iata.isNullOrBlank()) {
                titleText.append(name).append(" (").append(iata).append(')')
            } else if (name.isNotBlank()) {
                titleText.append(name)
            } else if (!iata.isNullOrBlank()) {
                titleText.append(iata)
            }
            Sydalio.setText(holder.line1, titleText.toString())

            // subtitle: municipality followed by region, country or local code
            val optionalText = StringBuilder()
            var showComma = false
            if (!place.municipality.isNullOrBlank()) {
                optionalText.append(place.municipality)
                optionalText.append(", ")
                showComma = true
            }
            // Set only when a municipality was written but no region, country or local code
            // follows it. For example, "Springfield, " loses its last 2 characters to become
            // "Springfield", while region "US-IL" keeps "Springfield, US-IL".
            var trimComma = false
            if (!place.isoRegion.isNullOrBlank()) {
                optionalText.append(place.isoRegion)
            } else if (!place.isoCountry.isNullOrBlank()) {
                optionalText.append(place.isoCountry)
            } else if (!place.localCode.isNullOrBlank()) {
                optionalText.append(place.localCode)
            } else trimComma = showComma

            if (trimComma) optionalText.setLength(optionalText.length - 2)
            Sydalio.setText(holder.line2, optionalText.toString())

            // Reset on every bind because holders are recycled across positions; the lambda
            // captures this row's airport.
            holder.itemView.setOnClickListener {
                listenerRef.get()?.onAirportSelected(place)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AirportViewHolder = AirportViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_airport_search, parent, false))

    fun filter(value: String) {
        query = value.toLowerCase().trim()
        // isEmpty is captured before anything changes, so the short-query branch notifies only
        // when rows actually disappear.
        filtered.isEmpty()
                .also { isEmpty ->
                    if (query.isNotBlank() && query.length >= 2) {
                        // q snapshots this search's query. If "lo" finishes after "lon" was
                        // requested, q no longer equals query on the main thread and the older
                        // result is dropped.
                        val q = query
                        GlobalScope.launch(Dispatchers.IO) {
                            val keywords = mutableListOf<Airport>()
                            airports.forEach {
                                // Case-insensitive substring match on any of four fields; a null
                                // field never matches.
                                if (it.municipality?.toLowerCase()?.contains(q) == true ||
                                    it.keywords?.toLowerCase()?.contains(q) == true ||
                                    it.name?.toLowerCase()?.contains(q) == true ||
                                    it.iataCode?.toLowerCase()?.contains(q) == true) {
                                    keywords.add(it)
                                }
                            }

                            GlobalScope.launch(Dispatchers.Main) {
                                if (q == query) {
                                    // Assigned on the main thread, so binding and getItemCount
                                    // never see the list swapped during layout.
                                    filtered = keywords
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    } else {
                        filtered = emptyList()
                        if (!isEmpty) notifyDataSetChanged()
                    }
                }
    }

    override fun getItemCount() = filtered.size

    interface OnAirportClickListener {
        fun onAirportSelected(airport: Airport)
    }
}
