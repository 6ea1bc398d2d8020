// Stand-in for Firebase Storage (not served here): a path in a bucket, backed by a local file.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(
    private val storage: FirebaseStorage,
    private val fullPath: String
) {

    /** The object's path in its bucket, starting with "/". */
    val path: String
        get() = "/$fullPath"

    private val file: File
        get() = File(storage.rootDir, fullPath)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, (fullPath.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): UploadTask = UploadTask {
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        bytes.size.toLong()
    }

    fun putFile(uri: Uri): UploadTask = UploadTask {
        val input = FirebaseApp.getInstance().applicationContext.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException("Cannot open $uri")
        file.parentFile?.mkdirs()
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
    }

    fun getFile(destination: File): FileDownloadTask = FileDownloadTask {
        if (!file.isFile) throw FileNotFoundException("Object does not exist at location: $this")
        file.copyTo(destination, overwrite = true).length()
    }

    /** The objects directly in this folder, by name. */
    fun listAll(): Task<ListResult> = FirebaseStorage.runTask {
        ListResult(file.listFiles().orEmpty().filter { it.isFile }.map { it.name }.sorted().map { child(it) })
    }

    fun delete(): Task<Void> = FirebaseStorage.runTask<Void> {
        if (!file.isFile || !file.delete()) throw FileNotFoundException("Object does not exist at location: $this")
        null
    }

    override fun toString(): String = "gs://${storage.bucket}/$fullPath"
}

class ListResult internal constructor(val items: List<StorageReference>)
