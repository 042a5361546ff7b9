/*
 * Checks whether a catalog's stored teasers are outdated and, when the server reports a newer
 * teaser version, rebuilds that catalog's content. checkForUpdates compares the stored teaser
 * version with the provisional item's content version. Only when the content version is higher
 * does it ask TeaserRepository for the server's version. The returned Single emits 0 when nothing
 * changed and 2 when the teasers were newer; in that case a fully downloaded catalog may have
 * blank pages pruned, and its content is deleted and downloaded again.
 */
package com.velrotor.reader.model.network

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.Logging
import io.reactivex.rxjava3.core.Single

class UpdateTeasersAndCatalogTask(
    internal val provisional: ProvisionalItem,
    private val teaserRepository: TeaserRepository
) {
    /**
     * Resolved on first use, so the helper is fetched only when checkForUpdates first reads the
     * database.
     */
    internal val db: DatabaseHelper by lazy {    DatabaseHelper.getDatabaseHelper() }

    fun checkForUpdates(): Single<Int> {
        var dataMask = 0
        val customer = provisional.customer
        val catalog = provisional.catalog
        val articleTeaserVersion =
            db.getArticleTeaserVersion(customer, catalog) // Synchronous operation
        // A stored version of 0 ends the check with mask 0, and so does a missing content version
        // on the next line.
        if (articleTeaserVersion == 0) {
            return Single.just(dataMask)
        }
        val contentVersion = provisional.contentVersion ?: return Single.just(dataMask)

        // Example: stored 5 and content 5 give mask 0, while content 6 goes on to the server
        // check.
        if (contentVersion <= articleTeaserVersion) {
            // No change detected
            return Single.just(dataMask)
        }
        Logging.debug(this, "UpdateTeasersTask, catalog=$catalog")
        try {
            // Blocks the calling thread for two seconds before the Single is built, so a caller on
            // the main thread stalls for that time.
            Thread.sleep(2000)
            // The try/catch only covers exceptions thrown while building the Single; failures from
            // the repository or inside map reach the subscriber as onError.
            return teaserRepository.checkForTeaserUpdates(customer, catalog, articleTeaserVersion).map {
                if (it > articleTeaserVersion) {
                    val catalogData: Catalog? = db.getCatalog(customer, catalog) // Synchronous operation
                    // Only catalogs whose content is Full are rebuilt, and a newer spread version
                    // in the provisional item first prunes possibly blank pages.
                    if (catalogData != null && catalogData.partialContent == AbstractCatalogData.PartialContent.Full) {
                        if (provisional.spreadVersion > catalogData.spreadVersion) {
                            deletePotentialBlankPages(catalogData)
                        }
                        updateCatalog(catalogData)
                    }
                    Logging.debug(this, "Teaser data updated from $articleTeaserVersion to $it")
                    // Teaser data is updated, now it's safe to update data mask.
                    dataMask = dataMask or 2
                } else {
                    Logging.debug(this, "No new teasers, version=$articleTeaserVersion")
                }
                dataMask
            }
        } catch (e: Exception) {
            Logging.log(e, javaClass)
            return Single.error(e)
        }
    }

    /**
     * Pruning runs only when checkAllFilesExist reports every file present, and the log line
     * appears only if the catalog reports that something was removed.
     */
    internal fun deletePotentialBlankPages(catalog: Catalog) {
        if (catalog.checkAllFilesExist()) {
            if (catalog.deletePotentialBlankPages()) {
                Logging.debug(this, "Some blank pages removed")
            }
        }
    }

    /**
     * Deletes the catalog's stored content before a new DownloadManager fetches its XML, then
     * clears the shared ArticleDataHolder instance; the database helper comes from the static
     * accessor, not the lazy db field.
     */
    internal fun updateCatalog(catalog: Catalog) {
        DatabaseHelper.getDatabaseHelper().deleteCatalogContent(catalog)
        DownloadManager().downloadXml(catalog)
        ArticleDataHolder.getInstance().clear()
    }
}
