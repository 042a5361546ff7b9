/*
 * Fills the horizontal list inside an appendix card with the given provisional items, one row each
 * with a front page image, title and date. setupCardView gives the card's list this helper's
 * layout manager, a single divider and a new AppendixAdapter, which reads the same provisionals
 * list. Tapping a row looks up the matching catalog off the main thread and checks that all its
 * files exist. It then either starts SpreadActivity with the catalog or passes the item to the
 * activity's open method.
 */
package com.velrotor.reader.ui.kioskcontent

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.load
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.view.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper class that sets up appendix RecyclerView
 */
open class AppendixCardHelper(private val activity: BaseActivity, private val provisionals: List<ProvisionalItem>?)  {

    /**
     * Created once per helper, and a LinearLayoutManager can be attached to only one RecyclerView
     * at a time, so each helper should serve one card.
     */
    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

    fun setupCardView(holder: AppendixCardViewHolder) {
        val recyclerView = holder.appendixRecyclerView;
        recyclerView.layoutManager = layoutManager
        // The divider is added once, so a view bound again keeps a single divider.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL))
        }
        recyclerView.adapter = AppendixAdapter()
    }

    /**
     * Adapter used to fill RecyclerView with provisionals
     */
    inner class AppendixAdapter : RecyclerView.Adapter<AppendixAdapter.ViewHolder>() {

        init {
            setHasStableIds(true)
        }

        /**
         * A null list yields zero rows, so onBindViewHolder and getItemId are never called and
         * their !! never runs on null.
         */
        override fun getItemCount(): Int = provisionals?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(parent.inflate(R.layout.appendix_item_layout))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            provisionals!![position].also {
                // Rows without a largest front page show no image; every row gets its own text,
                // date and click listener.
                it.largestFrontPage?.apply {
                    holder.imageView.load(url, width, height)
                } ?: Glide.with(holder.imageView).clear(holder.imageView)
                holder.imageView.setOnClickListener(getOnClickListener(it))
                holder.titleTextView.text = it.titleWithNoDate
                holder.dateTextView.text = DateHelper.convertYYYYMMDD2Format(it.publicationDate,
                        Application.getVR().getString(R.string.cover_card_date))
            }
        }

        override fun getItemId(position: Int): Long {
            val provisional = provisionals!![position]
            // Stable ids come from hashing the combination of customer and catalog, so items with
            // the same pair get the same id.
            return (provisional.customer + provisional.catalog).hashCode().toLong()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: AspectImageView = itemView.findViewById(R.id.front_page_image)
            val titleTextView: TextView = itemView.findViewById(R.id.appendix_text)
            val dateTextView: TextView = itemView.findViewById(R.id.appendix_date)
        }

        private fun getOnClickListener(provisional: ProvisionalItem?) = View.OnClickListener {
            if (provisional == null) return@OnClickListener
            // Shows the activity's spinner while the catalog lookup runs.
            activity.setSpinnerState(true)
            GlobalScope.launch(Dispatchers.Main) {
                // The database read and file check run on Dispatchers.Default, with a missing
                // catalog counted as files not existing; the pair comes back on the main thread,
                // where activities are started.
                val (fileExists, catalog) = withContext(Dispatchers.Default) {
                    val catalog = DatabaseHelper.getDatabaseHelper().getCatalog(provisional.customer, provisional.catalog)
                    (catalog?.checkAllFilesExist() ?: false) to catalog
                }
                if (fileExists) {
                    val intent = Intent(activity, SpreadActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent.putExtra("com.velrotor.reader.catalog", catalog)
                    intent.putExtra("com.velrotor.reader.provisional", provisional)
                    activity.startActivity(intent)
                    // On devices where isBelowLargeHeap reports true, the current activity is
                    // finished after the reader starts.
                    if (SystemUtil.isBelowLargeHeap()) {
                        activity.finish()
                    }
                } else {
                    // With no catalog or missing files, the provisional goes to the activity's
                    // open method with null, false and 0 as the other arguments.
                    activity.open(provisional, null, false, 0)
                }
            }
        }
    }
}
