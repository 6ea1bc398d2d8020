// Stand-in for Firebase Storage (not served here): a transfer task whose outcome and progress reach listeners on the main looper.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * The transfer runs when the task is made; its progress (the bytes moved) and then its result are
 * posted to the main looper, so listeners added right after creation all hear them.
 */
open class StorageTask<ResultT> internal constructor(transfer: () -> Long, snapshotOf: (Long) -> ResultT) {

    private val task: Task<ResultT>
    private val progressListeners = ArrayList<OnProgressListener<in ResultT>>()

    init {
        val source = TaskCompletionSource<ResultT>()
        task = source.task
        var bytes = 0L
        var error: Exception? = null
        try {
            bytes = transfer()
        } catch (e: Exception) {
            error = e
        }
        Handler(Looper.getMainLooper()).post {
            val failure = error
            if (failure != null) {
                source.setException(failure)
            } else {
                val snapshot = snapshotOf(bytes)
                progressListeners.toList().forEach { it.onProgress(snapshot) }
                source.setResult(snapshot)
            }
        }
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in ResultT>): StorageTask<ResultT> {
        task.addOnSuccessListener(listener)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): StorageTask<ResultT> {
        task.addOnFailureListener(listener)
        return this
    }

    fun addOnProgressListener(listener: OnProgressListener<in ResultT>): StorageTask<ResultT> {
        progressListeners.add(listener)
        return this
    }
}

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}

class UploadTask internal constructor(upload: () -> Long) :
    StorageTask<UploadTask.TaskSnapshot>(upload, { TaskSnapshot(it) }) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}

class FileDownloadTask internal constructor(download: () -> Long) :
    StorageTask<FileDownloadTask.TaskSnapshot>(download, { TaskSnapshot(it) }) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
