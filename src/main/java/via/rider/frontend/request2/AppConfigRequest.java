/*
 * Serializes the body of an application configuration request. It holds the device details kept by
 * BaseRequest, plus environment, city, stage and current locale. Unlike the city-scoped requests,
 * it carries no caller credentials.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.address.AddressLookup;

/**
 * Request for application configurations.
 */

public class AppConfigRequest extends BaseRequest {


    /**
     * Each value is exposed through an annotated getter under its snake_case key. None of these
     * values has a NON_NULL rule here.
     */
    private String mEnv;
    private Long mCityId;
    private String mStage;
    private String mCurrentLocale;

    /**
     * Jackson can rebuild the request from JSON using these same keys. Only clientDetails goes to
     * the superclass.
     */
    @JsonCreator
    public AppConfigRequest(@JsonProperty("client_details") AddressLookup clientDetails,
                            @JsonProperty("env") String env,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("stage") String stage,
                            @JsonProperty("current_locale") String currentLocale) {
        super(clientDetails);
        mEnv = env;
        mCityId = cityId;
        mStage = stage;
        mCurrentLocale = currentLocale;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("current_locale")
    public String getCurrentLocale() {
        return mCurrentLocale;
    }

    @JsonProperty("env")
    public String getEnv() {
        return mEnv;
    }

    @JsonProperty("stage")
    public String getStage() {
        return mStage;
    }
}
