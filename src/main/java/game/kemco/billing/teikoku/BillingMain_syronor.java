/*
 * Asks a payment-check server about the user's purchases and parses the reply into points,
 * download items and alert text. If nothing has changed and an item was requested, it opens the
 * store page in the browser. Otherwise it passes the result to item_Get, or to notBilling on a
 * repeated unchanged result. http_flag alternates: the first unchanged result clears it and opens
 * the browser, and the next unchanged result sets it again and calls notBilling.
 */
package game.kemco.billing.teikoku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import game.kemco.billing.common.http.httpres;

public class BillingMain_syronor {
	private   Activity act;
	private   String dlContent,item;
	private   httpres http;
	public boolean http_flag;
	private String uid;
	private String pacName;

	public BillingMain_syronor(Activity _act, String dl_item, String uId){
		act=_act;
		http_flag=true;
		dlContent=dl_item;//ダウンロードコンテントリスト取得
		uid=uId;//ユーザーIDを保存
		pacName=act.getPackageName();
	}
	
	/**
	 * Empty hook, as are notBilling and biillingError; a subclass supplies the actual handling.
	 */
	public void item_Get(int pay_res, String[] dl_list, String dl_item, String[] fl_item){			
	}

	public void notBilling(){
	}

	public void start_Billing(String pay_item){
		item=pay_item;
		payInfo();//課金時の値チェック
	}

	public void payInfo(){//課金時の値チェック
		// Releases any earlier request object before a new one is built.
		if(http!=null){
			http.free_httpres();
			http=null;
		}
		String checkurl="https://shop.example/app/item/paymentcheck.php?pname="+pacName+"&u_id="+uid;
		ConnectivityManager connMgr = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetFo = connMgr.getActiveNetworkInfo();
		if(activeNetFo != null && activeNetFo.isConnected() ) {
			http=new httpres(act,checkurl,false){
				@Override
				public void dataLoad(String data){
					int px=-1;
					int pay_point=0;
					String download_item="";
					String flush_item="";
					// Example: "0:DATAOK1,x:DATAOK2,y" gives pay_point 0, download_item
					// "DATAOK1,x" and flush_item "DATAOK2,y"; "5" alone gives 5 with both strings
					// empty.
					String fw[]=data.split(":",0);
					int fw0=fw.length;
					px=payPoint_re(fw[0]);//文字列からの値を変換
					if(px==-1)
						payInfo_error(data);
					else{
						pay_point=px;
						if(fw0>1){
							if(fw[1].indexOf("DATAOK1")!=-1){//ダウンロードコンテント処理開始
								download_item=fw[1];
								if(fw0>2){
									if(fw[2].indexOf("DATAOK2")!=-1)//アラート
										flush_item=fw[2];
									else{//エラー
										payInfo_error(data);
										return;
									}
								}
							}
							else if(fw[1].indexOf("DATAOK2")!=-1)//アラート
								flush_item=fw[1];
							else{//エラー
								payInfo_error(data);
								return;
							}
						}
						pay_result(pay_point,download_item,flush_item);//課金結果の処理

					}
				}
			};
			http.execute("start");
		}
		else{//オフライン時
			payInfo_error("NOTACCESS");
	  	}
	}

	public int payPoint_re(String px){//文字列から値をintに代入
		int p=-1;
		try {
			p=Integer.parseInt(px);
		} catch (NumberFormatException e) {
			p=-1;
		}
		return p;
	}

	public void pay_result(int payre, String dlItem, String flItem){//課金の値、ダウンロードコンテント、アラートテキストを一括処理する関数
		// Uses exact string equality against dlContent, so the same items in a different order
		// count as a change.
		if(payre==0 && dlItem.equals(dlContent) && flItem.equals("")){
			// An empty item means no purchase was requested, so the browser is skipped.
			if(http_flag && !item.equals("")){
				http_flag=false;//通信の繋ぎかえをできなくする
				syronorBrowser();
			}
			else{
				http_flag=true;//通信の繋ぎ変えをイネーブルにする
				notBilling();
			}
		}
		else{
			String[] dl_item=dlItem.split(",",0);//dl_contentsを,区切りの配列に変換
			String[] fl_item=flItem.split(",",0);//fl_contentsを,区切りの配列に変換
			http_flag=true;//通信の繋ぎ変えをイネーブルにする
			item_Get(payre, dl_item, dlItem, fl_item);//課金のステータス処理部分
		}
	}

	public void payInfo_error(String strTitle){//課金時チェックエラー
		biillingError(strTitle);
	}

	public void biillingError(String errorCode){}

	//未購入アイテムがあった場合ブラウザでストアを開く
	private void syronorBrowser(){
		String url="https://shop.example/app/item/store.php?item_code="+item+"&pname="+pacName+"&u_id="+uid;
		Log.i("syronorBrowser", url);
		Uri item_uri = Uri.parse(url);
		// ACTION_VIEW with an https URI lets the system pick a browser to show the store page.
		Intent i = new Intent(Intent.ACTION_VIEW, item_uri);
		act.startActivity(i);
	}

}
