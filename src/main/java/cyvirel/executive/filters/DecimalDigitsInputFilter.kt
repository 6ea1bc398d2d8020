/*
 * Rejects any edit that would leave the field's whole text outside a fixed decimal pattern, by
 * building the text as it would read after the edit and matching that whole text.
 */
package cyvirel.executive.filters

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Lets through an edit only if the whole resulting text has at most digitsBeforeZero digits before
 * the decimal point and at most digitsAfterZero after it. A rejected edit leaves the text as it was.
 */
class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {

    /**
     * With 3 and 2, "123.45", ".5", "12." and "" all match, while "1234" and "1.234" do not.
     */
    private val pattern: Pattern =
        Pattern.compile("[0-9]{0,$digitsBeforeZero}(\\.[0-9]{0,$digitsAfterZero})?")

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The text after the edit is dest before dstart, then the typed source range, then dest
        // from dend on.
        val result = dest.subSequence(0, dstart).toString() +
                source.subSequence(start, end) +
                dest.subSequence(dend, dest.length)
        // null keeps the edit as typed; returning the replaced part of dest keeps the old text.
        return if (pattern.matcher(result).matches()) null else dest.subSequence(dstart, dend)
    }
}
