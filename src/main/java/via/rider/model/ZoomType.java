package via.rider.model;

/** The proposal zoom the rider picked; its value names it in analytics. */
public enum ZoomType {
    ORIGIN_PICKUP("origin_pickup"), ORIGIN_DESTINATION("origin_destination");

    private final String value;

    ZoomType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
