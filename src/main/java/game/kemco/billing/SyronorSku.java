package game.kemco.billing;

import android.graphics.drawable.Drawable;

/**
 * One item of the point shop, from the kb_item_* arrays, with what the market adds to it.
 */
public class SyronorSku {
    public String itemCode;
    public String title;
    public String itemDetail;
    public int point;
    public Drawable iconImage;
    public float price;
    public String priceString;
    public String pointString;
    // false when the item is not in the ITEM_ID list the game opened the shop with
    public boolean isAvailable = true;
    // false when the market cannot sell it
    public boolean isValid = true;
}
