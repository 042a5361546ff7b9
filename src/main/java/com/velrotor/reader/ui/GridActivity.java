/*
 * Titles the screen from the intent and hosts a KioskGridFragment that shows the issues of the
 * passed titles. It implements the fragment's scroll callback with an empty method.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

/** The issues of the titles in extra_titles ("customer/folderId") as a grid, under the extra_title. */
public class GridActivity extends BaseActivity implements KioskFragment.OnScrolledListener {

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TITLES = "extra_titles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, and adding it again would stack a second grid.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putStringArray(KioskGridFragment.TITLES, getIntent().getStringArrayExtra(EXTRA_TITLES));
            // Asks the grid to pad its top for the toolbar.
            args.putBoolean(KioskGridFragment.TOOLBAR_TOP_PADDING, true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.grid_fragment_placeholder, KioskGridFragment.newInstance(args))
                    .commit();
        }
    }

    /** The toolbar stays put above the grid. */
    @Override
    public void scrollContent(int position, int absoluteScrollY, int dY) {
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
