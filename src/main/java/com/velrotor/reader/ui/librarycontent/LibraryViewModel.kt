/*
 * Holds the library screen's state in a ViewModel so it survives configuration changes. This state
 * is the catalogs, cover data for top stories keyed by Long, the search query and results, and the
 * library state.
 */
package com.velrotor.reader.ui.librarycontent

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.ui.LibraryActivity

class LibraryViewModel : ViewModel() {
    var hasArticles: Boolean = false
    var searchQuery: String? = null
    val catalogs: MutableList<Catalog> = ArrayList()
    val topStories = HashMap<Long, TopStoryCoverData>(0)
    val searchResults: List<Article> = ArrayList()
    var stateOfLibrary: LibraryActivity.StateOfLibrary = LibraryActivity.StateOfLibrary.NORMAL
}
