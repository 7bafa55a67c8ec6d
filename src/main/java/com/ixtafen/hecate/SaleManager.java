/*
 * Reads sale campaigns from the online parameter "sale_hecate" as a JSON array and keeps them in
 * list order. On request it copies the first enabled campaign whose day range covers today into a
 * caller's SaleConfig. loadConfig has to run first; until then sales is empty and applySale
 * returns false. SaleConfig also saves and restores its display fields through SharedPreferences,
 * and SalePrices turns pairs of Play Billing SkuDetails into struck-through price text and a
 * yearly discount label.
 */
package com.ixtafen.hecate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.android.billingclient.api.SkuDetails;
import com.ew.sdk.SDKAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特价版环境数据管理类
 */

class SaleManager {

    /**
     * Default locale captured once per instance; localizedTitle builds its lookup keys from these
     * two values.
     */
    private final String localLanguage = Locale.getDefault().getLanguage();
    private final String localCountry = Locale.getDefault().getCountry();

    final List<SaleConfig> sales = new ArrayList<>();
    /**
     * Set whenever the parameter was non-empty, even if parsing stopped partway; entries parsed
     * before the error stay in sales, and a second call appends them again.
     */
    boolean loaded = false;

    void loadConfig() {
        String paramValue = SDKAgent.getOnlineParam("sale_hecate");
        if (paramValue!=null && !paramValue.isEmpty()) {
            try {
                // getInt and getString throw on a missing or mistyped key, and Color.parseColor on
                // an unknown color, so one bad entry ends the loop at that point through the catch
                // below.
                JSONArray array = new JSONArray(paramValue);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    SaleConfig saleConfig = new SaleConfig();

                    saleConfig.imageUrl = object.optString("img");
                    saleConfig.startDay = object.getInt("start");
                    saleConfig.endDay = object.getInt("end");
                    saleConfig.enabled = object.getInt("enable") == 1;

                    saleConfig.buttonTextColor = Color.parseColor(object.getString("btnTextColor"));
                    saleConfig.saleOffColor = Color.parseColor(object.getString("saleOffColor"));
                    saleConfig.backgroundColor = Color.parseColor(object.getString("bgColor"));
                    saleConfig.titleColor = Color.parseColor(object.getString("titleColor"));
                    saleConfig.title = localizedTitle(object.optJSONObject("title"));
                    saleConfig.salesTextColor = Color.parseColor(object.getString("salesTextColor"));

                    sales.add(saleConfig);
                }
            } catch (Exception e) {
                // 解析出错，不影响后面处理
                e.printStackTrace();
            }
            loaded = true;
        }
    }

    /**
     * Picks the most specific key present: for language "fr" and country "CA" it tries "fr-CA",
     * then "fr", then "en"; if even "en" is absent optString returns an empty string.
     */
    private String localizedTitle(JSONObject title) {
        final String targetKey;
        if (title.has(localLanguage + "-" + localCountry)) {
            targetKey = localLanguage + "-" + localCountry;
        } else if (title.has(localLanguage)) {
            targetKey = localLanguage;
        } else {
            targetKey = "en";
        }
        return title.optString(targetKey);
    }

    /**
     * 应用特价配置
     * @param dest 目标配置对象
     * @return 是否修改了目标对象
     */
    boolean applySale(SaleConfig dest) {
        if (sales.isEmpty()) {
            return false;
        }
        // monthDay is compared with both bounds inclusively, against bounds in the month*100+day
        // form: with startDay 901 and endDay 930, 915 matches and 1001 does not. Entries are
        // checked in list order, so the first match wins.
        int monthDay = DisplayUtils.getMonthDay();
        for (SaleConfig config : sales) {
            if (config.enabled && monthDay >= config.startDay && monthDay <= config.endDay) {
                // 找到一个有效的实例
                config.copyTo(dest);
                return true;
            }
        }
        return false;
    }

    /**
     * Google Play中的价格信息
     */
    static class SalePrices {
        /**
         * Each pair holds the SKU shown as the current price and the SKU whose amount is shown
         * struck through as the original; both of a pair must be set for text to be built.
         */
        SkuDetails monthSku, monthAmountSku;
        SkuDetails yearSku, yearAmountSku;

        /**
         * 特价月订阅价格文本，原价部分带删除线并标红
         */
        Spanned buildMonthlyPriceText(Context context) {
            if (monthSku != null && monthAmountSku != null) {
                String prePrice = monthSku.getPrice() + "(";
                // Micros to currency units: 9,990,000 micros becomes 9.99, formatted without the
                // currency symbol that getPrice includes.
                String originalPrice = formatPrice(monthAmountSku.getPriceAmountMicros() / 1000000.0);
                String postPrice = ")" + context.getString(R.string.hecate_month_sub);

                SpannableString price = new SpannableString(prePrice + originalPrice + postPrice);
                price.setSpan(new StrikethroughSpan(), prePrice.length(), prePrice.length() + originalPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                price.setSpan(new ForegroundColorSpan(0xffff0000), prePrice.length(), prePrice.length() + originalPrice.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return price;
            }
            return null;
        }

        Spanned buildYearlyPriceText(Context context) {
            if (yearSku != null && yearAmountSku != null) {
                String prePrice = yearSku.getPrice() + "(";
                String originalPrice = formatPrice(yearAmountSku.getPriceAmountMicros() / 1000000.0);
                String postPrice = ")" + context.getString(R.string.hecate_year_sub);

                SpannableString price = new SpannableString(prePrice + originalPrice + postPrice);
                price.setSpan(new StrikethroughSpan(), prePrice.length(), prePrice.length() + originalPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                price.setSpan(new ForegroundColorSpan(0xffff0000), prePrice.length(), prePrice.length() + originalPrice.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                return price;
            }
            return null;
        }

        /**
         * With 29,990,000 and 59,990,000 micros the ratio is about 0.49992, giving 50.008, which
         * the int cast truncates to "50% OFF"; returns null unless both yearly SKUs are set.
         */
        String discountPercent() {
            if (yearSku != null && yearAmountSku != null) {
                // 年订阅折扣百分比 = 1 - (年订阅价格/年订阅原价)
                int discount = (int) ((1 - (yearSku.getPriceAmountMicros() / (double) yearAmountSku.getPriceAmountMicros())) * 100);
                return String.format(Locale.getDefault(), "%d%% OFF", discount);
            }
            return null;
        }

        /**
         * DecimalFormat uses the default locale's separators; 1500.0 gives "1,500" with no
         * decimals, while 9.9 gives "9.90" and 0.5 gives ".50" because the pattern has no integer
         * digit.
         */
        private String formatPrice(double price) {
            // 价格大于等于1000的，只显示整数部分
            if (price >= 1000.0) {
                return new DecimalFormat("###,###").format(price);
            }
            return new DecimalFormat(".00").format(price);
        }

    }

    /**
     * 特价版配置参数模型
     */
    static class SaleConfig {
        boolean enabled = false; // 是否已开启
        String imageUrl; // 优惠图片地址
        String title; // 标题文字
        int startDay; // 特价开始日期，month*100+day，如901表示9月1日
        int endDay; // 特价结束日期
        int buttonTextColor; // 按钮上的文字颜色
        int backgroundColor;
        int salesTextColor = Color.WHITE; // 特价标签文字颜色
        int saleOffColor; // 特价标签颜色
        int titleColor; // 标题字体颜色

        /**
         * Writes only the display fields under short keys; enabled, startDay and endDay are not
         * stored, and the editor is left for the caller to commit or apply.
         */
        void saveTo(SharedPreferences.Editor editor) {
            editor.putString("SQC", imageUrl)
                    .putString("SAZ", title)
                    .putInt("SBC", saleOffColor)
                    .putInt("SGP", backgroundColor)
                    .putInt("SGC", buttonTextColor)
                    .putInt("SCC", titleColor)
                    .putInt("STC", salesTextColor)
            ;
        }

        /**
         * Missing keys fall back to red button text and background, white label, title and sales
         * text colors, a null image URL and an empty title; enabled and the day range keep their
         * current values.
         */
        void loadFrom(SharedPreferences preferences) {
            imageUrl = preferences.getString("SQC", null);
            title = preferences.getString("SAZ", "");
            buttonTextColor = preferences.getInt("SGC", 0xffff0000);
            saleOffColor = preferences.getInt("SBC", 0xffffffff);
            titleColor = preferences.getInt("SCC", 0xffffffff);
            backgroundColor = preferences.getInt("SGP", 0xffff0000);
            salesTextColor = preferences.getInt("STC", 0xffffffff);
        }

        /**
         * Overwrites every field of current, including enabled and the day range, so after
         * applySale dest describes only the matched entry.
         */
        void copyTo(SaleConfig current) {
            current.enabled = enabled;
            current.startDay = startDay;
            current.endDay = endDay;
            current.imageUrl = imageUrl;
            current.title = title;
            current.buttonTextColor = buttonTextColor;
            current.backgroundColor = backgroundColor;
            current.titleColor = titleColor;
            current.saleOffColor = saleOffColor;
            current.salesTextColor = salesTextColor;
        }

        /**
         * 特价从开始日期到结束日期（含结束当天）的毫秒数
         */
        long getDurationMillis() {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, hence endDay / 100 - 1: 903 gives month index 8
            // (September) and day 3.
            calendar.set(year, endDay / 100 - 1, endDay % 100);
            Calendar now = Calendar.getInstance();
            now.set(year, startDay / 100 - 1, startDay % 100);
            return calendar.getTimeInMillis() - now.getTimeInMillis() + 1000 * 60 * 60 * 24;
        }
    }
}
