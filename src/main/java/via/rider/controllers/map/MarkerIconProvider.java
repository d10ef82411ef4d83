package via.rider.controllers.map;

import java.util.Objects;

import via.rider.frontend.entity.poi.PoiType;

/** Marker icons are cached by what they look like: their colours, point type and count. */
public final class MarkerIconProvider {

    /** What a marker icon looks like; equal keys share one bitmap. */
    public static final class IconKey {
        private final Integer startColor;
        private final Integer endColor;
        private final PoiType type;
        private final int count;

        public IconKey(Integer startColor, Integer endColor, PoiType type, int count) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.type = type;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IconKey)) {
                return false;
            }
            IconKey other = (IconKey) o;
            return count == other.count && Objects.equals(startColor, other.startColor)
                    && Objects.equals(endColor, other.endColor) && Objects.equals(type, other.type);
        }

        @Override
        public int hashCode() {
            return Objects.hash(startColor, endColor, type, count);
        }
    }

    private MarkerIconProvider() {
    }
}
