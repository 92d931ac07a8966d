// Stand-in for the trading server (which cannot be had): RFC 6238 one-time codes (HMAC-SHA1, 30 s, 6 digits), QR image.
package au.com.bravitro.trademax.stub.server;

import com.google.common.io.BaseEncoding;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Totp {

    static String newSecret() {
        byte[] bytes = new byte[20];
        new SecureRandom().nextBytes(bytes);
        return BaseEncoding.base32().encode(bytes);
    }

    public static String code(String secret, long millis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(BaseEncoding.base32().decode(secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
            int offset = hash[19] & 15;
            return String.format("%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code of this step or of the one before or after it. */
    static boolean verify(String secret, String code, long millis) {
        for (int step = -1; step <= 1; step++) {
            if (code(secret, millis + step * 30000).equals(code.trim())) {
                return true;
            }
        }
        return false;
    }

    static String qrCodePng(String user, String secret) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode("otpauth://totp/TradeCentre:" + user + "?secret="
                    + secret + "&issuer=TradeCentre", BarcodeFormat.QR_CODE, 200, 200), "PNG", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
