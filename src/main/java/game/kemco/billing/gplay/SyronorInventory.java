/*
 * Parses a comma-separated item response into a map from SKU to a consumable count, and answers
 * lookups on that map. The constructor fills the map and an ordered SKU list once, and every other
 * method only reads them.
 */
package game.kemco.billing.gplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyronorInventory {
	private static final String TAG = "SyronorInventory";

	private Map<String, Integer> mInventory = new HashMap<String, Integer>();
	private static final int NOT_CONSUMABLE = 0; // 消費型でないことを示す値
	/**
	 * Keeps SKUs in response order. A repeated SKU appears here twice but only once in the map,
	 * holding its last count.
	 */
	private List<String> itemList = new ArrayList<String>();

	public SyronorInventory(String res){
		String itemtmp[] = res.split(",");
		// An empty response, or one whose first entry contains "ERR", leaves both collections
		// empty.
		if(itemtmp.length > 0 && !itemtmp[0].equals("") && !itemtmp[0].contains("ERR")){
			for(String item:itemtmp){
				String itms[] = item.split("=");
				if(itms.length > 0 && !itms[0].equals("")){
					// Each entry needs at least three "="-separated fields, the third an integer.
					// For "a=x=0,b=y=3", a maps to 0 and b to 3.
					mInventory.put(itms[0], Integer.parseInt(itms[2]));  // 3番目の値をconsumableの数として使う。
					itemList.add(itms[0]);
				}
			}
		}
	}

	/*
	 * SyronorInventoryにセットされた値をそのまま返す
	 */
	public List<String> syronorItemList() {
		return itemList;
	}

	/**
	 * インベントリが空の場合にtrueを返す
	 */
	public boolean isEmpty() {
		return (mInventory.size() == 0);
	}
	/**
	 * 指定のスキューが存在するかを返す
	 */
	public boolean exists(String sku) {
		return mInventory.containsKey(sku);
	}

	/**
	 * A stored count of zero marks a non-consumable SKU; any other count makes it consumable.
	 */
	public boolean isConsumable(String sku) {
		return (mInventory.get(sku) != NOT_CONSUMABLE);
	}
	public Integer getConsumablePoint(String sku) {
		return mInventory.get(sku);
	}

	/**
	 * SKUのリストで返す
	 */
	public String[] getConsumableItems() {
		List<String> consumableItems = new ArrayList<String>();
		for(Map.Entry<String, Integer> entry : mInventory.entrySet()) {
			if(entry.getValue() != NOT_CONSUMABLE) {
				consumableItems.add(entry.getKey());
			}
		}
		return consumableItems.toArray(new String[0]);		
	}

	/**
	 * SKUのリストで返す
	 */
	public String[] getAllItems() {
		List<String> allItems = new ArrayList<String>();
		for(Map.Entry<String, Integer> entry : mInventory.entrySet()) {
			allItems.add(entry.getKey());
		}
		return allItems.toArray(new String[0]);
	}

}
