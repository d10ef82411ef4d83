package via.rider.model;

/** Where a rider's profile photo is stored. */
public class UserPhoto {
    private final Long id;
    private final String path;

    public UserPhoto(Long id, String path) {
        this.id = id;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
