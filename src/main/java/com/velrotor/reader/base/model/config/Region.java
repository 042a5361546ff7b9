package com.velrotor.reader.base.model.config;

/** A region of a kiosk ({"id","title","image_url"}), or a recent choice of one with its time. */
public class Region {

    private final int mId;
    private final String mTitle;
    private final String mImageUrl;
    private final long mSelectedTime;

    public Region(int id, String title, String imageUrl) {
        mId = id;
        mTitle = title;
        mImageUrl = imageUrl;
        mSelectedTime = 0;
    }

    public Region(int id, long selectedTime) {
        mId = id;
        mTitle = null;
        mImageUrl = null;
        mSelectedTime = selectedTime;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public long getSelectedTime() {
        return mSelectedTime;
    }

    /** One region whatever its title or time. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Region && ((Region) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
