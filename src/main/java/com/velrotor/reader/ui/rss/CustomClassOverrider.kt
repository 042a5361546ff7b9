/*
 * Keeps an optional replacement class for RssCardHelper and builds helpers from it on demand.
 * registerRssCardHelper stores the class, getRssCardHelper creates an instance of it by reflection
 * with a BaseActivity, and unregistersRssCardHelper clears it so that the default helper is used
 * again.
 */
package com.velrotor.reader.ui.rss

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

object CustomClassOverrider {

    private var customRssCardHelper: Class<RssCardHelper<RssCardViewHolder>>? = null

    fun <U : RssCardViewHolder, T : RssCardHelper<U>> registerRssCardHelper(customRssCardHelper: Class<T>) {
        if (!RssCardHelper::class.java.isAssignableFrom(customRssCardHelper)) {
            throw IllegalStateException("The custom RssCardHelperClass you're using doesn't extend from RssCardHelper")
        }
        RssCardHelper::class.java.isInstance(customRssCardHelper)
        @Suppress("UNCHECKED_CAST")
        CustomClassOverrider.customRssCardHelper = customRssCardHelper as Class<RssCardHelper<RssCardViewHolder>>
    }

    fun getRssCardHelper(baseActivity: BaseActivity): RssCardHelper<RssCardViewHolder> {
        // The registered class needs a public constructor that takes only a BaseActivity;
        // otherwise getConstructor throws NoSuchMethodException and no fallback happens.
        return customRssCardHelper?.getConstructor(BaseActivity::class.java)?.newInstance(baseActivity)
                // The type argument is given: Kotlin 2 cannot infer it from RssCardHelper(baseActivity) alone.
                ?: RssCardHelper<RssCardViewHolder>(baseActivity)
    }

    fun unregistersRssCardHelper() {
        customRssCardHelper = null
    }
}
