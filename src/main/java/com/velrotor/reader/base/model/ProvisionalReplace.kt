package com.velrotor.reader.base.model

import java.io.Serializable

/** A catalog that a provisional may replace in the library. */
data class ProvisionalReplace(val customer: String = "", val catalog: Int = 0) : Serializable
