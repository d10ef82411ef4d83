// Stand-in for the stickyheaders library (not served here): gives the layout manager the items
// of the list, among them the StickyHeader ones.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
