package com.velrotor.reader.base.model

import java.io.Serializable

/** What every catalog record carries: who, which issue, and how much of it is downloaded. */
abstract class AbstractCatalogData(
    var customer: String,
    var catalog: Int,
    var partialContent: PartialContent
) : Serializable {

    enum class PartialContent { None, Partial, Full }
}
