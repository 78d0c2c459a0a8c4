package repository

import android.content.Context
import api.LonestarApiClient
import com.telbeza.Lonestar.fmemerg.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.StorageUtils

/**
 * The title manifest: what the title holds and sells, fetched from the content server.
 */
class ManifestRepository(private val context: Context) {

    /** Downloads the manifest into app storage; true when it was saved. */
    suspend fun downloadTitleManifest(): Boolean = withContext(Dispatchers.IO) {
        // A product key k fetches k.json from TITLES_URL.
        val fileName = context.getString(R.string.product_key_name) + ".json"
        val response = LonestarApiClient.getInstance().downloadFile(TITLES_URL, fileName)
        val body = response?.body()
        // A null response, an error status or a missing body writes nothing.
        if (response == null || !response.isSuccessful || body == null) {
            return@withContext false
        }
        // The whole body is read into memory; it overwrites any earlier manifest.
        manifestFile(context).writeBytes(body.bytes())
        true
    }

    companion object {
        private const val TITLES_URL = "https://content.example/titles/"

        /**
         * Saved under one fixed name whatever the product key.
         */
        fun manifestFile(context: Context) = File(StorageUtils.getStoragePath(context), "title_manifest.json")
    }
}
