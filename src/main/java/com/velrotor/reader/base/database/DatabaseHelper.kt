package com.velrotor.reader.base.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Image
import org.json.JSONArray
import org.json.JSONObject

/**
 * The catalog database: one row per stored issue (with its download state) and the articles of
 * each issue, which the library searches. Callers may pass their own ORDER BY / WHERE text for
 * catalogs; every value goes in as a parameter.
 */
class DatabaseHelper private constructor(val context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE catalogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, " +
                "catalog INTEGER NOT NULL, folder_id TEXT, title TEXT, name TEXT, published TEXT, pages INTEGER, " +
                "width INTEGER, height INTEGER, spread_version INTEGER, content_version INTEGER DEFAULT 0, " +
                "partialcontent TEXT, auto_delete_prevention INTEGER DEFAULT 0, download_status INTEGER DEFAULT 0, " +
                "download_all_spread INTEGER DEFAULT 1, bookmark_page INTEGER DEFAULT 0, UNIQUE (customer, catalog))")
        db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "catalog_id INTEGER NOT NULL REFERENCES catalogs(_id) ON DELETE CASCADE, ref_id TEXT, title TEXT, " +
                "subtitle TEXT, raw_content TEXT, text TEXT, page INTEGER, priority INTEGER, images TEXT, image_count INTEGER)")
    }

    override fun onConfigure(db: SQLiteDatabase) {
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getCatalog(customer: String, catalog: Int): Catalog? =
        queryCatalogs(CATALOG_KEY, arrayOf(customer, catalog.toString()), null).firstOrNull()

    /** Catalogs of [customer] (all when null) that match the caller's [selection], in [orderBy] order. */
    fun getCatalogs(customer: String?, orderBy: String?, selection: String?): List<Catalog> {
        val where = listOfNotNull(customer?.let { "customer = ?" }, selection?.let { "($it)" })
        return queryCatalogs(where.joinToString(" AND ").ifEmpty { null }, customer?.let { arrayOf(it) }, orderBy)
    }

    /** Inserts or updates the issue, keeping its lock and download state; sets its databaseID. */
    fun saveCatalog(catalog: Catalog) {
        val values = ContentValues().apply {
            put("customer", catalog.customer)
            put("catalog", catalog.catalog)
            put("folder_id", catalog.folderId)
            put("title", catalog.title)
            put("name", catalog.nameOfCatalog)
            put("published", catalog.published)
            put("pages", catalog.pages)
            put("width", catalog.width)
            put("height", catalog.height)
            put("spread_version", catalog.spreadVersion)
            put("partialcontent", catalog.partialContent.name)
        }
        val db = writableDatabase
        if (db.update("catalogs", values, CATALOG_KEY, key(catalog)) == 0) {
            db.insertOrThrow("catalogs", null, values)
        }
        catalog.databaseID = getCatalog(catalog.customer, catalog.catalog)!!.databaseID
    }

    fun updateCatalogPreventAutoDeleteState(catalog: Catalog): Boolean =
        update(catalog, ContentValues().apply { put("auto_delete_prevention", catalog.autoDeletePrevention) })

    /** Stores the page last read ([Catalog.bookmarkPage]). */
    fun updateCatalogBookmark(catalog: Catalog): Boolean =
        update(catalog, ContentValues().apply { put("bookmark_page", catalog.bookmarkPage) })

    /** Status 0 means no download was ever started for this issue. */
    fun getDownloadStatus(customer: String, catalog: Int): Int =
        readableDatabase.rawQuery("SELECT download_status FROM catalogs WHERE $CATALOG_KEY", arrayOf(customer, catalog.toString()))
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    fun isDownloadAllSpreadFiles(customer: String, catalog: Int): Boolean =
        readableDatabase.rawQuery("SELECT download_all_spread FROM catalogs WHERE $CATALOG_KEY", arrayOf(customer, catalog.toString()))
            .use { it.moveToFirst() && it.getInt(0) != 0 }

    fun updateDownload(catalog: Catalog, status: Int, allSpreadFiles: Boolean? = null): Boolean =
        update(catalog, ContentValues().apply {
            put("download_status", status)
            allSpreadFiles?.let { put("download_all_spread", it) }
        })

    /** (customer, catalog) of every issue whose download status is one of [statuses]. */
    fun getDownloads(vararg statuses: Int): List<Pair<String, Int>> =
        readableDatabase.rawQuery("SELECT customer, catalog FROM catalogs WHERE download_status IN (" +
                statuses.joinToString(",") { "?" } + ")", statuses.map { it.toString() }.toTypedArray())
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toList() }

    /** Removes the issue with its articles. */
    fun deleteCatalog(catalog: Catalog): Boolean = writableDatabase.delete("catalogs", CATALOG_KEY, key(catalog)) > 0

    /** Removes the articles and forgets their version, before its content is fetched again. */
    fun deleteCatalogContent(catalog: Catalog) {
        val id = getCatalog(catalog.customer, catalog.catalog)?.databaseID ?: return
        writableDatabase.delete("articles", "catalog_id = ?", arrayOf(id.toString()))
        update(catalog, ContentValues().apply { put("content_version", 0) })
    }

    /** Replaces the articles (JSON objects of its articles file) and stores their [version]. */
    fun saveArticles(catalog: Catalog, articles: JSONArray, version: Int) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("articles", "catalog_id = ?", arrayOf(catalog.databaseID.toString()))
            for (i in 0 until articles.length()) {
                val article = articles.getJSONObject(i)
                val images = article.optJSONArray("images") ?: JSONArray()
                val rawContent = article.optString("rawContent")
                db.insertOrThrow("articles", null, ContentValues().apply {
                    put("catalog_id", catalog.databaseID)
                    put("ref_id", article.optString("refID"))
                    put("title", article.optString("title"))
                    put("subtitle", if (article.isNull("subtitle")) null else article.optString("subtitle"))
                    put("raw_content", rawContent)
                    put("text", rawContent.replace(TAGS, " "))
                    put("page", article.optInt("page"))
                    put("priority", article.optInt("priority", Int.MAX_VALUE))
                    put("images", images.toString())
                    put("image_count", images.length())
                })
            }
            update(catalog, ContentValues().apply { put("content_version", version) })
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getArticleTeaserVersion(customer: String, catalog: Int): Int =
        readableDatabase.rawQuery("SELECT content_version FROM catalogs WHERE $CATALOG_KEY", arrayOf(customer, catalog.toString()))
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /** Whether the issue has articles stored, or the article [refId] when given. */
    fun hasArticles(catalog: Catalog, refId: String?): Boolean =
        readableDatabase.rawQuery("SELECT 1 FROM articles JOIN catalogs ON catalogs._id = catalog_id WHERE " +
                "catalogs.customer = ? AND catalogs.catalog = ?" + (refId?.let { " AND ref_id = ?" } ?: "") + " LIMIT 1",
                listOfNotNull(catalog.customer, catalog.catalog.toString(), refId).toTypedArray())
            .use { it.moveToFirst() }

    fun getArticles(catalog: Catalog): List<Article> = queryArticles(catalog, "", emptyList(), "")

    fun getTopPriorityArticleWithImage(catalog: Catalog): Article? =
        queryArticles(catalog, " AND image_count > 0", emptyList(), " LIMIT 1").firstOrNull()

    /**
     * The articles holding every term of [query] in the title, subtitle or text (HTML tags
     * left out), case-insensitively; a term is a "quoted phrase" or a word.
     */
    fun search(query: String, catalog: Catalog): ArrayList<Article> {
        val terms = TERM.findAll(query).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.filter { it.isNotBlank() }.toList()
        if (terms.isEmpty()) return ArrayList()
        val patterns = terms.map { "%" + it.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%" }
        val where = patterns.joinToString("") { " AND (title LIKE ? ESCAPE '\\' OR subtitle LIKE ? ESCAPE '\\' OR text LIKE ? ESCAPE '\\')" }
        return ArrayList(queryArticles(catalog, where, patterns.flatMap { listOf(it, it, it) }, ""))
    }

    private fun queryArticles(catalog: Catalog, where: String, args: List<String>, limit: String): List<Article> {
        val stored = getCatalog(catalog.customer, catalog.catalog) ?: return emptyList()
        return readableDatabase.rawQuery("SELECT ref_id, title, subtitle, raw_content, images FROM articles " +
                "WHERE catalog_id = ?$where ORDER BY priority, _id$limit", (listOf(stored.databaseID.toString()) + args).toTypedArray())
            .use { c ->
                generateSequence { if (c.moveToNext()) Article(stored, c.getString(0), c.getString(1), c.getString(2), c.getString(3), images(c.getString(4))) else null }.toList()
            }
    }

    private fun queryCatalogs(selection: String?, args: Array<String>?, orderBy: String?): List<Catalog> =
        readableDatabase.query("catalogs", null, selection, args, null, null, orderBy).use { c ->
            generateSequence { if (c.moveToNext()) catalog(c) else null }.toList()
        }

    private fun catalog(c: Cursor) = Catalog(
        customer = c.getString(c.getColumnIndexOrThrow("customer")),
        catalog = c.getInt(c.getColumnIndexOrThrow("catalog")),
        databaseID = c.getLong(c.getColumnIndexOrThrow("_id")),
        folderId = c.getString(c.getColumnIndexOrThrow("folder_id")).orEmpty(),
        title = c.getString(c.getColumnIndexOrThrow("title")).orEmpty(),
        nameOfCatalog = c.getString(c.getColumnIndexOrThrow("name")).orEmpty(),
        published = c.getString(c.getColumnIndexOrThrow("published")).orEmpty(),
        pages = c.getInt(c.getColumnIndexOrThrow("pages")),
        width = c.getInt(c.getColumnIndexOrThrow("width")),
        height = c.getInt(c.getColumnIndexOrThrow("height")),
        spreadVersion = c.getInt(c.getColumnIndexOrThrow("spread_version")),
        autoDeletePrevention = c.getInt(c.getColumnIndexOrThrow("auto_delete_prevention")) != 0,
        bookmarkPage = c.getInt(c.getColumnIndexOrThrow("bookmark_page")),
        partialContent = PartialContent.valueOf(c.getString(c.getColumnIndexOrThrow("partialcontent")))
    )

    private fun images(json: String?): List<Image> {
        val array = JSONArray(json ?: "[]")
        return (0 until array.length()).map { array.getJSONObject(it).toImage() }
    }

    private fun update(catalog: Catalog, values: ContentValues): Boolean =
        writableDatabase.update("catalogs", values, CATALOG_KEY, key(catalog)) > 0

    private fun key(catalog: Catalog) = arrayOf(catalog.customer, catalog.catalog.toString())

    companion object {
        private const val NAME = "catalogs.db"
        private const val CATALOG_KEY = "customer = ? AND catalog = ?"
        private val TAGS = Regex("<[^>]*>")
        private val TERM = Regex("\"([^\"]*)\"|(\\S+)")
        private var instance: DatabaseHelper? = null

        /** The one helper of the app; made again for a new application context (a new process or test). */
        @JvmStatic
        @Synchronized
        fun getDatabaseHelper(): DatabaseHelper {
            val context = ContextHolder.getInstance().context
            return instance?.takeIf { it.context === context } ?: DatabaseHelper(context).also { instance = it }
        }

        /** An image of an articles file: {"width","height","medium","large"}. */
        fun JSONObject.toImage() = Image(optInt("width"), optInt("height"),
            if (isNull("medium")) null else optString("medium"), if (isNull("large")) null else optString("large"))
    }
}
