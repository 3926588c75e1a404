/*
 * Holds one parsed ad list in plain fields. Each ad entry is a map appended in parse order, and
 * the images go in a parallel list, so index i in both lists refers to the same ad.
 */
package game.syronor.kemcoad;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One parsed ad list: its header fields, the ad entries in order and their images in the same
 * order.
 */
public class syronorAdData {
    private String appid = "";
    private String platform = "";
    private String endDay = "";
    private String jumpurl = "";
    private String utmsource = "";
    private String utmcampaign = "";
    private List<Map<String, Object>> addataList = new ArrayList<Map<String, Object>>();
    private List<Bitmap> adImgList = new ArrayList<Bitmap>();

    /**
     * Public and never updated by this class, not even by setAddata; whoever fills the entries
     * must keep the total.
     */
    public int weighttotal = 0;

    public void setAppid(String appid){ this.appid = appid; }
    public String getAppid(){ return appid; }
    public void setPlatform(String platform){ this.platform = platform; }
    public String getPlatform(){ return platform; }
    public void setEndDay(String endDay){ this.endDay = endDay; }
    public String getEndDay(){ return endDay; }
    public void setJumpurl(String jumpurl){ this.jumpurl = jumpurl; }
    public String getJumpurl(){ return jumpurl; }
    public void setUtmsource(String utmsource){ this.utmsource = utmsource; }
    public String getUtmsource(){ return utmsource; }
    public void setUtmcampaign(String utmcampaign){ this.utmcampaign = utmcampaign; }
    public String getUtmcampaign(){ return utmcampaign; }

    /**
     * Each call appends the map, so the index used in getAddata(i) is the order of the setAddata
     * calls, starting at 0.
     */
    public void setAddata(Map<String, Object> addata){ this.addataList.add(addata); }
    public Map<String, Object> getAddata(int i){ return addataList.get(i); }
    public List<Map<String, Object>> getAddataList(){ return addataList; }

    public void setAdImg(Bitmap bmp){ this.adImgList.add(bmp); }
    /**
     * Throws IndexOutOfBoundsException when i is at or past the number of images added.
     */
    public Bitmap getAdImg(int i){ return adImgList.get(i); }
    /**
     * Returns the live list, not a copy, so changes made by the caller show up here.
     */
    public List<Bitmap> getAdImgList(){ return adImgList; }
    /** Takes a copy, since the caller may clear its list afterwards. */
    public void setAdImgList(List<Bitmap> list){
        // A null list resets the images to an empty list.
        this.adImgList = (list == null) ? new ArrayList<Bitmap>() : new ArrayList<Bitmap>(list);
    }
}
