package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.config.AppConfiguration;
import via.rider.frontend.entity.config.RiderLinks;
import via.rider.frontend.entity.rider.menu.MenuMetadata;

public class AccountResponse extends ApiResponse {

    @JsonCreator
    public AccountResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("links") RiderLinks links,
            @JsonProperty("app_configuration") AppConfiguration appConfiguration,
            @JsonProperty("menu_metadata") MenuMetadata menuMetadata) {
        super(uuid);
        mLinks = links;
        mAppConfiguration = appConfiguration;
        mMenuMetadata = menuMetadata;
    }

    private final RiderLinks mLinks;
    private final AppConfiguration mAppConfiguration;
    private final MenuMetadata mMenuMetadata;

    @JsonProperty("links")
    public RiderLinks getLinks() {
        return mLinks;
    }

    @JsonProperty("app_configuration")
    public AppConfiguration getAppConfigurationMap() {
        return mAppConfiguration;
    }

    @JsonProperty("menu_metadata")
    public MenuMetadata getMenuMetadata() {
        return mMenuMetadata;
    }
}
