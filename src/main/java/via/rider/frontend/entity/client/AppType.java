/*
 * Names the kind of client app; RIDER is its sole constant.
 */
package via.rider.frontend.entity.client;

public enum AppType {
    RIDER
}
