package com.velrotor.reader.base.model

import java.io.Serializable

/** An article of a downloaded catalog, as the database keeps it (raw content is HTML). */
class Article(
    val catalog: Catalog,
    val refID: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val rawContent: String = "",
    val images: List<Image> = emptyList()
) : Serializable {

    val customer: String
        get() = catalog.customer

    val catalogNumber: Int
        get() = catalog.catalog

    val landscapeImages: List<Image>
        get() = Image.ofShape(images, Image.LANDSCAPE)

    val squareImages: List<Image>
        get() = Image.ofShape(images, Image.SQUARE)

    val portraitImages: List<Image>
        get() = Image.ofShape(images, Image.PORTRAIT)
}
