/*
 * Stores a PaymentMethodsResponse as an object under one key of its own preferences file and reads
 * it back as that class, so getSharingResponse returns what save stored last.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.PaymentMethodsResponse;

/** The last sharing configuration (the rider's promo code and its texts). */
public class ShareConfigurationRepository extends BaseRepository {

    private static final String SHARING = "via.rider.repository.SHARING_RESPONSE";

    public ShareConfigurationRepository(Context context) {
        super(context, "via.rider.repository.SHARE_CONFIGURATION_PREFS");
    }

    public void save(PaymentMethodsResponse response) {
        saveObject(SHARING, response);
    }

    public PaymentMethodsResponse getSharingResponse() {
        return getObject(SHARING, PaymentMethodsResponse.class);
    }
}
