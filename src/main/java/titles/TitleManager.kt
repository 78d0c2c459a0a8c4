package titles

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.telbeza.lonestar.activities.BaseActivity
import com.telbeza.lonestar.repository.models.ProductInfo
import com.telbeza.lonestar.repository.models.Title
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.ManifestRepository
import utils.AppPreferences

/**
 * Loads the title from its manifest in app storage into BaseActivity.title and productInfo.
 */
class TitleManager(private val context: Context) {

    /** Reads the manifest, downloading it first when it is absent, then tells the listener. */
    fun initialize(listener: TitleListener) {
        // An existing manifest is used as is, never refreshed here.
        if (ManifestRepository.manifestFile(context).exists()) {
            load(listener)
            return
        }
        // On Main so the listener runs on the main thread; the download switches to IO itself.
        CoroutineScope(Dispatchers.Main).launch {
            if (ManifestRepository(context).downloadTitleManifest()) load(listener) else listener.onFailure()
        }
    }

    private fun load(listener: TitleListener) {
        try {
            // An unreadable file, bad JSON or a non-object root all end in onFailure.
            val manifest = JsonParser.parseString(ManifestRepository.manifestFile(context).readText()).asJsonObject
            // A missing key leaves the field null rather than failing.
            BaseActivity.title = Gson().fromJson(manifest["title"], Title::class.java)
            BaseActivity.productInfo = Gson().fromJson(manifest["productInfo"], ProductInfo::class.java)
        } catch (e: Exception) {
            listener.onFailure()
            return
        }
        // Outside the try, so an exception from onSuccess is not reported as onFailure.
        listener.onSuccess()
    }

    /** Keeps the edition a verified purchase unlocked, which names the purchased content's folder. */
    fun saveEdition(edition: String?) {
        AppPreferences.setEdition(edition)
    }
}
