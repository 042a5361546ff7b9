package com.velrotor.reader.ui.buy.adapter

import androidx.recyclerview.widget.DiffUtil
import com.velrotor.reader.ui.buy.data.BuyItem

/** Rows are the same option when their ids match. */
object BuyItemDiffCallback : DiffUtil.ItemCallback<BuyItem>() {
    override fun areItemsTheSame(oldItem: BuyItem, newItem: BuyItem) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: BuyItem, newItem: BuyItem) = oldItem == newItem
}
