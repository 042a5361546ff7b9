/*
 * Carries a top story's cover details between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order and the Parcel constructor reads them back in that same
 * order, so changing one side breaks the other. The image is passed as a Serializable.
 */
package com.velrotor.reader.ui.librarycontent

import android.os.Parcel
import android.os.Parcelable
import com.velrotor.reader.base.model.Image

data class TopStoryCoverData(
	val customer: String,
	val catalog: Int,
	val refId: String,
	val title: String,
	val image: Image,
): Parcelable {
	constructor(source: Parcel) :
			this(source.readString() ?: "",
				source.readInt(),
				source.readString() ?: "",
				source.readString() ?: "",
				source.readSerializable() as Image,)

	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(customer)
		dest.writeInt(catalog)
		dest.writeString(refId)
		dest.writeString(title)
		dest.writeSerializable(image)
	}

	companion object{
		@JvmField
		val CREATOR: Parcelable.Creator<TopStoryCoverData> = object : Parcelable.Creator<TopStoryCoverData> {
			override fun createFromParcel(source: Parcel) = TopStoryCoverData(source)
			override fun newArray(size: Int) = arrayOfNulls<TopStoryCoverData?>(size)
		}
	}
}
