/*
 * A front-page image URL and its pixel size; width times height ranks resolutions.
 */
package com.velrotor.reader.base.model

import java.io.Serializable

data class ProvisionalImage(val url: String = "", val width: Int = 0, val height: Int = 0) : Serializable
