// Stand-in for Google Places (not served here): the picked place, with the address the picker was given.
package com.google.android.libraries.places.api.model

class Place(val address: String?) {
    /**
     * Only three of the library's many fields.
     */
    enum class Field { ID, NAME, ADDRESS }
}
