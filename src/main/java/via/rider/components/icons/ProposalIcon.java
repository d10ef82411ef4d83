/*
 * Marker type shared by the drawable and Lottie proposal icons; it declares no methods.
 */
package via.rider.components.icons;

public interface ProposalIcon {
}
