/*
 * Returns the app-wide Glide instance, taken from the application context on each access.
 */
package cyvirel.executive.utils

import com.bumptech.glide.Glide

import cyvirel.executive.App

class ImageManager {
    companion object {
        val imageManagerInstance: Glide
            get() {
                return Glide.get(App.applicationContext())
            }

        fun setImage(){

        }
    }
}
