/*
 * Turns a list of share providers into rows that show each provider's icon and app name. getView
 * inflates a new row from the given layout only when no recycled view is passed in. It caches the
 * row's image and text views in a ViewHolder stored as the row's tag, so a reused row skips the
 * view lookups.
 */
package com.velrotor.reader.ui.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velrotor.reader.R
import com.velrotor.reader.base.utils.extensions.inflate

@Suppress("PLUGIN_WARNING")
class ChooserArrayAdapter constructor(
        context: Context,
        resource: Int,
        private var shareProviders: List<ShareDialog.ShareProvider>
): ArrayAdapter<ShareDialog.ShareProvider>(context, resource, shareProviders) {

    val resource = resource

    data class ViewHolder(var imageView: ImageView, var textView: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View{

        /**
         * The provider is read from the constructor's list, so positions must match that list.
         */
        val shareProvider = shareProviders[position]
        val viewHolder: ViewHolder

        var view = convertView

        if (view == null) {
            view = context.inflate(resource)

            val iconView = view.findViewById<ImageView>(R.id.share_dialog_imageview)
            val textView = view.findViewById<TextView>(R.id.share_dialog_textview)
            viewHolder = ViewHolder(iconView, textView)
            view.tag = viewHolder
        } else {
            // Any recycled view must carry the ViewHolder tag set in the branch above, or this
            // cast fails.
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.imageView.setImageDrawable(shareProvider.mIcon)
        viewHolder.textView.text = shareProvider.mAppName

        return view
    }
}
