/*
 * Robolectric tests of LoginBuyActivity, opened for issue 2002 with a refid and an error message
 * as extras. The tests expect a login to be refused, a voucher to be refused, a purchase to come
 * back unpaid, and a successful sign-in to return the issue to the caller. open(true) allows only
 * login through the kiosk flags, which hides the tabs, and open(false) leaves all four pager
 * pages. Every outcome is read from one shared message TextView, and answers that arrive later are
 * awaited by polling.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The login and buy screen against the sign-in stand-in, which refuses every login. */
@RunWith(RobolectricTestRunner.class)
public class LoginBuyActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * The issue passed in, which the sign-in test expects back unchanged in the result intent.
     */
    private final ProvisionalKt.ProvisionalItem mIssue = new ProvisionalKt.ProvisionalItem("velrotor", 2002, 2L,
            "Velrotor Weekend", "", true, null, 1, Collections.emptyList(), null);

    private LoginBuyActivity open(boolean onlyLogin) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), LoginBuyActivity.class)
                .putExtra(LoginBuyActivity.EXTRA_PROVISIONAL, mIssue)
                .putExtra("refid", "2002-2")
                .putExtra("error_login_key", "You have no access to this publication.");
        if (onlyLogin) {
            // Only login stays allowed; subscription number, buy and voucher are all switched off.
            intent.putExtra(KioskActivity.SUPPORTS_LOGIN, true).putExtra(KioskActivity.SUPPORTS_SUBSCRIPTION_NUMBER, false)
                    .putExtra(KioskActivity.SUPPORTS_BUY, false).putExtra(KioskActivity.SUPPORTS_VOUCHER, false);
        }
        return Robolectric.buildActivity(LoginBuyActivity.class, intent).setup().get();
    }

    private static String messageOf(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loginbuy_message)).getText().toString();
    }

    /** The view of the page at [position], once the pager shows it. */
    private static View page(LoginBuyActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.loginbuy_pager)).setCurrentItem(position);
        // Idling lets the pager create and attach the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag FragmentPagerAdapter gives its pages by default: the pager id and the
        // position joined with colons. If the page was never created, getView is called on null
        // and throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.loginbuy_pager + ":" + position).getView();
    }

    private static void awaitMessage(Activity activity, String message) {
        ScreenTestSupport.await(() -> message.equals(messageOf(activity)));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() {
        LoginBuyActivity activity = open(true);
        assertEquals("You have no access to this publication.", messageOf(activity));
        // With login as the only option there is nothing to switch between, so the tabs are
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.loginbuy_tabs).getVisibility());

        ((EditText) activity.findViewById(R.id.loginbuy_username)).setText("reader@example.com");
        ((EditText) activity.findViewById(R.id.loginbuy_password)).setText("secret");
        activity.findViewById(R.id.loginbuy_login_button).performClick();

        awaitMessage(activity, "The sign-in service is not available.");
        // A refused login leaves the screen open and stores no email.
        assertFalse(activity.isFinishing());
        assertNull(new UserPreferences().getEmail());
    }

    @Test
    public void anEmptyLoginIsNotSent() {
        LoginBuyActivity activity = open(true);
        activity.findViewById(R.id.loginbuy_login_button).performClick();
        // Checked at once, with no wait: empty fields are caught locally and nothing is sent.
        assertEquals(activity.getString(R.string.loginbuy_missing_input), messageOf(activity));
    }

    @Test
    public void aRefusedVoucherIsNotKept() {
        LoginBuyActivity activity = open(false);
        // Four pages; the voucher page is at position 3 and the purchase options are at position
        // 2.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.loginbuy_pager)).getAdapter().getCount());
        View voucher = page(activity, 3);
        ((EditText) voucher.findViewById(R.id.loginbuy_code)).setText("VOUCHER-1");
        voucher.findViewById(R.id.loginbuy_code_button).performClick();
        // Submitting clears the message right away, before any answer arrives.
        assertEquals("", messageOf(activity));

        awaitMessage(activity, "You have no access to this publication.");
        // A refused voucher must not be stored.
        assertNull(new UserPreferences().getVoucher());
    }

    @Test
    public void buyingAnswersUnpaid() {
        LoginBuyActivity activity = open(false);
        // The purchase page's view is itself the list of buy options.
        RecyclerView options = (RecyclerView) page(activity, 2);
        ScreenTestSupport.await(() -> options.getChildCount() > 0);
        options.getChildAt(0).performClick();

        awaitMessage(activity, activity.getString(R.string.loginbuy_unpaid));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAcceptedSignInHandsBackWhatWasToBeOpened() {
        LoginBuyActivity activity = open(true);
        // setValue on the main thread notifies active observers at once, so the result can be
        // checked without waiting.
        activity.getViewModel(StandardLoginFragmentViewModel.class).getSignedIn().setValue(true);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Both the issue and its refid must come back exactly as they were passed in.
        assertEquals(mIssue, result.getSerializableExtra(LoginBuyActivity.EXTRA_PROVISIONAL));
        assertEquals("2002-2", result.getStringExtra("refid"));
    }
}
