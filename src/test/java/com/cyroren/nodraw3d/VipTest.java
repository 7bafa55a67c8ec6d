/*
 * Tests the VIP dialog that is reached from the paint bucket dialog, and the billing answers
 * behind its prices. The prices come from the billing client's sku list. Each subscription click
 * launches a purchase flow and is counted in UsageStats. A restore with nothing owned keeps the
 * dialog open. A completed purchase closes it, sets App initialized and tells Unity. Reopening the
 * dialog with the subscription owned restores it and closes. The second test drives
 * SkuDetailsHandler directly through several responses: lost connections, other errors, a
 * dismissed dialog and an answer from another thread. addSubscriptions is public so SaleTest can
 * use it.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cyroren.nodraw3d.presenter.MainPresenter2;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The VIP dialog, and the billing answers its prices rest on. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /** The store knows the three subscriptions (a start leaves it empty). */
    public static void addSubscriptions() throws Exception {
        // Each row holds a name, its shown price and the price in micros, the price times
        // 1,000,000, so $4.99 gives 4990000. Product ids are the name plus _subscription.
        for (String[] s : new String[][]{{"weekly", "$1.99", "1990000"}, {"monthly", "$4.99", "4990000"}, {"yearly", "$19.99", "19990000"}}) {
            BillingClientImpl.addSkuDetails(new SkuDetails("{productId:'" + s[0] + "_subscription',type:'subs',price:'"
                    + s[1] + "',price_amount_micros:" + s[2] + "}"));
        }
    }

    @Test
    public void vipDialogSubscribesRestoresAndCloses() throws Exception {
        MainActivity activity = HomeSteps.start();
        addSubscriptions();
        // in a game Unity offers the paint bucket, whose dialog leads to VIP
        activity.getCallBack().getPaintBucketFormWatchAd();
        HomeSteps.dialogWith(R.id.goto_vip_page).findViewById(R.id.goto_vip_page).performClick();
        Dialog vip = HomeSteps.dialogWith(R.id.vip_week);
        TextView week = vip.findViewById(R.id.vip_week), month = vip.findViewById(R.id.vip_month), year = vip.findViewById(R.id.vip_year);
        assertTrue(week.getText().toString().contains("$1.99"));
        assertEquals(activity.getString(R.string.month_sub_for) + "$4.99", month.getText().toString());
        assertEquals(activity.getString(R.string.year_sub_for) + "$19.99", year.getText().toString());

        week.performClick();
        month.performClick();
        year.performClick();
        year.performClick();
        // The four clicks launch four flows, and index 3 is the fourth, the second yearly click.
        assertEquals("yearly_subscription", BillingClientImpl.launchedFlows.get(3).getSku());
        assertEquals(1, activity.getEvent().weekClickCount);
        assertEquals(1, activity.getEvent().monthClickCount);
        // Two clicks on the yearly offer count twice, so each click is counted, not each distinct
        // offer.
        assertEquals(2, activity.getEvent().yearClickCount);

        vip.findViewById(R.id.vip_recovery).performClick();
        // Nothing is owned yet, so the restore shows recovery_sub_not_exist and the dialog stays
        // up.
        HomeSteps.awaitToast(activity, R.string.recovery_sub_not_exist);
        assertTrue(vip.isShowing());

        // Completing a weekly purchase shows purchase_successful, sets initialized, closes the
        // dialog and sends SubVIP to Unity.
        BillingClientImpl.completePurchase(new Purchase("{productId:'weekly_subscription'}", ""), SkuType.SUBS);
        AppRun.idle(100);
        assertEquals(activity.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(App.getAppInstance().isInitialized());
        assertFalse(vip.isShowing());
        assertEquals("SubVIP", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1]);

        // opened again with the subscription owned, it restores it and closes
        App.getAppInstance().setInitialized(false);
        activity.getGotoVipDialog().invoke();
        HomeSteps.awaitToast(activity, R.string.recovery_sub_success);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(App.getAppInstance().isInitialized());
    }

    /** SkuDetailsHandler: a lost connection queries once more, OK fills the prices, anything else stops it. */
    @Test
    public void skuDetailsResponses() throws Exception {
        MainActivity activity = HomeSteps.start();
        addSubscriptions();
        MainPresenter2 presenter = activity.getPresenter();
        List<SkuDetails> details = new ArrayList<>(BillingClientImpl.skuDetails);
        String month = activity.getString(R.string.month_sub_for) + "$4.99";
        Button[] b = {new Button(activity), new Button(activity), new Button(activity)};

        MainPresenter2.SkuDetailsHandler handler = presenter.new SkuDetailsHandler(shown(activity), b[0], b[1], b[2], true);
        // The first lost connection queries once more, and that query fills b[1] with the monthly
        // price.
        handler.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
        assertEquals(month, b[1].getText().toString());
        b[1].setText("");
        // The retry is already used, so this second loss stops the handler and the OK after it
        // leaves b[1] blank.
        handler.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
        handler.onSkuDetailsResponse(BillingResponse.OK, details);
        assertEquals("", b[1].getText().toString());

        handler = presenter.new SkuDetailsHandler(shown(activity), b[0], b[1], b[2], true);
        // USER_CANCELED stops the handler too, so the following OK leaves b[1] as the blank set
        // earlier.
        handler.onSkuDetailsResponse(BillingResponse.USER_CANCELED, null);
        handler.onSkuDetailsResponse(BillingResponse.OK, details);
        Dialog closed = shown(activity);
        closed.dismiss();
        // A handler built for a dismissed dialog leaves the buttons as they are.
        presenter.new SkuDetailsHandler(closed, b[0], b[1], b[2], true).onSkuDetailsResponse(BillingResponse.OK, details);
        assertEquals("", b[1].getText().toString());

        // from a billing thread the texts are set on the main thread; a null list keeps them
        MainPresenter2.SkuDetailsHandler fromThread = presenter.new SkuDetailsHandler(shown(activity), b[0], b[1], b[2], true);
        // An OK with a null list changes no text.
        fromThread.onSkuDetailsResponse(BillingResponse.OK, null);
        Thread t = new Thread(() -> fromThread.onSkuDetailsResponse(BillingResponse.OK, details));
        t.start();
        // After the thread ends the text is still blank, since the update was posted to the main
        // looper; it shows after idling.
        t.join();
        assertEquals("", b[1].getText().toString());
        AppRun.idle(10);
        assertEquals(month, b[1].getText().toString());
    }

    /**
     * Gives the handler a showing dialog, since a dismissed one makes it leave the buttons alone.
     */
    private static Dialog shown(MainActivity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        return dialog;
    }
}
