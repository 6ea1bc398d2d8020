package cyvirel.executive.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.storage.StorageReference
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * The app's Glide module: Glide's compiler generates GlideApp in this package from it. It lets
 * Glide load Firebase Storage objects (StorageReference) as the photo adapters pass them.
 */
@GlideModule
class CyvirelGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(
            StorageReference::class.java,
            InputStream::class.java,
            StorageReferenceLoader.Factory(context.applicationContext)
        )
    }
}

/**
 * Loads a StorageReference, as firebase-ui-storage's FirebaseImageLoader does: the object is
 * downloaded into a temporary file in the cache dir and read from there. The cache key is the
 * object's gs:// location.
 */
class StorageReferenceLoader(private val context: Context) : ModelLoader<StorageReference, InputStream> {

    override fun buildLoadData(
        model: StorageReference,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ObjectKey(model.toString()), StorageReferenceFetcher(context, model))
    }

    override fun handles(model: StorageReference): Boolean = true

    class Factory(private val context: Context) : ModelLoaderFactory<StorageReference, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<StorageReference, InputStream> {
            return StorageReferenceLoader(context)
        }

        override fun teardown() {
            // Each loader holds only the application context, so there is nothing to release.
        }
    }

    private class StorageReferenceFetcher(
        private val context: Context,
        private val reference: StorageReference
    ) : DataFetcher<InputStream> {

        private var file: File? = null
        private var stream: InputStream? = null

        @Volatile
        private var cancelled = false

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val target = File.createTempFile("storage", null, context.cacheDir)
            file = target
            reference.getFile(target)
                .addOnSuccessListener {
                    // A cancelled load wants no data and gets no cleanup, so the file is removed here.
                    if (!cancelled) {
                        val input = FileInputStream(target)
                        stream = input
                        callback.onDataReady(input)
                    } else {
                        target.delete()
                    }
                }
                .addOnFailureListener { callback.onLoadFailed(it) }
        }

        override fun cleanup() {
            stream?.close()
            file?.delete()
        }

        override fun cancel() {
            cancelled = true
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.REMOTE
    }
}
