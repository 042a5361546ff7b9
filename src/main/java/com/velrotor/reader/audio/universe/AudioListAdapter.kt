package com.velrotor.reader.audio.universe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R

/** A list of the audio screens: a title and a subtitle a row, and what a tap on a row does. */
class AudioListAdapter<T>(
    private val title: (T) -> String?,
    private val subtitle: (T) -> String?,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<AudioListAdapter.RowHolder>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.audio_row_title)
        val subtitle: TextView = view.findViewById(R.id.audio_row_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_list_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.title.text = title(item)
        holder.subtitle.text = subtitle(item)
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
