/*
 * Single-method callback reporting which purchase option was tapped.
 */
package com.velrotor.reader.ui.buy.adapter

import com.velrotor.reader.ui.buy.data.BuyItem

fun interface BuyItemClickCallback {
    fun onItemClicked(item: BuyItem)
}
