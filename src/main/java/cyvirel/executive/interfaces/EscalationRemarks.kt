/*
 * Callback to show remarks for a list position, with a flag for whether the title changes.
 */
package cyvirel.executive.interfaces

interface EscalationRemarks {
    fun showRemarks(position: Int, remarks: String?, isTitleChange: Boolean)
}
