/*
 * Schedules a subscription sale, stores its time window in shared preferences so the sale survives
 * restarts, and shows a dialog for it. The constructor restores a saved sale type and window.
 * After that, checkSale either re-checks that window against the clock or runs a background query.
 * The query first asks the controller for a type 1 sale, and otherwise loads a type 2 sale
 * configuration. Opening a window saves state, then on the main thread hands this manager to the
 * controller and opens the inner dialog, which counts down, loads prices for four SKUs and starts
 * purchases. The flags visible and suppressed are read across the worker and main threads.
 */
package com.ixtafen.hecate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient2;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixtafen.hecate.SaleManager.SaleConfig;
import com.ixtafen.hecate.SaleManager.SalePrices;
import com.ixtafen.hecate.billing.BillingHelper;
import com.ixtafen.hecate.billing.BillingListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own purchase listener, its own billing listener and the background task; run() is
 * the body that checkSale submits to the runner.
 */
public class SaleManager2 implements BillingClient2.CustomPurchasesUpdatedListener, BillingListener, Runnable {
    private final Activity activity;
    private final int styleRes;
    private final SharedPreferences prefs;
    /**
     * Host callback whose isReady() result stops showSaleDialog, checkSale and the restore path
     * from showing the sale.
     */
    private final com.ixtafen.hecate.BillingListener controller;
    /**
     * Sale configuration source, touched only inside run() on a worker thread.
     */
    private final SaleManager config = new SaleManager();
    private final TaskRunner runner = new TaskRunner();
    /**
     * Type 2 sale details (banner URL, colors, title, duration); null for type 1 or before a
     * configuration is applied.
     */
    private SaleConfig pendingSale;
    private boolean paused = false;
    /**
     * Length of the current window in ms. The initial 259200000 is 72 hours; it becomes 24 hours
     * for type 1, or the sale's own duration for type 2.
     */
    private long intervalMs = 259200000L;
    /**
     * Start of the current window in epoch ms; 0 means no window is open, and checkSale then
     * returns early once active.
     */
    private long lastShownTime = 0;
    /**
     * Set once a scheduling decision is made, so later checkSale calls re-check the window instead
     * of queuing run() again.
     */
    private boolean active = false;
    private SaleDialog dialog = null;
    private Runnable dismissCallback;
    private boolean debug = false;
    /**
     * -1 for none, 1 for the controller-approved sale, 2 for a configured sale; persisted under
     * H2D.
     */
    @SalesDialog.SaleType
    private int saleType;
    /**
     * Read from HAC at construction only; resetSchedule writes HAC when a type 1 window expires,
     * so later launches skip type 1.
     */
    private boolean autoShowDisabled;
    /**
     * The calc SKUs are queried alongside the special SKUs and stored in the price holder's amount
     * fields; only the special pair is ever purchased.
     */
    private String calcMonthSku = "monthly";
    private String calcYearSku = "yearly";
    private String specialMonthSku = "monthly";
    private String specialYearSku = "yearly";
    private ImageCache imageLoader;
    public final BillingHelper billing;
    /**
     * Checked both before and inside the main-thread post in saveState, so a change between the
     * two still cancels the automatic dialog.
     */
    private volatile boolean suppressed = false;
    private final int layoutType;
    /**
     * True while the controller has been told to show; notifyHide calls release only when it is
     * set.
     */
    private volatile boolean visible = false;
    private long firstRunTime;

    /**
     * saleType and autoShowDisabled are loaded first because readSkuAttrs and restoreSchedule both
     * branch on them.
     */
    public SaleManager2(Activity activity, int layoutType, BillingClient billing, int styleRes, com.ixtafen.hecate.BillingListener listener) {
        this.activity = activity;
        this.styleRes = styleRes;
        this.billing = new BillingHelper(billing, this, this);
        controller = listener;
        prefs = this.activity.getSharedPreferences(".HECATE_SD", Context.MODE_PRIVATE);
        saleType = prefs.getInt("H2D", -1);
        autoShowDisabled = prefs.getBoolean("HAC", false);
        readSkuAttrs(this.activity);
        restoreSchedule();
        imageLoader = new ImageCache(this.activity);
        this.layoutType = layoutType;
        // 首次运行时间，未记录时写入当前时间
        firstRunTime = prefs.getLong("HXP", 1531362168372L);
        // The constant is both the "not recorded" default and a floor, so a clock reading at or
        // below it is stored as the constant itself.
        if (firstRunTime == 1531362168372L) {
            firstRunTime = System.currentTimeMillis();
            if (firstRunTime <= 1531362168372L) firstRunTime = 1531362168372L;
            prefs.edit().putLong("HXP", firstRunTime).apply();
        }
    }

    /**
     * Builds a new dialog on each call. The local variable is not the field, which
     * SaleDialog.show() assigns. A pendingSale supplies banner, colors and title; without one the
     * styled defaults stay. layoutType 1 selects the second layout.
     */
    public void showSaleDialog() {
        if (controller.isReady()) {
            controller.release();
            visible = false;
            return;
        }

        SaleDialog dialog;
        int resId = R.layout.dlg_hecate_sales;
        if (layoutType == 1) resId = R.layout.dlg_hecate_sales2;
        if (pendingSale != null) {
            dialog = new SaleDialog(activity, resId);
            if (pendingSale.imageUrl != null && !pendingSale.imageUrl.isEmpty()) {
                dialog.loadBanner(pendingSale.imageUrl);
            }
            dialog.setColors(pendingSale.backgroundColor, pendingSale.titleColor,
                    pendingSale.buttonTextColor, pendingSale.saleOffColor, pendingSale.salesTextColor);
            dialog.setTitleText(pendingSale.title);
            dialog.show();
        } else {
            dialog = new SaleDialog(activity, resId);
            dialog.show();
        }
    }

    /**
     * Example of the active path: intervalMs 86400000, lastShownTime T, called at T + 90000000
     * gives 90000000 > 86400000, so the window is reset and hidden. A negative difference, from
     * the clock moving back, also resets the window.
     */
    public void checkSale() {
        suppressed = false;

        if (controller.isReady()) {
            notifyHide();
            return;
        }

        if (active) {
            // Active with no open window (paused, nothing configured, or already reset) keeps the
            // sale hidden without another query.
            if (lastShownTime == 0) return;

            long now = System.currentTimeMillis();
            if (now - lastShownTime > intervalMs || now - lastShownTime < 0) {
                resetSchedule();
                notifyHide();
            } else {
                requestShow();
            }
            return;
        }
        runner.runInBackground(this);
    }

    /**
     * Sets visible and hands this manager to the controller, on the main thread in both branches.
     */
    private void requestShow() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            visible = true;
            controller.onProductDetails(this);
        } else {
            runner.postToMain(new Runnable() {
                @Override
                public void run() {
                    visible = true;
                    controller.onProductDetails(SaleManager2.this);
                }
            });
        }
    }

    /**
     * visible is cleared at once on the calling thread while release runs on main, so a second
     * call before the post runs does not release again.
     */
    private void notifyHide() {
        if (visible) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    controller.release();
                }
            });
            visible = false;
        }
    }

    @Override
    public boolean onPurchasesUpdated(int responseCode, final List<Purchase> purchases) {
        // responseCode 0 is the billing OK code. The method claims the update only when some
        // purchase matches a special SKU. The whole list then goes to the controller once, the
        // dialog closes and the sale hides; anything else returns false.
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (specialYearSku.equals(purchase.getSku()) || specialMonthSku.equals(purchase.getSku())) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            controller.onPurchasesUpdated(purchases);
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            notifyHide();
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs inline when already on the main thread, otherwise posts, so callers get main-thread
     * execution without an extra delay.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            runner.postToMain(runnable);
        }
    }

    /**
     * Rebuilds the in-memory schedule at construction. Type 1 is dropped if HAC is set. Type 2
     * also reloads its SaleConfig and the saved length from HDP. Any other saved type leaves
     * active false, so checkSale will run the query.
     */
    private void restoreSchedule() {
        switch (saleType) {
            case 1:
                if (autoShowDisabled) {
                    saleType = -1;
                    break;
                }
                active = true;
                intervalMs = 86400000L;
                lastShownTime = prefs.getLong("HCZ", 0);
                break;
            case 2:
                active = true;
                intervalMs = prefs.getLong("HDP", 86400000L);
                lastShownTime = prefs.getLong("HCZ", 0);
                pendingSale = new SaleConfig();
                pendingSale.loadFrom(prefs);
                break;
        }
        // Example: type 2 saved with HDP 172800000 and HCZ T. At T + 100000000 the window is open
        // and requestShow runs; at T + 200000000 it is reset.
        if (saleType != -1) {
            if (System.currentTimeMillis() - lastShownTime > intervalMs) {
                resetSchedule();
            } else if (!controller.isReady()) {
                requestShow();
            }
        }
    }

    /**
     * Worker-thread body queued by checkSale. The controller's onQueryResult gets the first say
     * and, if true, opens a 24-hour type 1 window. Otherwise, unless paused or within 10 seconds
     * of the first run, a configuration is loaded and applied as a type 2 window.
     */
    @Override
    public void run() {
        if (!autoShowDisabled && controller.onQueryResult(runner)) {
            lastShownTime = System.currentTimeMillis();
            intervalMs = 86400000L;
            saleType = 1;
            active = true;
            pendingSale = null;
            saveState();
        } else {
            if (paused) {
                active = true;
                lastShownTime = 0;
                return;
            }

            // Returning here leaves active false, so the next checkSale queues run() again.
            // Example: first run at F, a call at F + 4000 exits here.
            if (System.currentTimeMillis() - firstRunTime < 10000L) return;

            config.loadConfig();
            if (config.sales.isEmpty()) {
                // An empty list counts as final only when the config reports loaded, so a failed
                // load is retried on the next checkSale.
                if (config.loaded) active = true;
                return;
            }

            active = true;
            pendingSale = new SaleConfig();
            // active is already true, so if applySale rejects the config, later checkSale calls do
            // not retry it.
            if (config.applySale(pendingSale)) {
                saleType = 2;
                lastShownTime = System.currentTimeMillis();
                intervalMs = pendingSale.getDurationMillis();
                saveState();
            }
        }
    }

    /**
     * Persists the window (HCZ start, H2D type, HDP length) plus the type 2 details, then
     * schedules the show on main. It is called only from run() after a new window opens.
     */
    private void saveState() {
        final SharedPreferences.Editor editor = prefs.edit()
                .putLong("HCZ", lastShownTime).putInt("H2D", saleType).putLong("HDP", intervalMs);
        if (saleType == 2 && pendingSale != null) {
            pendingSale.saveTo(editor);
        }
        editor.apply();

        if (!suppressed) {
            runner.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (suppressed) return;
                    requestShow();
                    showSaleDialog();
                    // dialog is the field set by SaleDialog.show() inside showSaleDialog, so the
                    // block applies to the dialog just opened and makes ordinary dismiss calls
                    // no-ops for 5 seconds.
                    if (dialog != null) dialog.blockDismissFor(5000);
                }
            });
        }
    }

    /**
     * Closes the window in memory and in prefs, but leaves saleType, active and intervalMs as they
     * are.
     */
    private void resetSchedule() {
        lastShownTime = 0;
        SharedPreferences.Editor editor = prefs.edit()
                .putInt("H2D", -1).putLong("HCZ", 0);
        if (saleType == 1) {
            editor.putBoolean("HAC", true);
        }
        editor.apply();
    }

    /**
     * Unset attributes keep the defaults. The special pair comes from the Special attributes for
     * type 1 and the Holiday attributes for type 2, and keeps its defaults for -1.
     */
    private void readSkuAttrs(Context context) {
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.SaleDialog);
        String sku = a.getString(R.styleable.SaleDialog_CalcSubMonth);
        if (sku != null) calcMonthSku = sku;
        sku = a.getString(R.styleable.SaleDialog_CalcSubYear);
        if (sku != null) calcYearSku = sku;

        switch (saleType) {
            case 1:
                sku = a.getString(R.styleable.SaleDialog_SpecialSubMonth);
                if (sku != null) specialMonthSku = sku;
                sku = a.getString(R.styleable.SaleDialog_SpecialSubYear);
                if (sku != null) specialYearSku = sku;
                break;
            case 2:
                sku = a.getString(R.styleable.SaleDialog_HolidaySubMonth);
                if (sku != null) specialMonthSku = sku;
                sku = a.getString(R.styleable.SaleDialog_HolidaySubYear);
                if (sku != null) specialYearSku = sku;
                break;
        }
        a.recycle();
    }

    private void logError(Exception e) {
        // Stack traces print only when debug is set; otherwise failures pass silently.
        if (debug) e.printStackTrace();
    }

    /**
     * Inner dialog that reads and writes the manager's fields (SKUs, dialog, intervalMs,
     * lastShownTime). Its main-thread handler takes what 1 for the countdown tick, 2 for a loaded
     * banner bitmap and 3 for fetched prices.
     */
    class SaleDialog extends Dialog implements View.OnClickListener {
        private int offTextColor = Color.WHITE;
        private int titleColor = 0xFF6E26FF;
        private int buttonTextColor = 0xFF6E26FF;
        private int salesTextColor = Color.WHITE;
        private int backgroundColor = 0xFF6E26FF;
        private ImageView bannerImage;
        private Button buyMonthButton;
        private Button buyYearButton;
        private TextView saleText;
        private TextView subText;
        private TextView titleText;
        private final Handler handler;
        private ViewGroup rootView;
        private volatile boolean dismissBlocked = false;
        private String salesText = "Default text, 默认文本, 默認文字, デフォルトテ";

        /**
         * Order matters: views must be found before readAttrs sets the banner and content view,
         * and applyTheme uses the colors that readAttrs loaded.
         */
        SaleDialog(Context context, int layoutId) {
            super(context, R.style.ThemeOverlay_AppCompat_Dialog);
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            findViews();
            readAttrs(context);
            applyTheme();

            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @SuppressLint("SetTextI18n")
                @Override
                public boolean handleMessage(Message msg) {
                    Object tmp;
                    switch (msg.what) {
                        default:
                            break;
                        case 1:
                            // 倒计时剩余秒数
                            long diff = (intervalMs - (System.currentTimeMillis() - SaleManager2.this.lastShownTime)) / 1000;
                            // Expired: tell the controller to hide and close, skipping dismiss
                            // while the activity is finishing; no further tick is scheduled.
                            if (diff < 0) {
                                notifyHide();
                                if (!activity.isFinishing()) {
                                    dismiss();
                                }
                                return true;
                            }
                            subText.setText(context.getString(R.string.hecate_end_time) + String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                    diff / 3600, diff % 3600 / 60, diff % 60));
                            // Reschedules itself each second; dismiss removes pending what 1
                            // messages, which stops the loop.
                            handler.sendEmptyMessageDelayed(1, 1000);
                            break;
                        case 2:
                            tmp = msg.obj;
                            // Recycled bitmaps cannot be drawn, so they are ignored and the styled
                            // banner stays.
                            if (tmp != null && tmp instanceof Bitmap && !((Bitmap) tmp).isRecycled()) {
                                bannerImage.setImageBitmap((Bitmap) tmp);
                            }
                            break;
                        case 3:
                            tmp = msg.obj;
                            if (tmp != null && tmp instanceof SalePrices) {
                                SalePrices prices = (SalePrices) tmp;
                                // Each text is applied only when non-null, leaving the current
                                // text otherwise.
                                String off = prices.discountPercent();
                                if (null != off) saleText.setText(off);
                                Spanned value = prices.buildMonthlyPriceText(activity);
                                if (null != value) buyMonthButton.setText(value);
                                value = prices.buildYearlyPriceText(activity);
                                if (null != value) buyYearButton.setText(value);
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void show() {
            handler.obtainMessage();
            handler.sendEmptyMessage(1);

            super.show();

            billing.querySkuDetails(Arrays.asList(specialMonthSku, specialYearSku, calcMonthSku, calcYearSku),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // Non-zero codes are ignored and the button texts stay. A SKU absent
                            // from the list leaves its SalePrices field null.
                            if (responseCode == 0) {
                                Message msg = new Message();
                                msg.what = 3;
                                SalePrices prices = new SalePrices();
                                msg.obj = prices;
                                for (SkuDetails details : skuDetailsList) {
                                    String sku = details.getSku();
                                    if (specialMonthSku.equals(sku)) {
                                        prices.monthSku = details;
                                    } else if (specialYearSku.equals(sku)) {
                                        prices.yearSku = details;
                                    } else if (calcMonthSku.equals(sku)) {
                                        prices.monthAmountSku = details;
                                    } else if (calcYearSku.equals(sku)) {
                                        prices.yearAmountSku = details;
                                    }
                                }
                                handler.sendMessage(msg);
                            }
                        }
                    }, BillingClient.SkuType.SUBS);
            // Registers this as the manager's current dialog so purchase updates and saveState can
            // reach it.
            dialog = this;

            // On API 17 and lower the banner is sized after layout to the root width at a 900:1121
            // ratio; e.g. width 600 gives 600 / 900 * 1121 = 747.33, stored as 747.
            if (Build.VERSION.SDK_INT <= 17) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams p = bannerImage.getLayoutParams();
                        p.width = rootView.getWidth();
                        p.height = (int) (p.width / 900D * 1121D);
                        bannerImage.setLayoutParams(p);
                    }
                });
            }
        }

        @Override
        public void dismiss() {
            // While blocked this does nothing. Otherwise it drops all pending handler messages, so
            // no tick or late result touches closed views, then clears the manager's dialog field
            // and runs dismissCallback.
            if (dismissBlocked) return;
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            super.dismiss();
            dialog = null;
            if (dismissCallback != null) dismissCallback.run();
        }

        /**
         * Fetches on a worker thread and hands the bitmap over as a what 2 message; a null result
         * or an exception leaves the styled banner in place.
         */
        public void loadBanner(final String imageUrl) {
            runner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp;
                    try {
                        bmp = imageLoader.loadImage(imageUrl);
                        if (bmp != null) {
                            Message msg = new Message();
                            msg.obj = bmp;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            });
        }

        /**
         * Repeats the SKU lookup with the current saleType, which run() may have changed since
         * construction, so a dialog opened after a new type 2 window uses the Holiday SKUs. It
         * ends by setting rootView as content.
         */
        private void readAttrs(Context context) {
            TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.SaleDialog);
            String sku = a.getString(R.styleable.SaleDialog_SalesText);
            if (sku != null) salesText = sku;
            sku = a.getString(R.styleable.SaleDialog_CalcSubMonth);
            if (sku != null) calcMonthSku = sku;
            sku = a.getString(R.styleable.SaleDialog_CalcSubYear);
            if (sku != null) calcYearSku = sku;

            Drawable banner = a.getDrawable(R.styleable.SaleDialog_BackgroundImage);
            if (banner == null) banner = ContextCompat.getDrawable(context, R.drawable.img_sale_1);
            bannerImage.setImageDrawable(banner);
            salesTextColor = a.getColor(R.styleable.SaleDialog_SalesTextColor, salesTextColor);
            titleColor = a.getColor(R.styleable.SaleDialog_TitleColor, titleColor);
            offTextColor = a.getColor(R.styleable.SaleDialog_SalesOffTextColor, offTextColor);
            buttonTextColor = a.getColor(R.styleable.SaleDialog_ButtonTextColor, buttonTextColor);
            backgroundColor = a.getColor(R.styleable.SaleDialog_BackgroundColor, backgroundColor);

            switch (saleType) {
                case 1:
                    sku = a.getString(R.styleable.SaleDialog_SpecialSubMonth);
                    if (sku != null) specialMonthSku = sku;
                    sku = a.getString(R.styleable.SaleDialog_SpecialSubYear);
                    if (sku != null) specialYearSku = sku;
                    break;
                case 2:
                    sku = a.getString(R.styleable.SaleDialog_HolidaySubMonth);
                    if (sku != null) specialMonthSku = sku;
                    sku = a.getString(R.styleable.SaleDialog_HolidaySubYear);
                    if (sku != null) specialYearSku = sku;
                    break;
            }
            a.recycle();

            setContentView(rootView);
        }

        /**
         * Window width is 60% of the screen on large screens, else 83%; e.g. 1080 px gives 896 px.
         */
        private void applyTheme() {
            rootView.setBackgroundColor(backgroundColor);
            titleText.setTextColor(titleColor);
            saleText.setTextColor(offTextColor);
            TextView text = (TextView) findView(R.id.dlg_hecate_text);
            text.setText(salesText);
            text.setTextColor(salesTextColor);
            buyMonthButton.setTextColor(buttonTextColor);
            buyYearButton.setTextColor(buttonTextColor);
            buyMonthButton.setOnClickListener(this);
            buyYearButton.setOnClickListener(this);

            findView(R.id.dlg_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the block first lets the close button dismiss even during
                    // blockDismissFor.
                    dismissBlocked = false;
                    dismiss();
                }
            });

            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.bg_hecate_border);

                int width = DisplayUtils.getScreenWidth(getContext());
                float percent;
                if (DisplayUtils.isLargeScreen(getContext())) {
                    percent = 0.6f;
                } else {
                    percent = 0.83f;
                }
                int windowWidth = (int) (width * percent);
                window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                WindowManager.LayoutParams wl = window.getAttributes();
                wl.windowAnimations = R.style.SalesDialogAnimation;
            }
        }

        @SuppressLint("SetTextI18n")
        private void findViews() {
            bannerImage = (ImageView) findView(R.id.dlg_hecate_img);
            buyMonthButton = (Button) findView(R.id.dlg_hecate_btn1);
            buyYearButton = (Button) findView(R.id.dlg_hecate_btn2);
            saleText = (TextView) findView(R.id.dlg_hecate_sale_text);
            subText = (TextView) findView(R.id.dlg_hecate_sec);
            saleText.setText("Sale OFF");
            titleText = (TextView) findView(R.id.dlg_hecate_title);
        }

        <T extends View> T findView(int resId) {
            // Searches the inflated root rather than the dialog window, so it works in findViews
            // before setContentView runs.
            return rootView.findViewById(resId);
        }

        @Override
        public void onClick(View v) {
            // Each button buys a special SKU; the calc SKUs are only priced, never bought.
            int id = v.getId();
            if (id == R.id.dlg_hecate_btn1) {
                billing.purchase(activity, specialMonthSku);
            } else if (id == R.id.dlg_hecate_btn2) {
                billing.purchase(activity, specialYearSku);
            }
        }

        /**
         * Applies the sale's colors to the views at once, overriding what applyTheme set, and
         * stores them in the fields.
         */
        public void setColors(int bgColor, int titleColor, int buttonTextColor, int offTextColor, int salesTextColor) {
            buyMonthButton.setTextColor(buttonTextColor);
            buyYearButton.setTextColor(buttonTextColor);
            rootView.setBackgroundColor(bgColor);
            titleText.setTextColor(titleColor);
            saleText.setTextColor(offTextColor);

            this.buttonTextColor = buttonTextColor;
            this.backgroundColor = bgColor;
            this.offTextColor = offTextColor;
            this.titleColor = titleColor;
            this.salesTextColor = salesTextColor;
            TextView text = (TextView) findView(R.id.dlg_hecate_text);
            text.setTextColor(this.salesTextColor);
        }

        public void setTitleText(String text) {
            titleText.setText(text);
        }

        // 在指定时间内忽略 dismiss，关闭按钮会解除
        public void blockDismissFor(int millisecond) {
            dismissBlocked = true;
            // dismiss removes only messages with what 1 to 3, so this posted runnable still runs
            // and clears the flag after the dialog closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissBlocked = false;
                }
            }, millisecond);
        }

    }
}
