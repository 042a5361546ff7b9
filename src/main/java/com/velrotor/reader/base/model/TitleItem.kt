package com.velrotor.reader.base.model

import java.io.Serializable

/** One entry of the titles answer: {"provisional":{...}}, the title's newest provisional or none. */
class TitleItem(private val provisional: ProvisionalItem? = null) : Serializable {
    fun getProvisional(): ProvisionalItem? = provisional?.apply { isFromTitles = true }
}
