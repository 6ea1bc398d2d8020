// Stand-in for Google Places (not served here): how the autocomplete picker is shown.
package com.google.android.libraries.places.widget.model

/**
 * Lacks the library's OVERLAY mode.
 */
enum class AutocompleteActivityMode { FULLSCREEN }
