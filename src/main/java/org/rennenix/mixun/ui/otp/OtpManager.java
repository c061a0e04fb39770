package org.rennenix.mixun.ui.otp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.commons.codec.binary.Base32;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.util.Logger;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 动态密码: the server hands out a Base32 seed at login (/v3/otp/get); the drawer's OTP entry
 * shows the time-based code (TOTP: HMAC-SHA1, 30 s steps, 6 digits) made from it.
 */
public class OtpManager {

    protected static final String TAG = OtpManager.class.getSimpleName();

    private static final long TIME_STEP = 30 * 1000L;

    private static final OtpManager instance = new OtpManager();

    private SharedPreferences prefs;

    public static OtpManager getInstance() {
        return instance;
    }

    /**
     * Fetches the seed from the server and keeps it (called from the login worker thread).
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences("mixun_otp", Context.MODE_PRIVATE);
        String seed = AppController.getServiceManager().getOtpSeed();
        if (TextUtils.isEmpty(seed)) {
            Logger.warn(TAG, "no otp seed from server");
            return;
        }
        prefs.edit().putString("seed", seed).commit();
    }

    /**
     * @return the current one-time password, or null when no seed is known
     */
    public String getCode(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("mixun_otp", Context.MODE_PRIVATE);
        }
        String seed = prefs.getString("seed", null);
        if (TextUtils.isEmpty(seed)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(new Base32().decode(seed), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / TIME_STEP).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
