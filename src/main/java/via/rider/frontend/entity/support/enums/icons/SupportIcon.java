package via.rider.frontend.entity.support.enums.icons;

/**
 * An icon the support screens can show.
 */
public interface SupportIcon {
    int getIconResId();
}
