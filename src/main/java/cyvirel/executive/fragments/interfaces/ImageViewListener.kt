/*
 * Callback that gets a position and an integer named oldPhotoAdapter, used to show an image.
 */
package cyvirel.executive.fragments.interfaces

interface ImageViewListener {

    fun ImageShow(position : Int , oldPhotoAdapter:Int)
}
