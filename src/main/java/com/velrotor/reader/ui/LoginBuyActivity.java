/*
 * Builds one pager page for each sign-in method that the caller's SUPPORTS_* extras enable, and
 * wires the pages to a StandardLoginFragmentViewModel. The pages report through that view model.
 * Error text replaces the message, busy drives the spinner, and signedIn ends the screen. The
 * provisional issue from EXTRA_PROVISIONAL is stored on the view model before the pages are made,
 * so that BuyFragment can send it with a purchase.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.LoginAction;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The login and buy screen: a page for each way in that the SUPPORTS_* extras allow (login,
 * subscription number, purchase, voucher), under the message the caller passed. Once the sign-in
 * service accepts, the screen ends with RESULT_OK and hands back the extras it was started with
 * (the issue, page, article ref, search results or RSS item to open).
 */
public class LoginBuyActivity extends BaseActivity {

    /**
     * Intent key of the ProvisionalKt.ProvisionalItem that is put on the view model. The extra may
     * be absent, which leaves the provisional null.
     */
    public static final String EXTRA_PROVISIONAL = "loginbuy.provisional_key";

    @Inject
    AuthenticateManager authenticateManager;

    /**
     * Pages and their tab titles. addPage keeps the two lists in step, so equal indices belong
     * together.
     */
    private final List<Fragment> mPages = new ArrayList<>();
    private final List<CharSequence> mTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginbuy);
        setTitle(R.string.loginbuy_title);
        Intent intent = getIntent();
        StandardLoginFragmentViewModel viewModel = getViewModel(StandardLoginFragmentViewModel.class);
        viewModel.setProvisional((ProvisionalKt.ProvisionalItem) intent.getSerializableExtra(EXTRA_PROVISIONAL));
        TextView message = findViewById(R.id.loginbuy_message);
        // The first message is the caller's login error. A null or empty message hides the view.
        showMessage(message, intent.getStringExtra(LoginAction.ERROR_LOGIN_KEY));
        viewModel.getError().observe(this, error -> showMessage(message, error));
        viewModel.getBusy().observe(this, this::setSpinnerState);
        viewModel.getSignedIn().observe(this, signedIn -> {
            if (signedIn) {
                // putExtras copies every extra of the starting intent into the result, so the
                // caller gets back what it needs to continue.
                setResult(RESULT_OK, new Intent().putExtras(intent));
                finish();
            }
        });

        // Pages are added in this order: login, subscription number, purchase, voucher. Each extra
        // falls back to the matching mSupports value when absent.
        addPage(intent.getBooleanExtra(KioskActivity.SUPPORTS_LOGIN, mSupportsLogin), new StandardLoginFragment(), R.string.loginbuy_tab_login);
        addPage(intent.getBooleanExtra(KioskActivity.SUPPORTS_SUBSCRIPTION_NUMBER, mSupportsSubscriptionNumber),
                new SubscriptionFragment(), R.string.loginbuy_tab_subscription);
        addPage(intent.getBooleanExtra(KioskActivity.SUPPORTS_BUY, mSupportsBuy), new BuyFragment(), R.string.loginbuy_tab_buy);
        addPage(intent.getBooleanExtra(KioskActivity.SUPPORTS_VOUCHER, mSupportsVoucher), new VoucherFragment(), R.string.loginbuy_tab_voucher);
        ViewPager pager = findViewById(R.id.loginbuy_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        TabLayout tabs = findViewById(R.id.loginbuy_tabs);
        tabs.setupWithViewPager(pager);
        // The tabs are hidden when one page or none is enabled.
        tabs.setVisibility(mPages.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void addPage(boolean supported, Fragment page, int title) {
        if (supported) {
            mPages.add(page);
            mTitles.add(getString(title));
        }
    }

    private static void showMessage(TextView view, String message) {
        view.setText(message);
        view.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
