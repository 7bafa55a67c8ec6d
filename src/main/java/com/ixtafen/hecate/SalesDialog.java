package com.ixtafen.hecate;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SalesDialog {
    /**
     * -1 no sale, 1 a sale accepted by the controller, 2 a sale from the online config.
     */
    @IntDef({-1, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SaleType {
    }
}
