package via.rider.frontend.entity.support.enums.icons;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.io.Serializable;

/**
 * An icon named by the server for the support screens; read from its name.
 */
public class SupportIcon implements Serializable {
    @JsonValue
    private final String mName;

    @JsonCreator
    public SupportIcon(String name) {
        mName = name;
    }

    /** The drawable this app ships for the icon, 0 (none) for a name it does not know. */
    public int getIconResId() {
        SupportIconSet icon = SupportIconSet.fromServerName(mName);
        return icon != null ? icon.getIconResId() : 0;
    }
}
