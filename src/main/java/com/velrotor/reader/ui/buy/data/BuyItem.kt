/*
 * Holds a purchase option and formats its description, price and currency into one display string
 * through the loginbuy_buy_item string resource.
 */
package com.velrotor.reader.ui.buy.data

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

/** A purchase option the server offers: {"id","description","price","currency"}. */
data class BuyItem(val id: String, val description: String, val price: String, val currency: String) {

    fun getDescriptionAndPrice(appResources: AppResources): CharSequence =
        appResources.getString(R.string.loginbuy_buy_item, description, price, currency)
}
