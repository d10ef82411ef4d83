package via.rider;

/** Service areas some screens treat apart. */
public final class ServiceArea {
    private ServiceArea() {
    }

    /** City ids as the backend gives them. */
    public static final class City {
        public static final Long LONDON = 2L;
        public static final Long AMSTERDAM = 3L;

        private City() {
        }
    }
}
