/*
 * Names the device platform a client reports; ANDROID is its sole constant.
 */
package via.rider.frontend.entity.client;

public enum PlatformType {
    ANDROID
}
