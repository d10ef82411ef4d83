/*
 * Event attributes is_wav and is_promo, each holding the string "Yes" or "No" from a flag.
 */
package via.rider.util;

import java.util.HashMap;

final class WavPromoParams extends HashMap<String, String> {
    final boolean wav;
    final boolean promo;

    WavPromoParams(boolean wav, boolean promo) {
        this.wav = wav;
        this.promo = promo;

        put("is_wav", this.wav ? "Yes" : "No");
        put("is_promo", this.promo ? "Yes" : "No");
    }
}
