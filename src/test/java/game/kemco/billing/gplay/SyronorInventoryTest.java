/*
 * Parses the inventory reply, a comma list of code=value=count entries, so that the count decides
 * whether an item is consumable. An empty reply or one that starts with ERR1 gives an empty
 * inventory. syronorItemList keeps duplicates in order while getAllItems yields two distinct
 * codes. For a repeated code the later count wins: point_100 reads 100, then 3. A count of 0 marks
 * noads as not consumable. An entry without a third field throws ArrayIndexOutOfBoundsException.
 */
package game.kemco.billing.gplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SyronorInventoryTest {
    @Test
    public void emptyOrErrorReplyIsAnEmptyInventory() {
        assertTrue(new SyronorInventory("").isEmpty());
        assertTrue(new SyronorInventory("ERR1,point_100=a=100").isEmpty());
    }

    @Test
    public void thirdFieldIsTheConsumableCount() {
        SyronorInventory inv = new SyronorInventory("point_100=a=100,noads=b=0,point_100=c=3");
        assertEquals(Arrays.asList("point_100", "noads", "point_100"), inv.syronorItemList());
        assertTrue(inv.exists("noads"));
        assertFalse(inv.exists("point_500"));
        assertEquals(Integer.valueOf(3), inv.getConsumablePoint("point_100"));
        assertTrue(inv.isConsumable("point_100"));
        assertFalse(inv.isConsumable("noads"));
        assertArrayEquals(new String[] {"point_100"}, inv.getConsumableItems());
        assertEquals(2, inv.getAllItems().length);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void entryWithoutACountIsRejected() {
        new SyronorInventory("point_100=a");
    }
}
