/*
 * Feeds a RecyclerView with the regions of the selected kiosk, read from that kiosk's navigation
 * config entry, optionally preceded by a section of recently used regions. The constructor builds
 * the full list, adding or removing the debug custom-region entry, and then loads recent picks
 * from a per-kiosk preference. getItemViewType, getItemCount and getRegion share one position
 * layout: with k recent regions, positions 0 and k+1 are headers, 1..k are recent rows and the
 * rest map into the full list; with none, positions map straight onto the full list. A tap reports
 * the region to the callback and records its time in the preference.
 */
package com.velrotor.reader.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.config.Region;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DebugPrefsUtil;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder>  {

    private final static String TAG = RegionAdapter.class.getSimpleName();
    /**
     * Recent picks hold only an id and a selection time; each row looks up the full Region in
     * mListOfRegions by id. The size of this list decides the layout of every position.
     */
    private ArrayList<Region> mRecentUsedRegions = new ArrayList<Region>();
    private ArrayList<Region> mListOfRegions = new ArrayList<Region>();
    private final VolatileResources mResources;
    private final boolean mIsDarkColor;
    private final String mKioskId;
    private final JSONObject mConfig;
    /**
     * Upper bound on recent entries kept when saving. The kiosk config key overrides the integer
     * resource.
     */
    private final int mRecentUsedCount;
    private final RegionPickerFragment.RegionPickerCallBack mCallback;
    /**
     * Preference key prefix. The kiosk id is appended to it, so each kiosk keeps its own history.
     */
    private final String RECENT_USED_REGIONS = "com.velrotor.reader.recent_used_regions";

    private static final int HEADER_TYPE = 0;
    private static final int RECENT_ITEM_TYPE = 1;
    private static final int ALL_ITEM_TYPE = 2;

    /**
     * Reads the kiosk's config once. The callback may be null, and then taps do nothing.
     */
    public RegionAdapter(RegionPickerFragment.RegionPickerCallBack callBack) {
        mResources = Application.getVR();
        mCallback = callBack;
        // Decides whether text on the highlighted, theme-coloured row is drawn white or black.
        mIsDarkColor = UIHelper.isColorDark(mResources.getColor(R.color.theme_primary));
        mKioskId = UserConfig.getSelectedKiosk();
        mConfig = AppConfig.getConfig().getNavigation().getItem(mKioskId);
        mRecentUsedCount = mConfig.optInt("region_picker_show_recent_used_count",mResources.getInteger(R.integer.region_picker_show_recent_used_count));
        JSONArray array = mConfig.optJSONArray("regions");

        if (array != null) {
            String customRegion = DebugPrefsUtil.getCustomRegion();
            try {
                // When debug prefs hold a custom region, a trailing entry with id 9999 is retitled
                // in place, or else a new id-9999 entry is appended. Without one, a trailing
                // id-9999 entry is removed. The JSONArray is changed in place. An empty array
                // makes getJSONObject(-1) throw, which is logged and leaves the array as it is.
                if (!TextUtils.isEmpty(customRegion)) {
                    JSONObject customRegionObject = array.getJSONObject(array.length()-1);
                    if (customRegionObject.optInt("id", 0)==9999) {
                        customRegionObject.put("title", customRegion);
                        customRegionObject.put("titles", new JSONArray().put(customRegion));
                    } else {
                        customRegionObject = new JSONObject();
                        customRegionObject.put("id", 9999);
                        customRegionObject.put("title", customRegion);
                        customRegionObject.put("titles", new JSONArray().put(customRegion));
                        array.put(customRegionObject);
                    }
                } else {
                    JSONObject customRegionObject = array.getJSONObject(array.length()-1);
                    if (customRegionObject.optInt("id", 0)==9999) {
                        array.remove(array.length()-1);
                    }
                }
            } catch (JSONException e) {
                L.e(TAG, e.getMessage(), e);
            }
            // Entries that are not objects are skipped. Missing fields take the optInt and
            // optString defaults.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    Region region = new Region(item.optInt("id"),item.optString("title"), item.optString("image_url"));
                    mListOfRegions.add(region);
                }
            }
        }
        // Must run after mListOfRegions is filled, because it keeps only the ids found there.
        initRecentRegions();
    }

    /**
     * Reads the per-kiosk preference, a JSON object keyed by region id whose values hold "id" and
     * "time". A malformed entry is logged and skipped on its own, and an id no longer among the
     * kiosk's regions is skipped. An unparseable string leaves the list as read so far. Nothing
     * loads when the feature flag is off.
     */
    protected void initRecentRegions() {
        // The feature flag comes from the kiosk config and falls back to the boolean resource.
        // saveRegionSelectedTime checks the same flag.
        if(mConfig.optBoolean("region_picker_show_recent_used", mResources.getBoolean(R.bool.region_picker_show_recent_used))) {
            String preference = ReaderPreferenceUtilities.getPreferencesString(RECENT_USED_REGIONS + "." + mKioskId, "{}");
            try {
                JSONObject recentRegionsObject = new JSONObject(preference);
                Iterator<String> iterator = recentRegionsObject.keys();
                while(iterator.hasNext()) {
                    try {
                        JSONObject regionObject = recentRegionsObject.getJSONObject(iterator.next());
                        // getInt and getLong throw on a missing field, so an entry without an id
                        // or a time is dropped by the inner catch.
                        Region region = new Region(regionObject.getInt("id"), regionObject.getLong("time"));
                        // Only ids still among the kiosk's regions are listed.
                        for (Region listed : mListOfRegions) {
                            if (listed.getId() == region.getId()) {
                                mRecentUsedRegions.add(region);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        L.e(TAG, e.getMessage(), e);
                    }
                }
                // Newest first, ordered by RegionTimeComparator.
                Collections.sort(mRecentUsedRegions, new RegionTimeComparator());
            } catch (JSONException e) {
                L.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the full-list index of the selected region for the picker to scroll to, or 0 when
     * that region is absent. While recent regions exist it always returns 0, which keeps the
     * Recent header at the top. Without that section, positions equal list indexes, so the index
     * can be used as an adapter position.
     */
    public int getScrollPositionOfSelectedRegion() {
        int position = 0;
        if (mRecentUsedRegions.size() == 0) {
            for (int i = 0, size = mListOfRegions.size(); size > i; i++) {
                if (mListOfRegions.get(i).getId() == getSelectedRegionId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Read fresh on each call, so a selection changed elsewhere shows on the next bind.
     */
    protected int getSelectedRegionId() {
        return UserConfig.getSelectedRegion(mKioskId);
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Headers use their own layout. Recent rows and full-list rows share the item layout.
        View view = (viewType == HEADER_TYPE) ? layoutInflater.inflate(R.layout.regionpicker_header, parent, false) : layoutInflater.inflate(R.layout.regionpicker_item, parent, false);
        return new RegionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RegionViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER_TYPE) {
            // Only two headers exist: position 0 heads the recent section, and the other header,
            // at k+1, heads the full list.
            if (position == 0) {
                holder.mHeaderTextView.setText(R.string.recent);
            } else {
                holder.mHeaderTextView.setText(R.string.all);
            }
        } else {
            final Region region = getRegion(position);

            // A recent id that is no longer among the kiosk's regions would give null, but
            // initRecentRegions leaves such ids out.
            if (region == null) {
                return;
            }

            // Both views' visibility is set in each branch, because a recycled holder may still
            // carry the other state.
            if (!TextUtils.isEmpty(region.getImageUrl())) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mTextView.setVisibility(View.GONE);
                Glide.with(Application.getAppContext()).load(region.getImageUrl()).into(holder.mImageView);
            } else {
                holder.mImageView.setVisibility(View.GONE);
                holder.mTextView.setVisibility(View.VISIBLE);

                String title = region.getTitle().trim();
                holder.mTextView.setText(title);
            }

            // The selected region is highlighted only once: in the recent section when that
            // section exists, otherwise in the full list. For example, with recent regions
            // present, the selected region's row in the full list keeps the normal background.
            if (region.getId() == getSelectedRegionId() && (mRecentUsedRegions.size() == 0 || getItemViewType(position) == RECENT_ITEM_TYPE)) {
                holder.mLinearLayout.setBackgroundColor(mResources.getColor(R.color.theme_primary));
                holder.mTextView.setTextColor(mIsDarkColor ? Color.WHITE : Color.BLACK);
            } else {
                holder.mLinearLayout.setBackgroundResource(R.drawable.region_picker_selector_background);
                holder.mTextView.setTextColor(mResources.getColor(R.color.dark_grey));
            }

            holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        // Tapping the current region only notifies the callback. A different
                        // region is reported, then stamped with the current time and saved.
                        if (region.getId() != getSelectedRegionId()) {
                            mCallback.newRegionSelected(region.getId(), region.getTitle());
                            final long time = System.currentTimeMillis();
                            Region regionSelected = new Region(region.getId(), time);
                            saveRegionSelectedTime(regionSelected);
                        } else {
                            mCallback.sameRegionSelected();
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps an adapter position to a Region. Recent rows index mRecentUsedRegions at position-1 and
     * resolve that id in the full list. Other rows subtract the two headers and the recent rows.
     * For example, with 3 recent regions, position 5 gives 5 - (2 + 3) = 0, the first region in
     * the full list. Header positions are never passed here.
     */
    private Region getRegion(int position) {
        if (getItemViewType(position) == RECENT_ITEM_TYPE) {
            Region recentRegion = mRecentUsedRegions.get(position-1);

            for (Region region : mListOfRegions) {
                if (region.getId() == recentRegion.getId()) {
                    return region;
                }
            }

            // A recently used region that is not in the list of regions
            return null;
        } else {
            int recentUsedItemCount = mRecentUsedRegions.size();
            if (recentUsedItemCount > 0) {
                position = position - (2 + recentUsedItemCount);
                return mListOfRegions.get(position);
            }
            return mListOfRegions.get(position);
        }
    }

    /**
     * One holder type serves both layouts. findViewById returns null for ids the inflated layout
     * lacks, so header holders leave the item views null, and item holders leave the header text
     * null.
     */
    public class RegionViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTextView;
        LinearLayout mLinearLayout;
        TextView mHeaderTextView;

        public RegionViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.region_picker_item_imageview);
            mTextView = view.findViewById(R.id.region_picker_item_textview);
            mLinearLayout = view.findViewById(R.id.region_picker_overlay);
            mHeaderTextView = view.findViewById(R.id.region_picker_header_text);

        }
    }

    /**
     * With k recent regions, 0 and k+1 are headers, 1..k are recent rows and the rest are
     * full-list rows; with k = 0, every position is a full-list row. For example, with k = 2: 0 is
     * a header, 1-2 are recent, 3 is a header, and 4 onward are full-list rows.
     */
    @Override
    public int getItemViewType(int position) {
        int itemCount = mRecentUsedRegions.size();
        if (itemCount > 0 && (position == 0 || position == itemCount+1)) {
            return HEADER_TYPE;
        } else if (itemCount > 0 && position > 0 && position < itemCount+1) {
            return RECENT_ITEM_TYPE;
        }
        return ALL_ITEM_TYPE;
    }

    /**
     * Removes any entry equal to the new one, as Region.equals defines it, then appends the new
     * one. Past mRecentUsedCount, it sorts newest first and drops the last, oldest entry. For
     * example, with a cap of 3 and three stored picks, a fourth pick pushes out the oldest. The
     * list is written as a JSON object keyed by id string, the shape initRecentRegions reads.
     * JSONObject.put on a repeated key keeps only the last value.
     */
    private void saveRegionSelectedTime(Region region) {
        if (mConfig.optBoolean("region_picker_show_recent_used", mResources.getBoolean(R.bool.region_picker_show_recent_used))) {
            mRecentUsedRegions.remove(region);
            mRecentUsedRegions.add(region);
            if (mRecentUsedRegions.size() > mRecentUsedCount) {
                Collections.sort(mRecentUsedRegions, new RegionTimeComparator());
                mRecentUsedRegions.remove(mRecentUsedRegions.size() - 1);
            }
            JSONObject object = new JSONObject();
            for (Region reg : mRecentUsedRegions) {
                try {
                    JSONObject regionObject = new JSONObject();
                    regionObject.put("id", reg.getId());
                    regionObject.put("time", reg.getSelectedTime());
                    object.put("" + reg.getId(), regionObject);
                } catch (JSONException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }
            ReaderPreferenceUtilities.applyPreferenceValue(RECENT_USED_REGIONS + "." + mKioskId, object.toString());
            L.v(TAG, "Saved recent regions: " + object.toString());
        }
    }

    /**
     * Orders regions newest first. The long difference is reduced to -1, 0 or 1 instead of being
     * cast to int, so large gaps keep their sign. For example, times 100 and 200 give 200 - 100 =
     * 100, so the first region sorts after the second. A null on either side compares as equal.
     */
    public static class RegionTimeComparator implements Comparator<Region> {
        public int compare(Region reg, Region reg2) {
            if (reg != null && reg2 != null) {
                long result = reg2.getSelectedTime()-reg.getSelectedTime();
                if (result < 0) {
                    return -1;
                } else if (result > 0) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * k recent rows add k + 2 positions, one for each row plus the two headers. For example, 10
     * regions with 3 recent give 15; with no recent regions, the count is just the number of
     * regions.
     */
    @Override
    public int getItemCount() {
        int recentUsedItemCount = mRecentUsedRegions.size();
        return (recentUsedItemCount > 0) ? mListOfRegions.size() + recentUsedItemCount + 2 : mListOfRegions.size();
    }

}
