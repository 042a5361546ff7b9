/*
 * Renders one article as HTML built in place and loaded into a WebView. The article is read lazily
 * from the arguments written by newInstance. onCreateView builds and loads the page, then keeps
 * the WebView in webView until onDestroyView clears it, so setTextZoom and backPressed reach the
 * view only while it exists. The zoom starts from the stored preference when the fragment object
 * is made, and each setTextZoom call both applies the new value and stores it.
 */
package com.velrotor.reader.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.velrotor.reader.R
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.ui.share.ShareDialog

/**
 * One RSS article of the detail pager: headline, time, image (the cached copy when there is one),
 * teaser and a link to the full article, which opens in the same view (back returns).
 */
class RssDetailFragment : Fragment() {

    /**
     * Fails when the fragment has no arguments or no article under EXTRA_RSS, so instances have to
     * come from newInstance.
     */
    private val rss by lazy { requireArguments().getSerializable(EXTRA_RSS) as FullRSS }
    private var webView: WebView? = null
    private var textZoom = ReaderPreferenceUtilities.getPreferencesInt(TEXT_ZOOM, 100)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = inflater.inflate(R.layout.fragment_rss_detail, container, false) as WebView
        web.webViewClient = WebViewClient()
        web.settings.allowFileAccess = true
        web.settings.textZoom = textZoom
        web.loadDataWithBaseURL("file:///", articleHtml(), "text/html", "UTF-8", null)
        webView = web
        return web
    }

    /** The pager shows this page: its article counts as read. */
    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            rss.hasBeenRead()
        }
    }

    override fun onDestroyView() {
        // Without the view, backPressed returns false and setTextZoom only stores the value.
        webView = null
        super.onDestroyView()
    }

    private fun articleHtml(): String {
        val image = rss.image
        // No image gives no img tag. A file already in storage is used by its absolute path, and
        // otherwise the remote address is used as it stands.
        val imageSrc = when {
            image.isNullOrEmpty() -> null
            Storage.getInstance().doesFileExists(rss.getLocalImageName(image)) ->
                "file://" + Storage.getInstance().getFile(rss.getLocalImageName(image))!!.absolutePath
            else -> image
        }
        // Title, date, image source and link are HTML-escaped, but the description goes in
        // unescaped, so its own markup renders. A null URL drops the read-more paragraph.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\">" +
            "<style>img{max-width:100%;height:auto}</style></head><body>" +
            "<h2>${Html.escapeHtml(rss.title ?: "")}</h2><p><small>${Html.escapeHtml(rss.published ?: "")}</small></p>" +
            (imageSrc?.let { "<img src=\"${Html.escapeHtml(it)}\">" } ?: "") +
            "<div>${rss.description ?: ""}</div>" +
            (rss.url?.let { "<p><a href=\"${Html.escapeHtml(it)}\">${getString(R.string.rss_read_more)}</a></p>" } ?: "") +
            "</body></html>"
    }

    /** Every page of the pager is told: each steps its own size, so all stay alike. */
    fun setTextZoom(delta: Int) {
        // Clamped to MIN_ZOOM..MAX_ZOOM: at 290, a delta of 20 gives 300, not 310.
        textZoom = (textZoom + delta).coerceIn(MIN_ZOOM, MAX_ZOOM)
        ReaderPreferenceUtilities.applyPreferenceValue(TEXT_ZOOM, textZoom)
        webView?.settings?.textZoom = textZoom
    }

    fun displayShareDialog() {
        // Title and URL go on separate lines, and either is skipped when null.
        ShareDialog(requireActivity(), rss.title, listOfNotNull(rss.title, rss.url).joinToString("\n")).show()
    }

    /** Goes back in the article's link history; false when there is none. */
    fun backPressed(): Boolean {
        val web = webView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    companion object {
        private const val EXTRA_RSS = "extra_rss"
        private const val TEXT_ZOOM = "rss_text_zoom"
        private const val MIN_ZOOM = 50
        private const val MAX_ZOOM = 300

        @JvmStatic
        fun newInstance(rss: FullRSS): RssDetailFragment = RssDetailFragment().apply {
            arguments = Bundle().apply { putSerializable(EXTRA_RSS, rss) }
        }
    }
}
