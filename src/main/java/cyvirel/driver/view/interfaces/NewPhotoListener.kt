/*
 * Declares the single callback a photo adapter uses to hand a delete tap back to its screen.
 */
package cyvirel.driver.view.interfaces

/**
 * Told by the photo adapters (CarPhotoAdapter) when a photo's delete icon is tapped: the row
 * position and which of the screen's photo lists (oldPhotoAdapter) it belongs to.
 */
interface NewPhotoListener {
    fun deleteNewPhoto(position: Int, select: Int)
}
