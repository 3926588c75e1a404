/*
 * Hands purchase and item-list requests to a separate activity, then turns the response saved in
 * preferences into a payment total and an item list. start_Billing and getGplayItemList first
 * store a request string in item, which access_Activity sends as an intent extra. Later,
 * pay_result() reads the saved response and either ends without billing or replaces dlContent and
 * calls item_Get. Both of those endings clear the stored check flag and response backup through
 * savePreData.
 */
package game.kemco.billing.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import game.kemco.billing.common.http.httpres;
import game.kemco.billing.gplay.inapp.kemcoBillingV3Act;
import game.kemco.billing.gplay.inapp.savePreData;
import game.kemco.billing.gplay.util.SkuDetails;

import java.util.Map;

public class BillingV3Main extends BillingMain{
	private Activity act;
	private String dlContent,item;
	private httpres http;
	private boolean http_flag;//httpResの繋ぎ変えを制御する通信用フラグ
	private String pacName;

    static final String TAG="BillingV3Main";

	public BillingV3Main(Activity _act, String dl_item){
		super(_act,dl_item);
		item="";
		act=_act;
		http_flag=true;
		dlContent=dl_item;//ダウンロードコンテントリスト取得
		pacName=act.getPackageName();
	}

	@Override
	public void item_Get(int pay_res, String[] dl_list, String dl_item, String[] fl_item){
		savePreData res_data=new savePreData(act,pacName);

		// item_Get ignores all its arguments and does the same cleanup as notBilling.
		res_data.savChackFlag(false);//通信終了
		res_data.savBackClear();//レスポンスコード保存を初期化する
	}

	@Override
	public void notBilling(){
		savePreData res_data=new savePreData(act,pacName);
		res_data.savChackFlag(false);//通信終了
		res_data.savBackClear();//レスポンスコード保存を初期化する
	}

	@Override
	public void getGplayItemList(String[] sku){
		//skuを,区切りで連結しitemに格納する
		item="GET_ITEM_LIST,";
		// For sku {"a","b"}, item becomes "GET_ITEM_LIST,a,b,", with a trailing comma.
		for(int i=0;i<sku.length;i++)	
			item=item+sku[i]+",";
		ConnectivityManager connMgr = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetFo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so both checks are needed
		// before the activity is launched.
		if(activeNetFo != null && activeNetFo.isConnected() ) {
			access_Activity();
		}
		else{//オフライン時
		  	payInfo_error("NOTACCESS");
	  	}
	}

	@Override
	public void start_Billing(String pay_item){
		item=pay_item;
		// Unlike getGplayItemList, this path launches the activity without a connectivity check.
		payInfo();//課金時の値チェック
	}

	@Override
	public void payInfo(){//課金時の値チェック
		access_Activity();
	
	}

	@Override
	public int payPoint_re(String px){//文字列から値をintに代入
		// -1 marks a string that is not an integer.
		int p=-1;
		try {
			p=Integer.parseInt(px);
		} catch (NumberFormatException e) {
			p=-1;
		}
		return p;
	}

	@Override
	public void pay_result(){//保存されたレスポンスから課金結果を処理
		savePreData res_data=new savePreData(act,pacName);
		String pay_res=res_data.resBackup();
		Log.i(TAG,"pay result="+pay_res);
		Log.i(TAG,"dlContent="+dlContent);
		int pay_total=0;
		String pay_item="";
		// Example: "a=100,b,c=x,d" gives pay_total 100, because "c=x" adds 0, and pay_item "b,d".
		String[] payRe_line=pay_res.split(",",0);//resに,区切りで文字を分割し配列に格納
		for(String r:payRe_line){
			if(r.indexOf("=")!=-1){//=があれば値と文字列を分割し格納
				String[] rdat=r.split("=",0);
				int px=0;
				try {
					px=Integer.parseInt(rdat[1]);
				} catch (NumberFormatException e) {
					px=0;
				}
				pay_total=pay_total+px;
			}
			else{
				if(pay_item.equals(""))
					pay_item=""+r;
				else
					pay_item=pay_item+","+r;
			}
		}
		//課金の値、ダウンロードコンテント、アラートテキストを一括処理する関数に転送。文字列はカンマで区切る
		pay_result(pay_total,pay_item,"");
	}
	
	/**
	 * Returns true when every non-empty entry of dlItem2 appears in dlItem; a null or empty
	 * dlItem2 also gives true. Example: with dlItem "A,B", dlItem2 "B" gives true and "B,C" stops
	 * at C with false.
	 */
	public boolean dlItemCheck(String dlItem, String dlItem2){	//dlItem2の各要素がdlItemに含まれるかチェック
		boolean rbool=true;
		if(dlItem2!=null && !dlItem2.equals("")){
			if(dlItem!=null && !dlItem.equals("")){
				String[] dlFdc=dlItem.split(",", 0);
				String[] dlSvc=dlItem2.split(",", 0);
				for(String i2:dlSvc){
					if(!i2.equals("")){
						for(String i1:dlFdc){
							if(!i1.equals("")){
								if(i2.equals(i1)){
									rbool=true;
									break;
								}
								else
									rbool=false;
							}
						}
						// One entry of dlItem2 with no match in dlItem is enough for a false
						// result.
						if(!rbool)break;
					}
				}
			} else {
				rbool=false;	//DownloadItem情報が無い（未取得）の場合はfalseにする
			}
		}
		return rbool;
	}

	@Override
	public void pay_result(int payre, String dlItem, String flItem){//課金の値、ダウンロードコンテント、アラートテキストを一括処理する関数
		Log.i(TAG,"pay result="+Integer.toString(payre)+",item1-"+dlItem+",item2-"+flItem);

		// Nothing has changed (zero payment, all reported items already known, no alert text), so
		// processing ends without billing.
		if(payre==0 && dlItemCheck(dlContent,dlItem) && flItem.equals(""))	{
			notBilling();
		} else {
			dlContent=dlItem;//ダウンロードコンテントリストを更新
			String[] dl_item=dlItem.split(",",0);//dl_contentsを,区切りの配列に変換
			String[] fl_item=flItem.split(",",0);//fl_contentsを,区切りの配列に変換
			http_flag=true;//通信の繋ぎ変えをイネーブルにする
			item_Get(payre, dl_item, dlItem, fl_item);//課金のステータス処理部分
		}
	}

	@Override
	public void payInfo_error(String strTitle){//課金時チェックエラー
		http_flag=true;//通信の繋ぎ変えをイネーブルにする
		// biillingError has an empty body here, so an error only re-enables http_flag unless a
		// subclass overrides it.
		biillingError(strTitle);
	}

	@Override
	public void access_Activity(){//syronorBillingV3Actに遷移
		Intent intent=new Intent(act.getApplicationContext(),kemcoBillingV3Act.class);
		// Sends whatever item holds, so item must be set before this call.
		intent.putExtra("SYRONOR_ITEM_ID", item);
		act.startActivityForResult(intent, 0);
	}

	@Override
	public void biillingError(String errorCode){}

	public void getGplayItem(Map<String, SkuDetails> item){}

}
