// Stand-in for Google Places Autocomplete (not served here): a picker with an address field and an OK button.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.libraries.places.api.model.Place

/** OK returns RESULT_OK with the typed address (when ADDRESS was asked for); back cancels. */
class AutocompleteActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val address = EditText(this).apply { setSingleLine() }
        val ok = Button(this).apply { setText(android.R.string.ok) }
        // The typed text is returned as is, with none of the search predictions or place lookup
        // the library offers.
        ok.setOnClickListener {
            val result = Intent()
            if (Place.Field.ADDRESS.name in intent.getStringArrayExtra(Autocomplete.EXTRA_FIELDS).orEmpty()) {
                result.putExtra(Autocomplete.EXTRA_ADDRESS, address.text.toString())
            }
            setResult(RESULT_OK, result)
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(address)
            addView(ok)
        })
    }
}
