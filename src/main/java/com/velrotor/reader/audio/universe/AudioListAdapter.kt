/*
 * Generic RecyclerView adapter: the caller supplies lambdas that read a title and subtitle from an
 * item and that react to taps. Items are replaced as a whole list, and setting them redraws every
 * row through notifyDataSetChanged. Each bind installs the click listeners again for the item at
 * that position, so a recycled row never acts on its previous item.
 */
package com.velrotor.reader.audio.universe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R

/** A list of the audio screens: a title and a subtitle a row, what a tap on a row does and, with [onDownload], a download button. */
class AudioListAdapter<T>(
    private val title: (T) -> String?,
    private val subtitle: (T) -> String?,
    private val onDownload: ((T) -> Unit)? = null,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<AudioListAdapter.RowHolder>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Row views are looked up once per holder, so audio_list_row must hold all three ids.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.audio_row_title)
        val subtitle: TextView = view.findViewById(R.id.audio_row_subtitle)
        val download: View = view.findViewById(R.id.audio_row_download)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_list_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.title.text = title(item)
        holder.subtitle.text = subtitle(item)
        holder.itemView.setOnClickListener { onClick(item) }
        // With no onDownload the button is hidden, so its null-safe listener is never reached from
        // the screen.
        holder.download.visibility = if (onDownload == null) View.GONE else View.VISIBLE
        holder.download.setOnClickListener { onDownload?.invoke(item) }
    }

    override fun getItemCount() = items.size
}
