// Stand-in for the YouTube Android Player API jar (not published on any Maven repository).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
