package via.rider.repository.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The last search term typed for one address type (the type's ordinal); one row per type. */
@Entity
public class AutoCompleteSearchTermEntity {

    private String searchTerm;

    @PrimaryKey
    private int type;

    public AutoCompleteSearchTermEntity(String searchTerm, int type) {
        this.searchTerm = searchTerm;
        this.type = type;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public int getType() {
        return type;
    }
}
