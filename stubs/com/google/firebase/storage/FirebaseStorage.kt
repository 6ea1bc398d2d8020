// Stand-in for Firebase Storage (not served here): objects kept as files under the app's files dir, per bucket.
package com.google.firebase.storage

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(internal val bucket: String) {

    /** The bucket's root. */
    val reference: StorageReference
        get() = StorageReference(this, "")

    /** files/firebase-storage/<bucket>/ of the app that FirebaseApp was initialised with. */
    internal val rootDir: File
        get() = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage/$bucket")

    companion object {
        private val instances = HashMap<String, FirebaseStorage>()

        /** url is "gs://<bucket>". */
        @JvmStatic
        fun getInstance(url: String): FirebaseStorage {
            val bucket = Uri.parse(url).authority
                ?: throw IllegalArgumentException("The storage Uri could not be parsed: $url")
            return synchronized(instances) { instances.getOrPut(bucket) { FirebaseStorage(bucket) } }
        }

        /** Runs work now and completes the returned task with its outcome on the main looper. */
        internal fun <T> runTask(work: () -> T?): Task<T> {
            val source = TaskCompletionSource<T>()
            var result: T? = null
            var error: Exception? = null
            try {
                result = work()
            } catch (e: Exception) {
                error = e
            }
            Handler(Looper.getMainLooper()).post {
                if (error != null) source.setException(error!!) else source.setResult(result)
            }
            return source.task
        }
    }
}
