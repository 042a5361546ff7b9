/*
 * Parses the JSON reply to an authentication request into error, message, reason and asset URLs.
 * Success means only that no error value was read. As a side effect, parsing stores user data in
 * the static User helper and, on success, also stores the user id type, id data and user id, and
 * reinitializes every tracker. The second constructor builds a response from known values without
 * touching User or the trackers. The authorized flag is never read from JSON and is set only
 * through setAuthorized.
 */
package com.velrotor.reader.base.model;

import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.User;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AuthenticateResponse implements Serializable {

	private static final long serialVersionUID = 2958425402147064999L;

	private static final String TAG = "AuthenticateResponse";

	public final static String PAGE = "[PAGE]";

	private static final String USER_ID = "user_id";

	private static final String ERROR = "error";

	private static final String MESSAGE = "message";

	private static final String REASON = "reason";

	private static final String ACCESS_TYPE = "access_type";

	private static final String USER_ID_TYPE = "user_id_type";

	private static final String USER_ID_FIELDS = "user_id_fields";

	private final static String URLS = "urls";

	private final static String USER_DATA = "user_data";

	private final static String TEASER = "teaser";

	private final static String BACKDROP = "backdrop";

	private final static String BACKDROP_WEBP_SMALL = "backdrop_1024webp";

	private final static String BACKDROP_WEBP_LARGE = "backdrop_2048webp";

	private final static String BACKDROP_JPG_LARGE = "backdrop_1536jpg";

	private final static String VECTOR = "vector";

	private final static String ARCHIVE = "archive";

	private String mError = null;

	private String mMessage = null;

	private String mReason = null;

	private String mTeaser = null;

	private String mBackdrop = null;

	private String mBackdropWebpSmall = null;

	private String mBackdropWebpLarge = null;

	private String mBackdropJpgLarge = null;

	private String mVector = null;

	private String mArchive = null;

	private JSONObject mJsonObject = null;

	private boolean mAuthorized;

	/**
	 * The JSON object stays null here, and isSuccessful() depends only on whether error is null.
	 */
	public AuthenticateResponse(final String error, String message, String reason) {
		mError = error;
		mMessage = message;
		mReason = reason;

	}

	/**
	 * If data is not valid JSON, the exception is logged and its message becomes the error, so
	 * isSuccessful() then reports false.
	 */
	public AuthenticateResponse(final String data) throws IOException {
		try {
			final JSONObject jsonObj = new JSONObject(data);
			mJsonObject = jsonObj;
			L.d(TAG, "Auth response: " + jsonObj.toString());

			// The null fallback keeps missing keys as null, so a reply without an error key counts
			// as successful.
			mError = jsonObj.optString(ERROR, null);

			mMessage = jsonObj.optString(MESSAGE, null);

			mReason = jsonObj.optString(REASON, null);

			// When the reply has no urls object, every asset getter returns null.
			JSONObject urls = jsonObj.optJSONObject(URLS);
			if (urls != null) {
				mTeaser = urls.optString(TEASER, null);
				mBackdrop = urls.optString(BACKDROP, null);
				mBackdropWebpSmall= urls.optString(BACKDROP_WEBP_SMALL, null);
				mBackdropWebpLarge= urls.optString(BACKDROP_WEBP_LARGE, null);
				mBackdropJpgLarge= urls.optString(BACKDROP_JPG_LARGE, null);
				mVector = urls.optString(VECTOR, null);
				mArchive = urls.optString(ARCHIVE, null);
			}

			JSONObject userData = jsonObj.optJSONObject(USER_DATA);
			if (userData != null) {
				// access_type from user_data replaces the top-level reason, and the top-level
				// value is kept when access_type is absent.
				mReason = userData.optString(ACCESS_TYPE, mReason);
			}
			// This runs even when user_data is missing, and then passes null.
			User.setUserData(userData);

			if (isSuccessful()) {
				// If user_id_type is absent, User.CLIENT_TYPE is stored.
				User.setUserIdType(jsonObj.optString(USER_ID_TYPE, User.CLIENT_TYPE));

				JSONArray userJsonArray = jsonObj.optJSONArray(USER_ID_FIELDS);
				if (userJsonArray != null && userJsonArray.length() > 0) {
					// Only the first element of user_id_fields is used, and trackers are
					// reinitialized so they pick it up.
					String userIdData = userJsonArray.optString(0);
					User.setUserIdData(userIdData);
					for (final AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
						tracker.reinitialize();
					}
				}

				// A missing user_id is stored as an empty string, not null, and trackers are
				// reinitialized again afterwards.
				String user_id = jsonObj.optString(USER_ID, "");
				User.setUserId(user_id);
				for (final AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
					tracker.reinitialize();
				}

			}

		} catch (JSONException e) {
			L.e(TAG, "JSONException: " + e.getMessage(), e);
			L.e(TAG, "JSON data was : " + data);
			mError = e.getMessage();
		}
	}

	/**
	 * The large JPG is used only when the screen asks for it and the reply supplied one. Otherwise
	 * the plain backdrop is returned, which may be null.
	 */
	public final String getBackdrop() {
		if(Screen.useLargeJpg() && mBackdropJpgLarge != null){
			return mBackdropJpgLarge;
		}else{
			return mBackdrop;
		}
	}

	/**
	 * Returns null when the screen does not use WebP or neither WebP size was supplied. The large
	 * image needs both a value and Screen.useLargeWebP(), and the small one is the fallback.
	 */
	public final String getWebpBackdrop() {
		if(Screen.useWebP()){
			if(mBackdropWebpLarge != null && Screen.useLargeWebP()){
				return mBackdropWebpLarge;
			}else if(mBackdropWebpSmall != null){
				return mBackdropWebpSmall;
			}
		}
		return null;
	}

	public final String getArchive() {
		return mArchive;
	}

	public final String getError() {
		return mError;
	}

	public final JSONObject getJsonObject() {
		return mJsonObject;
	}

	public final String getMessage() {
		return mMessage;
	}

	public String getReason() {
		return mReason;
	}

	public final String getTeaser() {
		return mTeaser;
	}

	public final String getVector() {
		return mVector;
	}

	/**
	 * False unless setAuthorized(true) was called.
	 */
	public boolean isAuthorized() {
		return this.mAuthorized;
	}

	public boolean isSuccessful() {
		return mError == null;
	}

	public void setAuthorized(boolean authorized) {
		this.mAuthorized = authorized;
	}

}
