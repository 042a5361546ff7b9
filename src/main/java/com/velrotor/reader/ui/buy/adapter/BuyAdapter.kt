/*
 * Shows a list of BuyItem values as buttons in a RecyclerView, each labelled with its description
 * and price, and reports a tap through the given callback. ListAdapter compares lists with
 * BuyItemDiffCallback, so callers submit new lists rather than changing items in place.
 */
package com.velrotor.reader.ui.buy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

class BuyAdapter(
    val appResources: AppResources,
    val callback: BuyItemClickCallback
) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(BuyItemDiffCallback) {

    class BuyViewHolder(val appResources: AppResources, val itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        val buyItemButton: Button = itemView.findViewById(R.id.buy_item);

        fun bind(element: BuyItem) {
            buyItemButton.text = element.getDescriptionAndPrice(appResources)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.loginbuy_buy_button, parent, false)
        return BuyViewHolder(appResources, itemView)
    }

    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        // The listener is set again on every bind, since a recycled holder would otherwise report
        // the item it showed before.
        val item = getItem(position)
        holder.buyItemButton.setOnClickListener {
            callback.onItemClicked(item)
        }
        holder.bind(item)
    }
}
