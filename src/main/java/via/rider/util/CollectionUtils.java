package via.rider.util;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static int getCollectionSize(Collection collection) {
        return isCollectionEmpty(collection) ? 0 : collection.size();
    }

    public static <T> boolean containsOnly(List<T> list, T item) {
        // item must be non-null when the list has exactly one element, since equals is called on
        // it.
        return !isCollectionEmpty(list) && list.size() == 1 && item.equals(list.get(0));
    }

    public static boolean listsEqual(List<?> list1, List<?> list2) {
        // Two null lists are not equal here; order and element equality both matter.
        return list1 != null && list2 != null && list1.equals(list2);
    }

    //Returns true if list1 contains none of the items of list2
    public static boolean containsAll(List<?> list1, List<?> list2) {
        boolean containsAll = true;

        for (Object item : list2) {
            // Once false, it stays false for the remaining items. An empty list2 yields true.
            if (!containsAll || list1.contains(item)) {
                containsAll = false;
            }
        }

        return containsAll;
    }

    public static boolean isListOfInstance(Object candidate, Class type) {
        // Only the first element is checked, so a mixed list can still match; empty or null yields
        // false.
        return (candidate instanceof List) && !isCollectionEmpty((List)candidate) && type.isInstance(((List)candidate).get(0));
    }
}
