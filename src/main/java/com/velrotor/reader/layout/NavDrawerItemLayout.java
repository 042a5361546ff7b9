/*
 * Displays one navigation drawer entry from a JSON item and opens the item's screen when tapped.
 * bind has to run before any click, since it stores the activity and item that startActivity
 * reads. A click either starts the screen directly or first hands the item to a user-validation
 * task, which receives this view. startActivity maps the item's type to a screen and passes the
 * item id along. It then finishes the current screen unless that screen is the start item.
 * handleValidationNoAccess calls the activity's startLoginBuyActivity with every argument null or
 * 0.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;

import org.json.JSONObject;

/**
 * One entry of the navigation drawer, made from a navigation item of the app config ("id",
 * "type", "title"; "url" for web pages). An item with
 * "validate_user" opens only after the saved login is accepted.
 */
public class NavDrawerItemLayout extends LinearLayout {

    /**
     * Values of an item's "type"; the kiosk type comes from AppConfig. Audio universe, app link
     * and consent dialog have no case in startActivity, so such items open nothing through it.
     */
    public static final String TYPE_LIBRARY = "library";
    public static final String TYPE_ARCHIVE_SEARCH = "archive_search";
    public static final String TYPE_SETTINGS = "settings";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_RSS = "rss";
    public static final String TYPE_YOUTUBE = "youtube";
    public static final String TYPE_AUDIO_UNIVERSE = "audio_universe";
    public static final String TYPE_APP_LINK = "app_link";
    public static final String TYPE_CONSENT_DIALOG = "consent_dialog";
    public static final String TYPE_BOOKMARKS = "bookmarks";

    protected BaseActivity mActivity;
    protected String mTitle;
    protected JSONObject mConfig;

    public NavDrawerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the item content into this layout itself, so the title view is a direct part of
        // it.
        inflate(context, R.layout.navdrawer_item_content, this);
    }

    public void bind(BaseActivity activity, JSONObject config) {
        mActivity = activity;
        mConfig = config;
        mTitle = config.optString("title");
        ((TextView) findViewById(R.id.navdrawer_item_title)).setText(mTitle);
    }

    public void handleNavDrawerClick(BaseActivity activity) {
        // optBoolean gives false for a missing key, so items open directly unless they ask for
        // validation. The spinner is turned on first, and the task gets the activity's
        // authenticateManager, the activity and this view.
        if (mConfig.optBoolean("validate_user")) {
            activity.setSpinnerState(true);
            NavDrawerValidateUserTask.Companion.validateUser(activity.authenticateManager, activity, this);
        } else {
            startActivity();
        }
    }

    protected void startActivity() {
        // Types with a screen class fall through to the shared intent code below. Settings and web
        // items start their own screen and return, and unknown types return without opening
        // anything.
        String type = mConfig.optString("type");
        Class<?> screen;
        switch (type) {
            case AppConfig.TYPE_KIOSK:
                screen = KioskActivity.class;
                break;
            case TYPE_LIBRARY:
                screen = LibraryActivity.class;
                break;
            case TYPE_ARCHIVE_SEARCH:
                screen = ArchiveSearchActivity.class;
                break;
            case TYPE_RSS:
                screen = RssActivity.class;
                break;
            case TYPE_YOUTUBE:
                screen = YoutubeOverviewActivity.class;
                break;
            case TYPE_BOOKMARKS:
                screen = BookmarksActivity.class;
                break;
            case TYPE_SETTINGS:
                mActivity.startActivity(new Intent(mActivity, SettingsActivity.class));
                return;
            case TYPE_WEB:
                WebActivity.openWebActivity(mActivity, mConfig.optString("url"), mTitle);
                return;
            default:
                return;
        }
        Intent intent = new Intent(mActivity, screen).putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, mConfig.optString("id"));
        // The start screen below is brought back as it was, pages and all, rather than opened again.
        JSONObject start = AppConfig.getConfig().getNavigation().getItem(0);
        // Only an item whose id equals the first navigation item's id gets these flags; a null
        // first item skips the check.
        if (start != null && start.optString("id").equals(mConfig.optString("id"))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        mActivity.startActivity(intent);
        // Drawer screens replace each other; the start screen stays below them.
        if (!mActivity.isStartNavDrawerItem()) {
            mActivity.finish();
        }
    }

    protected void handleValidationNoAccess() {
        mActivity.startLoginBuyActivity(null, 0, null, null);
    }
}
