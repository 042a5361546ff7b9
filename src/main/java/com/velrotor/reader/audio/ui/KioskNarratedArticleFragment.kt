/*
 * Shows one catalog's narrated articles as a grid inside a kiosk page and keeps each visible row
 * in step with the audio player. The fragment arguments start a fetch on the view model. The view
 * model's item stream fills the adapter, and row clicks go back to the view model. Player states
 * are matched to on-screen rows by looking up view holders with the article's hashCode as the item
 * id. The host context must implement OnScrolledListener; it gets scroll offsets from a listener
 * that is added in onStart and removed in onStop.
 */
package com.velrotor.reader.audio.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.extensions.setSpanCountOnRecyclerView
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

class KioskNarratedArticleFragment :
    BaseFragment(),
    NotifyKioskContent,
    KioskFragment,
    NarratedArticlesItemCallback {
    companion object {
        private const val CUSTOMER_KEY = "customer.kiosk.audio.fragment"
        private const val CATALOG_KEY = "catalog.kiosk.audio.fragment"
        private const val POSITION_KEY = "position.kiosk.audio.fragment"
        /**
         * Puts the three values into the arguments Bundle so they survive recreation. onCreateView
         * reads them back, and it needs both the customer and the catalog key before it fetches
         * anything.
         */
        fun newInstance(customer: String, catalog: Int, positionInKiosk: Int): KioskNarratedArticleFragment {

            return KioskNarratedArticleFragment().apply {
                arguments = bundleOf(
                    CUSTOMER_KEY to customer,
                    CATALOG_KEY to catalog,
                    POSITION_KEY to positionInKiosk
                )
            }
        }
    }

    /**
     * Looked up in the current view on each access, so a rebuilt view is the one used.
     */
    private val recyclerView
        get() = view?.findViewById<View>(R.id.audio_grid_view) as? RecyclerView

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    /**
     * Set from the host context in onAttach and cleared in onDetach, so scroll events that arrive
     * while detached are dropped by the safe call.
     */
    private var scrollListener: KioskFragment.OnScrolledListener? = null
    /**
     * Held so that onStop removes the same instance that onStart added.
     */
    private var onScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Stays -1 until it is read from the arguments. It is sent with every scroll event so the host
     * can tell which kiosk page moved.
     */
    private var positionInKiosk: Int = -1

    /**
     * Created on first access, which happens in onCreateView only when the arguments hold both
     * keys, or otherwise when onViewCreated observes its stream.
     */
    private val viewModel: KioskNarratedArticleViewModel by lazy {
        getSharedViewModel(KioskNarratedArticleViewModel::class.java)
    }


    /**
     * A new adapter is built on each onCreateView. Stable ids are switched on because the
     * player-state handling finds rows through findViewHolderForItemId.
     */
    private var adapter: NarratedArticlesGridAdapter? = null


    override fun injectDaggerComponent() {
        requireActivity().application.let {
            GenericComponentWrapper.getGenericComponent(it).inject(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // When either key is missing, nothing is requested and only a debug line is logged.
        arguments?.let {
            if (it.containsKey(CUSTOMER_KEY) && it.containsKey(CATALOG_KEY)) {
                val customerId = it.getString(CUSTOMER_KEY, "")
                val catalogId = it.getInt(CATALOG_KEY, -1)
                positionInKiosk = it.getInt(POSITION_KEY, -1)
                viewModel.fetchAudioTracksForCatalog(customerId!!, catalogId)
            } else {
                Logging.debug(this, "Arguments in KioskNarratedArticleFragment doesn't contain data")
            }
        }

        adapter = NarratedArticlesGridAdapter(Glide.with(this)).apply {
            setHasStableIds(true)
        }
        return inflater.inflate(R.layout.kiosk_narrated_article_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.adapter = adapter
        // Tablets get two columns and other devices get one.
        recyclerView?.setSpanCountOnRecyclerView(if (appResources.isTablet()) 2 else 1)

        // Each emission wraps every article with this fragment as the click callback and replaces
        // the adapter's list. Tying the observer to viewLifecycleOwner stops updates once the view
        // is destroyed.
        viewModel.streamOfAdapterItems.observe(viewLifecycleOwner) {
            val list = it.map { narratedArticle ->
                NarratedArticleItem(narratedArticle, appResources, this@KioskNarratedArticleFragment)
            }
            adapter?.submitList(list)
        }

        // The stream is observed on the main thread because the handler changes view holders. Only
        // rows that currently have a view holder are updated, so rows off screen are left as they
        // are.
        audioPlayerHelper.stateStream.compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    // Idle clears the playing state on every visible row.
                    AudioPlayerHelper.AudioPlayerState.Idle -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val id = narratedArticleItem.narratedArticle.hashCode().toLong()
                            val viewHolder =
                                recyclerView?.findViewHolderForItemId(id) as? NarratedArticlesGridAdapter.NarratedArticleViewHolder
                            if (viewHolder != null) {
                                narratedArticleItem.toggleIsPlaying(viewHolder, false)
                            }
                        }
                    }
                    is AudioPlayerHelper.AudioPlayerState.Buffering -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val id = narratedArticleItem.narratedArticle.hashCode().toLong()
                            val viewHolder =
                                recyclerView?.findViewHolderForItemId(id) as? NarratedArticlesGridAdapter.NarratedArticleViewHolder
                            if (viewHolder != null) {
                                narratedArticleItem.toggleBufferVisibility(
                                    viewHolder,
                                    it.mediaId == narratedArticleItem.narratedArticle.mediaId
                                )
                            }
                        }
                    }
                    is AudioPlayerHelper.AudioPlayerState.Playing -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val id = narratedArticleItem.narratedArticle.hashCode().toLong()
                            val viewHolder =
                                recyclerView?.findViewHolderForItemId(id) as? NarratedArticlesGridAdapter.NarratedArticleViewHolder
                            if (viewHolder != null) {
                                narratedArticleItem.toggleIsPlaying(
                                    viewHolder,
                                    it.mediaId == narratedArticleItem.narratedArticle.mediaId
                                )
                            }
                        }
                    }
                    is AudioPlayerHelper.AudioPlayerState.Pause -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val id = narratedArticleItem.narratedArticle.hashCode().toLong()
                            val viewHolder =
                                recyclerView?.findViewHolderForItemId(id) as? NarratedArticlesGridAdapter.NarratedArticleViewHolder
                            if (viewHolder != null) {
                                narratedArticleItem.toggleIsPlaying(viewHolder, false)
                            }
                        }
                    }
                }
            }
    }

    override fun notifyKioskFragmentSelected() {
    }

    override fun onStart() {
        super.onStart()
        // A new listener object is made on each start. It replaces the field, so onStop must have
        // removed the earlier one or it would stay attached.
        setupOnScrollListener()
    }

    override fun onStop() {
        super.onStop()
        if (onScrollListener != null) {
            recyclerView?.removeOnScrollListener(onScrollListener!!)
        }
    }

    private fun setupOnScrollListener() {
        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Unneeded
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With no child views, for example on an empty grid, nothing is forwarded.
                if (recyclerView.getChildAt(0) != null) {
                    // The offset is the total distance scrolled from the top, while dy is only
                    // this event's change. For example, after two 30px scrolls the host receives
                    // offset 60 with dy 30.
                    val verticalOffset = recyclerView.computeVerticalScrollOffset()
                    scrollListener?.scrollContent(positionInKiosk, verticalOffset, dy)
                }
            }
        }
        recyclerView?.addOnScrollListener(onScrollListener!!)
    }

    /**
     * Does nothing if the grid is missing or the fragment is not added.
     */
    private fun scrollToTop() {
        recyclerView?.let { gridView ->
            if (isAdded) {
                gridView.scrollToPosition(0)
                // Jumps to the top a second time after 100 ms, so a layout that shifts the grid in
                // between still ends at row 0.
                gridView.postDelayed(
                    {
                        gridView.scrollToPosition(0)
                    },
                    100
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener makes attach fail, with a message that
            // names the context.
            scrollListener = context as KioskFragment.OnScrolledListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnScrolledListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        scrollListener = null
    }

    override fun notifyKioskFragmentReset() {
        scrollToTop()
    }

    override fun getTitle(): String {
        return ""
    }

    override fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        viewModel.onPlayPauseAudioItemClicked(narratedArticle)
    }

    /**
     * Sends the articles in the adapter's current order. Nothing is sent when there is no adapter
     * or list.
     */
    override fun onPlayAllButtonClick() {
        adapter?.listOfItems?.map { it.narratedArticle }?.let { viewModel.onPlayAllButtonClick(it) }
    }
}
