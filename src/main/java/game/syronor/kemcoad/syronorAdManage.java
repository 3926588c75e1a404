/*
 * Manages a house-ad campaign described by a JSON document. Parse turns the document into a
 * syronorAdData with one map per ad source. The JSON and the ad images are cached in a preferences
 * file chosen by language and app package. The constructors run init, which on first launch reads
 * a bundled asset JSON and its images and saves them, and on later launches restores both from
 * preferences. A newer JSON is accepted only when its 8-digit adid is numerically greater than the
 * current one. The caller then picks an ad by weight, checks the end time with endDayCheck and
 * builds the click URL with getJumpurl.
 */
package game.syronor.kemcoad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class syronorAdManage {
    public static final String LANGUAGE_JA = "ja";
    public static final String LANGUAGE_EN = "en";

    /**
     * Set to "KEY_AD" plus the language by init; together with the package name it names the
     * preferences file, so each language keeps its own saved JSON and images.
     */
    private String KEY_AD = "";
    private static final String KEY_AD_BASE = "KEY_AD";
    /**
     * Key of the JSON array of base64 JPEG images, stored in the same preferences file as the JSON
     * under SAVE_KEY.
     */
    private static final String KEY_img = "ADIMAGE";

    private static final String SAVE_KEY = "ADJSON";
    private SharedPreferences jsondata;

    /**
     * Top-level JSON fields read by Parse; any missing one makes the JSON library throw, and Parse
     * then returns null.
     */
    private static final String KEY_adplatform = "adplatform";
    private static final String KEY_adid = "adid";
    private static final String KEY_end = "end";
    private static final String KEY_jumpurl = "jumpurl";
    private static final String KEY_utmsource = "utmsource";
    private static final String KEY_utmcampaign = "utmcampaign";

    /**
     * Fields of each entry in the adsource array; displaytime and weight must be integers.
     */
    private static final String KEY_adsource = "adsource";
    private static final String KEY_packagename = "packagename";
    private static final String KEY_imgurl = "imgurl";
    private static final String KEY_weight = "weight";

    private static final String KEY_displaytime = "displaytime";
    private static final String KEY_closebtn = "closebtn";
    private static final String KEY_backgroundcolor = "backgroundcolor";

    /**
     * Asset files read on first launch, when nothing has been saved for this language yet.
     */
    private static final String DEFAULT_JA_JSON = "androidja.json";
    private static final String DEFAULT_EN_JSON = "androiden.json";
    private static final String DEFAULT_JA_TEST_JSON = "kemcoad_ja_test.json";
    private static final String DEFAULT_EN_TEST_JSON = "kemcoad_en_test.json";

    private syronorAdData addata;
    /**
     * Set by Parse to the last JSON it accepted.
     */
    private String tmpJson;
    private String language = "";

    /**
     * This app's own package; Parse drops ad sources with this package, so the app is never
     * offered an ad for itself.
     */
    private String myPacname = "";
    /**
     * Package of the ad the caller chose, set through setSelectAdPacname and appended to the jump
     * URL; empty until set.
     */
    private String selectPacname = "";

    public syronorAdManage(Activity activity, String language){
        this.init(activity, false, language);
    }
    public syronorAdManage(Activity activity, String language, boolean testMode){
        this.init(activity, testMode, language);
    }

    public void init(Activity activity, boolean testMode, String language){
        int cnt;
        String json = "";
        String strJsonName;
        String strLine;

        this.language = language;
        // For example, language "ja" and package "com.example.app" give the file name
        // "KEY_ADjacom.example.app".
        this.KEY_AD = KEY_AD_BASE + language;
        String saveFileName = KEY_AD + activity.getPackageName();

        this.jsondata = activity.getSharedPreferences(saveFileName, Activity.MODE_PRIVATE);
        this.myPacname = activity.getPackageName();

        // getJson can only run after jsondata is assigned above.
        json = getJson();

        // This branch runs when nothing is saved yet, and the assets are read.
        if(!isNotNullOrZeroLength(json)){
            //初回起動時はAssetsから
            strJsonName = DEFAULT_EN_JSON;
            // The English asset is the default, "ja" selects the Japanese one, and testMode swaps
            // in the matching test asset, so each of the four language and mode pairs gets its own
            // file.
            if(this.language.equals(LANGUAGE_JA)){
                strJsonName = DEFAULT_JA_JSON;
            }
            if(testMode) {
                strJsonName = DEFAULT_EN_TEST_JSON;
            }
            if(this.language.equals(LANGUAGE_JA)){
                strJsonName = DEFAULT_JA_JSON;
                if(testMode){
                    strJsonName = DEFAULT_JA_TEST_JSON;
                }
            }

            try {
                InputStream is = activity.getResources().getAssets().open(strJsonName);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                StringBuilder sb = new StringBuilder();
                // readLine strips the line breaks, which the JSON does not need.
                while ((strLine = br.readLine()) != null) {
                    sb.append(strLine);
                }
                json = sb.toString();
                br.close();
                // An empty adid skips the version check, so any asset that meets the other rules
                // is accepted; on an IOException addata stays null.
                this.addata = Parse(json, "");
                //ここで画像をロードする
                if(this.addata != null){
                    // One image is loaded per ad entry, in entry order, so image i belongs to ad
                    // i. The asset name is the part of imgurl after the last '/', for example
                    // "img/banner01.png" gives "banner01.png"; without a '/' the whole url is
                    // used.
                    for(cnt = 0; cnt < this.getAdDataLength(); cnt++){
                        String url = getImageUrl(cnt);
                        Bitmap bmp = BitmapLoader.getBitmapFromAsset(activity, url.substring(url.lastIndexOf("/") + 1));
                        this.addata.setAdImg(bmp);
                    }
                    //次の起動用にjsonを保存
                    this.saveData(json);
                }

            } catch (IOException ex) {

            }
        }else{
            this.addata = Parse(json, "");
            //jsonが取れた場合は保持しておいた画像を取得
            this.addata.setAdImgList(this.loadAdImageList());
        }
    }

    public String getJson(){
        return this.jsondata.getString(SAVE_KEY, "");
    }
    public void saveJson(String json){
        SharedPreferences.Editor editor = this.jsondata.edit();
        editor.putString(SAVE_KEY, json);
        editor.apply();
    }

    public List<Bitmap> loadAdImageList(){
        return getArrayList(this.jsondata, KEY_img);
    }
    public void saveAdImageList(List<Bitmap> array){
        saveArrayList(this.jsondata, KEY_img, array);
    }

    /**
     * Writes only when json is non-empty.
     */
    public void saveData(String json){
        if(isNotNullOrZeroLength(json)) {
            this.saveJson(json);
            // The current images are saved together with the JSON, so the stored JSON and the
            // stored images stay paired.
            this.saveAdImageList(this.getAdImageList());
        }
    }
    /**
     * Returns "" when no adid is held, and Parse treats "" as "no version check".
     */
    public String getAdid(){
        String rtn = "";
        if(isNotNullOrZeroLength(this.addata.getAppid())) {
            rtn = this.addata.getAppid();
        }
        return rtn;
    }
    /**
     * Parses a candidate JSON against the current adid and returns its image URLs only if it is
     * newer. It returns null when the JSON is rejected or when every source is this app's own
     * package; addata is left unchanged.
     */
    public List<String> jsonImgList(String json){
        int i;
        List<String> rtn = new ArrayList<String>();
        syronorAdData adData = this.Parse(json, this.getAdid());
        if(adData != null){
            List<Map<String, Object>> addata = adData.getAddataList();
            for(i = 0; i < addata.size(); i++){
                rtn.add((String)addata.get(i).get(KEY_imgurl));
            }
            if(rtn.size() > 0){
                return rtn;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
    /**
     * Replaces addata only when the JSON is newer, and returns true either way. Parse attaches no
     * images to the new data, so the caller supplies them through setAdimage or setAdImageList.
     */
    public boolean updateParse(String json){
        syronorAdData rtn;
        rtn = this.Parse(json, this.addata.getAppid());
        if(rtn != null) {
            this.addata = rtn;
        }
        return true;
    }
    /**
     * Accepts the JSON only if adid is exactly 8 characters and, when adid is given, numerically
     * greater. Example: current "10000004", candidate "10000005" is accepted, and an equal value
     * is rejected. end must have the form "YYYY-MM-DD hh:mm:ss". Eight digits fit in an int, since
     * the largest is 99,999,999.
     */
    public syronorAdData Parse(String json, String adid){
        int i;

        try {
            syronorAdData rtn = new syronorAdData();
            JSONObject baseobj = new JSONObject(json);

            String tmpstr = baseobj.getString(KEY_adid);
            // Rejects a missing or empty adid here.
            if(!isNotNullOrZeroLength(tmpstr)){
                return null;
            }
            if(tmpstr.length() != 8){
                return null;
            }
            if(isNotNullOrZeroLength(adid)) {
                if (Integer.parseInt(tmpstr) <= Integer.parseInt(adid)) {
                    return null;
                }
            }

            tmpstr = baseobj.getString(KEY_end);
            if(tmpstr == null){
                return null;
            }
            if(tmpstr.equals("")){
                return null;
            }
            if(tmpstr.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
                rtn.setAppid(baseobj.getString(KEY_adid));
                rtn.setPlatform(baseobj.getString(KEY_adplatform));
                rtn.setEndDay(tmpstr);
                rtn.setJumpurl(baseobj.getString(KEY_jumpurl));
                rtn.setUtmsource(baseobj.getString(KEY_utmsource));
                rtn.setUtmcampaign(baseobj.getString(KEY_utmcampaign));

                JSONArray adsources = baseobj.getJSONArray(KEY_adsource);
                // weighttotal is the sum of the weights of the kept entries, so randomAdIndex
                // draws only over ads that can be shown.
                rtn.weighttotal = 0;
                for (i = 0; i < adsources.length(); i++) {
                    JSONObject source = adsources.getJSONObject(i);
                    String packagename = source.getString(KEY_packagename);
                    // Entries for this app are skipped entirely, and their weight does not count
                    // toward weighttotal.
                    if (packagename.equals(this.myPacname)) {
                        //自分の統計情報は取らない
                    } else {
                        Map<String, Object> addata = new HashMap<String, Object>();
                        addata.put(KEY_packagename, packagename);
                        addata.put(KEY_imgurl, source.getString(KEY_imgurl));
                        addata.put(KEY_displaytime, source.getInt(KEY_displaytime));
                        addata.put(KEY_closebtn, source.getString(KEY_closebtn));
                        addata.put(KEY_backgroundcolor, source.getString(KEY_backgroundcolor));

                        int weight = source.getInt(KEY_weight);
                        rtn.weighttotal += weight;
                        addata.put(KEY_weight, weight);

                        rtn.setAddata(addata);
                    }
                }
                this.tmpJson = json;
                return rtn;
            }
        }catch (JSONException ex){

        }
        return null;
    }

    /**
     * Returns 14 digits in the default time zone, the same layout as the end value once its
     * separators are removed.
     */
    public String getNowDate(){
        final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        final Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }

    /**
     * True while the campaign is still running. The end value loses its non-digits ("YYYY-MM-DD
     * hh:mm:ss" becomes 14 digits). It is then compared with now by year, then month and day, then
     * time; an end equal to now counts as ended. If the lengths differ, the check passes as
     * running.
     */
    public boolean endDayCheck(){
        boolean rtn = false;
        String endday = this.addata.getEndDay().replaceAll("[^0-9]", "");
        String nowday = this.getNowDate();
        if(endday.length() == nowday.length()){
            int n_now = integerSubString(nowday, 0, 4);
            int e_now = integerSubString(endday, 0, 4);
            if(e_now > n_now) {
                rtn = true;
            }else if(e_now == n_now) {
                n_now = integerSubString(nowday, 4, 8);
                e_now = integerSubString(endday, 4, 8);
                if(e_now > n_now) {
                    rtn = true;
                }else if(e_now == n_now){
                    n_now = integerSubString(nowday, 8, 14);
                    e_now = integerSubString(endday, 8, 14);
                    if(e_now > n_now) {
                        rtn = true;
                    }
                }
            }
        }else{
            rtn = true;
        }
        return rtn;
    }
    /**
     * Any parse or range failure yields 0.
     */
    private int integerSubString(String src, int start, int end){
        int rtn = 0;
        try {
            rtn = Integer.parseInt(src.substring(start, end));
        }catch (Exception ex){ }
        return rtn;
    }
    /**
     * Each bitmap is stored as a quality-100 JPEG in base64 inside one JSON array string. JPEG
     * keeps no alpha channel, so transparency is lost on reload.
     */
    private static void saveArrayList(SharedPreferences pref, String key, List<Bitmap> array){
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < array.size(); i++){
                Bitmap bmp = array.get(i);
                //bmpをbase64化して保存
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                jArray.put(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, jArray.toString());
        editor.apply();
    }
    /**
     * arrayListからSharedPreferencesに保存したJSONを取得しコンバートします
     */
    private static List<Bitmap> getArrayList(SharedPreferences pref, String key) {
        List<Bitmap> array = null;
        String strJson = pref.getString(key, "");
        if(!strJson.equals("")) {
            try {
                array = new ArrayList<Bitmap>();
                JSONArray jArray = new JSONArray(strJson);
                for (int i = 0; i < jArray.length(); i++) {
                    Bitmap bmp = null;
                    //base64からbmpに戻して取得
                    byte[] byte64 = Base64.decode(jArray.getString(i), Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(byte64, 0, byte64.length).copy(Bitmap.Config.ARGB_8888, true);

                    array.add(bmp);
                }
            } catch (Exception ex) {
            }
        }
        return array;
    }

    //画像をセットします
    public void setAdimage(Bitmap bmp){
        this.addata.setAdImg(bmp);
    }
    public Bitmap getAdImage(int i){
        return this.addata.getAdImg(i);
    }
    public List<Bitmap> getAdImageList(){
        return this.addata.getAdImgList();
    }
    public void setAdImageList(List<Bitmap> list){
        this.addata.setAdImgList(list);
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private boolean isNotNullOrZeroLength(String str){
        boolean rtn = false;
        if(str == null){
            rtn = false;
        }else if(str.length() == 0){
            rtn = false;
        }else{
            rtn = true;
        }

        return rtn;
    }

    /**
     * Returns 0 when there is no entry list; the index getters below need i below this count.
     */
    public int getAdDataLength() {
        int rtn = 0;
        if(this.addata.getAddataList() != null) {
            rtn = this.addata.getAddataList().size();
        }
        return rtn;
    }
    public String getImagePacname(int i){
        return (String)this.addata.getAddata(i).get(KEY_packagename);
    }
    public String getImageUrl(int i){
        return (String)this.addata.getAddata(i).get(KEY_imgurl);
    }
    public int getWeight(int i){
        return (int)this.addata.getAddata(i).get(KEY_weight);
    }
    public int getDisplayTime(int i){ return (int)this.addata.getAddata(i).get(KEY_displaytime); }
    public String getCloseBtn(int i){ return (String)this.addata.getAddata(i).get(KEY_closebtn); }
    public String getBackGroundColor(int i){ return (String)this.addata.getAddata(i).get(KEY_backgroundcolor); }

    /**
     * Weighted pick: a number in [0, weighttotal) falls in one band of the running weight sums.
     * Example: weights 3, 1 and 6 (total 10) give 0–2 for ad 0, 3 for ad 1 and 4–9 for ad 2.
     * Returns 0 when the total is 0.
     */
    public int randomAdIndex(){
        int rtn = 0;
        if(this.addata.weighttotal > 0) {
            Random rnd = new Random();
            int range = rnd.nextInt(this.addata.weighttotal);
            int indexArea = 0;
            int i;
            int weight = 0;
            for (i = 0; i < this.getAdDataLength(); i++) {
                weight = this.getWeight(i);
                if(range >= indexArea && range < (indexArea + weight)){
                    rtn = i;
                    break;
                }
                indexArea += weight;
            }
        }
        return rtn;
    }

    public void setSelectAdPacname(String pacname){
        this.selectPacname = pacname;
    }
    /**
     * Values are appended as they are, without URL encoding. Example: jumpurl J, source S,
     * campaign C, chosen package P and platform A give
     * "J?utmsource=S&utmcampaign=C&packagename=P&adplatform=A".
     */
    public String getJumpurl(){
        String rtn = this.addata.getJumpurl();
        rtn += "?utmsource=" + this.addata.getUtmsource();
        rtn += "&utmcampaign=" + this.addata.getUtmcampaign();
        rtn += "&packagename=" + this.selectPacname;
        rtn += "&adplatform=" + this.addata.getPlatform();

        return rtn;
    }
}
