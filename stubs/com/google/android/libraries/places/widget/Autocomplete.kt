// Stand-in for Google Places Autocomplete (not served here): an intent to a plain address picker and the Place it returns.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    internal const val EXTRA_FIELDS = "places/fields"
    internal const val EXTRA_ADDRESS = "places/address"

    /** The picker has a single full-screen form, so mode selects nothing more. */
    class IntentBuilder(mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        fun build(context: Context): Intent = Intent(context, AutocompleteActivity::class.java)
            .putExtra(EXTRA_FIELDS, fields.map { it.name }.toTypedArray())
    }

    @JvmStatic
    fun getPlaceFromIntent(intent: Intent): Place = Place(intent.getStringExtra(EXTRA_ADDRESS))
}
