/*
 * Checks that the package name and the first signing certificate hash to fixed values, and only
 * then loads the runtime config. Loading passes the certificate's bytes through c.a and then
 * HashUtils.applyMask, hands the result to a.a along with getAesKey(), and lets ConfigLoader write
 * the static config fields. Any failed step yields false.
 */
package com.cyroren.nodraw3d.utils.security;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.cyroren.nodraw3d.App;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class SignatureVerifier {


    private static byte[] readSignatureKey() {
        byte[] hash = getSignatureMd5();
        // A lookup failure in getSignatureMd5 returns null here, so loadConfig reports false.
        if (hash == null) return null;
        hash = HashUtils.applyMask(hash);

        return hash;
    }

    /**
     * Decrypts the embedded config and applies it.
     *
     * @return whether the config was loaded
     */
    private static boolean loadConfig() {
        byte[] key = readSignatureKey();
        if (key == null) {
            return false;
        }

        me.solvino.common.function.algorithm.a.a aes = new me.solvino.common.function.algorithm.a.a(49);
        try {
            byte[] result = aes.a(getAesKey(), key);
            ConfigLoader config = new ConfigLoader(result);
            config.applyConfig();
            return true;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException | NullPointerException e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    private static byte[] getSignatureMd5() {
        final App app = App.getAppInstance();
        PackageManager pm = app.getPackageManager();
        try {
            // Only the first signer is examined. A missing App instance or signature array
            // surfaces as the NullPointerException caught below.
            Signature sig = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            return me.solvino.common.function.algorithm.a.c.a("MD5", sig.toByteArray());
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
    private static int getSignatureHash()
    {
        final App app = App.getAppInstance();
        PackageManager pm = app.getPackageManager();
        try {
            Signature sig = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            return HashUtils.hashBytes(sig.toByteArray());
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            // 0 cannot satisfy the check in isSignatureValid, so a lookup failure counts as
            // invalid.
            return 0;
        }
    }

    static int packageHash()
    {
        final App app = App.getAppInstance();
       // Shared with HashUtils.applyMask, which uses it as its mask source.
       return HashUtils.hashString(app.getPackageName());
    }

    public static boolean isSignatureValid() {

        // The package hash must equal 190020408 + 3000090 = 193020498, and the signature hash must
        // equal 1050428900 + 100000060 = 1150428960. Because && short-circuits, loadConfig and its
        // static writes run only after both match.
        boolean result = (packageHash() - 190020408) == 3000090;
        result = result && (getSignatureHash() - 1050428900) == 100000060;
        result = result && loadConfig();
        return result;
    }

    private static byte[] getAesKey() {
        // placeholder value, the real key bytes are supplied separately
        return new byte[80];
    }
}
