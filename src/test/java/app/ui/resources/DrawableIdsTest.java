/*
 * Uses reflection to check that the static int fields of DrawableIds rise strictly in the order
 * getDeclaredFields returns them. It also checks that more than 100 such fields exist and that
 * three named ids keep a fixed order.
 */
package app.ui.resources;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

public class DrawableIdsTest {
    @Test
    public void idsRiseInDeclarationOrderStaticBlockOnesIncluded() throws Exception {
        int previous = Integer.MIN_VALUE;
        int count = 0;
        for (Field field : DrawableIds.class.getDeclaredFields()) {
            // Instance fields and static fields of any other type are skipped. previous starts at
            // Integer.MIN_VALUE, so any first id above that value passes.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                continue;
            }
            int value = field.getInt(null);
            assertTrue(field.getName() + " does not rise", value > previous);
            previous = value;
            count++;
        }
        assertTrue(count > 100);
        assertTrue(DrawableIds.zs_help_ic_expand_more > DrawableIds.zs_help_conversations_icon_light);
        assertTrue(DrawableIds.zs_help_ic_expand_more < DrawableIds.zs_help_ic_expand_more_black_24dp);
    }
}
