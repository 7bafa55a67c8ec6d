/*
 * Decodes a byte payload as UTF-8, splits it on '@' and copies its parts into static config
 * fields.
 */
package com.cyroren.nodraw3d.utils.security;

import java.nio.charset.Charset;

import com.cyroren.nodraw3d.data.SubscriptionConfig;
import com.cyroren.nodraw3d.unity.UnityConfig;

// Splits the decrypted payload on '@' and stores its parts.
public final class ConfigLoader {

    private transient String[] configs;
    ConfigLoader(byte[] bytes)
    {
        String str = new String(bytes, Charset.forName("UTF-8"));
        // Trailing empty parts are dropped, so a payload with no '@' yields one part, and
        // applyConfig then fails on configs[1].
        configs = str.split("@");
    }

    void applyConfig() {
        SubscriptionConfig.currentSku = configs[0];
        UnityConfig.gameObjectName = configs[1];
        // OR with 1 makes the value odd: a first char 'A' (65) stays 65, and 'B' (66) becomes 67.
        // An empty first part throws here, after the two fields above are already set.
        SubscriptionConfig.retryCount = configs[0].charAt(0) | 1;
    }
}
