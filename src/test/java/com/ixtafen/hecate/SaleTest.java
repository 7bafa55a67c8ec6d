/*
 * Tests the special sale and the pieces it is built from, from inside its package. An online
 * parameter drives the whole flow: a dialog with prices and a toolbar banner, then a purchase.
 * ImageCache must refuse content that is no image. SaleManager parses the config, choosing titles
 * by locale and the first enabled sale that covers today. SalePrices builds the price texts and
 * the discount. SaleManager2's schedules are checked through a Controller that counts each
 * BillingListener call. The .HECATE_SD prefs are seeded to place the first start in time and read
 * back to see the sale state.
 */
package com.ixtafen.hecate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient2;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cyroren.nodraw3d.App;
import com.cyroren.nodraw3d.AppRun;
import com.cyroren.nodraw3d.HomeSteps;
import com.cyroren.nodraw3d.NoExit;
import com.cyroren.nodraw3d.VipTest;
import com.cyroren.nodraw3d.data.SubscriptionConfig;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.ew.sdk.SDKAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The special sale, and the schedule, config and prices it rests on (in SaleManager's
 * package, whose classes are package-private).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    @Test
    public void onlineSaleOffersDialogAndToolbarBanner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an earlier run: rated, first started a day ago
        app.getSharedPreferences("n3d_app", 0).edit().putBoolean("isRate", true).commit();
        SharedPreferences prefs = app.getSharedPreferences(".HECATE_SD", 0);
        // The first start is placed one day back, so the 10-second wait before the config is read
        // has passed.
        prefs.edit().putLong("HXP", System.currentTimeMillis() - 86400000L).commit();
        ActivityController<MainActivity> controller = HomeSteps.started();
        MainActivity activity = controller.get();
        VipTest.addSubscriptions();
        BillingClientImpl.addSkuDetails(sku("monthly_sale_subscription", "$2.99", 2990000));
        BillingClientImpl.addSkuDetails(sku("yearly_sale_subscription", "$9.99", 9990000));
        View toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());

        // the ad SDK's parameter brings a sale; the user comes back to the app and is offered it
        SDKAgent.onlineParams.put("sale_hecate", "[" + sale(101, 1231, 1, "{en:'Big Sale',de:'Ausverkauf'}",
                SubscriptionConfig.currentSku + "/models%2Fgarden.png?alt=media") + "]");
        // A full pause and return brings the activity back to resume. On that return the app reads
        // the sale parameter and offers the sale.
        controller.pause().stop().restart().start().resume();
        Dialog dialog = HomeSteps.dialogWith(R.id.dlg_hecate_title);
        assertEquals(2, prefs.getInt("H2D", -1));
        assertEquals("Big Sale", text(dialog, R.id.dlg_hecate_title));
        // The countdown reads "Ends in H:MM:SS".
        assertTrue(text(dialog, R.id.dlg_hecate_sec).matches("Ends in \\d+:\\d\\d:\\d\\d"));
        // Prices arrive after the dialog shows, so the test waits until the regular price appears
        // in parentheses.
        HomeSteps.waitFor(() -> text(dialog, R.id.dlg_hecate_btn1).contains("("));
        // The regular prices come from VipTest's monthly and yearly rows. The discount is 1 −
        // 9.99/19.99 ≈ 0.5003, shown as 50% OFF.
        assertEquals("$2.99(4.99) per month", text(dialog, R.id.dlg_hecate_btn1));
        assertEquals("$9.99(19.99) per year", text(dialog, R.id.dlg_hecate_btn2));
        assertEquals("50% OFF", text(dialog, R.id.dlg_hecate_sale_text));
        AppRun.shownBitmap(dialog.findViewById(R.id.dlg_hecate_img));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.mNavSaleImageView)).getDrawable() != null);

        dialog.findViewById(R.id.dlg_hecate_btn2).performClick();
        // The second button launches the yearly sale product.
        assertEquals("yearly_sale_subscription", last(BillingClientImpl.launchedFlows).getSku());
        dialog.findViewById(R.id.dlg_close).performClick();
        assertFalse(dialog.isShowing());

        // the toolbar banner opens it again; buying the sale closes it and hides the banner
        toolbar.performClick();
        Dialog again = HomeSteps.dialogWith(R.id.dlg_hecate_title);
        BillingClientImpl.completePurchase(new Purchase("{productId:'yearly_sale_subscription'}", ""), BillingClient.SkuType.SUBS);
        AppRun.idle(100);
        assertFalse(again.isShowing());
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(activity.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(App.getAppInstance().isInitialized());
        assertEquals("SubVIP", last(UnityPlayer.messages)[1]);
    }

    /** ImageCache: a banner that is no image gives no bitmap and leaves no cache file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerThatIsNoImageIsNotCached() throws Exception {
        String base = AppRun.serveContent();
        Context app = RuntimeEnvironment.getApplication();
        // The JSON file is not an image, so no bitmap comes back and the cache folder is left with
        // no files.
        assertNull(new ImageCache(app).loadImage(base + "/models%2Fmodels_v1.json?alt=media"));
        assertEquals(0, new File(app.getCacheDir(), "_HECATE_CACHE_").list().length);
    }

    /** SaleManager.loadConfig with localizedTitle, then applySale. */
    @Test
    public void configParsingAndTodaysSale() {
        NoExit.install();
        // An empty parameter leaves the manager marked as not loaded.
        SDKAgent.onlineParams.put("sale_hecate", "");
        SaleManager m = new SaleManager();
        m.loadConfig();
        assertFalse(m.loaded);

        int today = DisplayUtils.getMonthDay();
        // Of the six entries, the first four are kept. The fifth lacks colours and a title and is
        // not kept. The complete sixth entry after it is not kept either.
        SDKAgent.onlineParams.put("sale_hecate", "[" + String.join(",",
                sale(today, today, 0, "{'pt-BR':'desligada',pt:'x',en:'x'}", null),
                sale(today, today - 1, 1, "{pt:'nunca',en:'x'}", null),
                sale(today, today, 1, "{de:'heute',en:'today'}", "x.png"),
                sale(today, today, 1, "{de:'heute'}", null),
                "{start:101,end:1231,enable:1}",
                sale(today, today, 1, "{en:'dropped'}", null)) + "]");
        Locale locale = Locale.getDefault();
        // The locale is set only while the manager is built, so it takes pt-BR at construction.
        // The first entry picks pt-BR over pt. The second falls back to pt. The third has no
        // Portuguese and falls back to en. The fourth has only de and gets an empty title.
        Locale.setDefault(new Locale("pt", "BR"));
        m = new SaleManager();
        Locale.setDefault(locale);
        m.loadConfig();
        assertTrue(m.loaded);
        assertEquals(4, m.sales.size());
        assertEquals("desligada", m.sales.get(0).title);
        assertEquals("nunca", m.sales.get(1).title);
        assertEquals("today", m.sales.get(2).title);
        assertEquals("", m.sales.get(3).title);
        assertEquals("", m.sales.get(0).imageUrl);
        assertEquals("x.png", m.sales.get(2).imageUrl);

        // the first enabled sale that holds today (both ends included) wins
        SaleManager.SaleConfig dest = new SaleManager.SaleConfig();
        // Entry 0 is disabled and entry 1 ended yesterday, so entry 2 wins. Removing index 2 twice
        // drops both entries that cover today, and no sale applies.
        assertTrue(m.applySale(dest));
        assertEquals("today", dest.title);
        m.sales.remove(2);
        m.sales.remove(2);
        assertFalse(m.applySale(dest));
    }

    /** SalePrices: the offered price, the regular one struck through in red, the yearly discount. */
    @Test
    public void salePriceTexts() throws Exception {
        NoExit.install();
        Context context = RuntimeEnvironment.getApplication();
        SaleManager.SalePrices prices = new SaleManager.SalePrices();
        prices.monthSku = sku("m", "$2.99", 2990000);
        // Without the sku of the regular amount there is no text.
        assertNull(prices.buildMonthlyPriceText(context));
        prices.monthAmountSku = sku("c", "$0.50", 500000);
        Spanned month = prices.buildMonthlyPriceText(context);
        assertEquals("$2.99(.50) per month", month.toString());
        StrikethroughSpan strike = month.getSpans(0, month.length(), StrikethroughSpan.class)[0];
        ForegroundColorSpan red = month.getSpans(0, month.length(), ForegroundColorSpan.class)[0];
        // The strike covers characters 6 to 9, the .50 inside the parentheses. The 0.50 amount is
        // shown without its leading zero.
        assertEquals(6, month.getSpanStart(strike));
        assertEquals(9, month.getSpanEnd(strike));
        assertEquals(0xffff0000, red.getForegroundColor());

        prices.yearSku = sku("y", "$999.99", 999990000);
        prices.yearAmountSku = sku("c", "$1,234.56", 1234560000);
        // The regular amount 1,234.56 is shown rounded to whole units with grouping, as 1,235. The
        // discount is 1 − 999.99/1234.56 ≈ 0.19, so 19% OFF.
        assertEquals("$999.99(1,235) per year", prices.buildYearlyPriceText(context).toString());
        assertEquals("19% OFF", prices.discountPercent());
    }

    /**
     * SaleManager2: a day's offer when there are saved works, restored on the next start, never again
     * after; a config sale waits 10 s after the first start, is kept with its look, a clock set back ends it.
     */
    @Test
    public void saleSchedules() throws Exception {
        NoExit.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(".HECATE_SD", 0);
        int today = DisplayUtils.getMonthDay();
        // A single enabled sale covering only today, titled Holiday.
        SDKAgent.onlineParams.put("sale_hecate", "[" + sale(today, today, 1, "{en:'Holiday'}", null) + "]");
        Controller c = new Controller();
        // onQueryResult will return true, so the first check finds saved works and takes the day's
        // offer path.
        c.works = true;
        manager(activity, c).checkSale();
        // The offer shows once, sets H2D to 1 and stores an HDP of about one day, within one
        // second.
        HomeSteps.waitFor(() -> c.shown == 1);
        assertEquals(1, prefs.getInt("H2D", -1));
        assertEquals(86400000L, prefs.getLong("HDP", 0), 1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SaleManager2 next = manager(activity, c);
        // A new manager and its check restore the offer, bringing the shown count to 3.
        next.checkSale();
        assertEquals(3, c.shown);
        // a premium user: hidden once, not checked
        c.ready = true;
        next.checkSale();
        next.checkSale();
        assertEquals(1, c.released);
        c.ready = false;
        // An HCZ time just over a day old ends the day's offer as soon as a manager is built: H2D
        // becomes −1 and HAC is set.
        prefs.edit().putLong("HCZ", System.currentTimeMillis() - 86400001L).commit();
        manager(activity, c);
        assertEquals(-1, prefs.getInt("H2D", 0));
        assertTrue(prefs.getBoolean("HAC", false));
        // the works are not asked again, and the config is not read within 10 s of the first start
        manager(activity, c).checkSale();
        // The sleep and idle give any background work time to run, so the unchanged counts below
        // are final.
        Thread.sleep(200);
        AppRun.idle(100);
        assertEquals(1, c.queries);
        assertEquals(3, c.shown);
        assertEquals(-1, prefs.getInt("H2D", 0));

        // The first start now lies just over 10 s back, so the config is read, the sale shows a
        // fourth time and H2D becomes 2.
        prefs.edit().putLong("HXP", System.currentTimeMillis() - 10001L).commit();
        manager(activity, c).checkSale();
        HomeSteps.waitFor(() -> c.shown == 4);
        assertEquals(2, prefs.getInt("H2D", -1));
        assertEquals(86400000L, prefs.getLong("HDP", 0), 1000);
        SDKAgent.onlineParams.clear();
        // With the parameter cleared, the dialog still shows Holiday, so the sale's look was kept
        // from the earlier read.
        manager(activity, c).showSaleDialog();
        assertEquals(5, c.shown);
        assertEquals("Holiday", text(ShadowDialog.getLatestDialog(), R.id.dlg_hecate_title));
        // An HCZ time an hour ahead counts as a clock set back. The next check ends the sale and
        // releases the controller a second time.
        prefs.edit().putLong("HCZ", System.currentTimeMillis() + 3600000L).commit();
        manager(activity, c).checkSale();
        assertEquals(-1, prefs.getInt("H2D", 0));
        assertEquals(2, c.released);
    }

    /**
     * Counts each BillingListener call and answers the queries from its works and ready flags. The
     * fields are volatile because the manager may call from other threads while the test polls
     * them.
     */
    static class Controller implements BillingListener {
        volatile boolean works, ready;
        volatile int shown, released, queries;

        public void onProductDetails(SaleManager2 sales) { shown++; }

        public void onPurchasesUpdated(List<Purchase> purchases) { }

        public boolean onQueryResult(TaskRunner taskRunner) { queries++; return works; }

        public boolean isReady() { return ready; }

        public void release() { released++; }
    }

    /**
     * Every test builds its managers this same way, with the normal sale dialog style and a new
     * billing client.
     */
    private static SaleManager2 manager(Activity activity, Controller controller) {
        return new SaleManager2(activity, 0, BillingClient2.newBuilder2(activity).build(), R.style.SaleDialogNormal, controller);
    }

    /**
     * Builds one sale entry with fixed colours. start and end are month-day numbers of the kind
     * DisplayUtils.getMonthDay gives, so 101 to 1231 covers the whole year. img is left out when
     * it is null.
     */
    private static String sale(int start, int end, int enable, String title, String img) {
        return "{start:" + start + ",end:" + end + ",enable:" + enable + ",btnTextColor:'#ff0000',saleOffColor:'#00ff00'"
                + ",bgColor:'#0000ff',titleColor:'#ffffff',salesTextColor:'#ffff00',title:" + title
                + (img == null ? "" : ",img:'" + img + "'") + "}";
    }

    /**
     * Builds a subscription sku from its id, shown price and price in micros.
     */
    private static SkuDetails sku(String id, String price, long micros) throws Exception {
        return new SkuDetails("{productId:'" + id + "',type:'subs',price:'" + price + "',price_amount_micros:" + micros + "}");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest entry, such as the last flow launched or the last message sent to Unity.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
