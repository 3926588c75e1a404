/*
 * Runs when an alarm scheduled by localNotification fires. It reads the title, message and delay
 * arrays and the repeat flag from the intent, posts the notification at the saved index, and
 * advances that index in shared preferences. It then schedules the next alarm through
 * localNotification.almOn. Once the index passes the last delay, the sequence stops unless the
 * repeat flag is set; with the flag, the index returns to 0 and the sequence restarts.
 */
package game.syronor.support;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationIntentService extends IntentService {
    private NotificationManager mNotificationManager;


    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These extras are written by localNotification.getPendingAlm; ALM_REPEAT is present only
        // when repetition was requested, so it defaults to false.
        String[] title = intent.getStringArrayExtra("ALM_TITLE");
        String[] rows = intent.getStringArrayExtra("ALM_MESSAGE");
        long[] delay = intent.getLongArrayExtra("ALM_DELAY");
        boolean repeatAlmeFlug = intent.getBooleanExtra("ALM_REPEAT",false);

        if(rows != null){
            int Num = localNotification.loadAlmCnt(this);
            // An empty first message stops the whole sequence: nothing is shown and no further
            // alarm is set.
            if(!rows[0].equals("")){
                // A saved index past the end of the arrays restarts at the first message.
                if(Num >= rows.length){
                    Num=0;
                }
                localNotification.localNotificationSet(this, title[Num], rows[Num]);
                Num = Num + 1;
                localNotification.saveAlmCnt(this, Num);
                // With three delays, after showing index 2 Num becomes 3. With repeat set, almOn
                // reads the saved 3, resets it to 0 and schedules delay[0], and 0 is saved again
                // below. Without repeat, 3 is saved and no alarm is set.
                if(Num >= delay.length){
                    //次のアラームをセットするか
                    if(repeatAlmeFlug) {
                        localNotification.almOn(getApplicationContext(),title,rows,delay,repeatAlmeFlug);
                        Num = 0;
                    }
                }else{
                    // almOn reads the count saved just above to pick the delay for the next
                    // message.
                    localNotification.almOn(getApplicationContext(),title,rows,delay,repeatAlmeFlug);
                }
                localNotification.saveAlmCnt(this, Num);
            }
        }else{
            Toast.makeText(this,"message not data",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a copy of the array without its first element; an empty array makes remove(0) throw.
     */
    public String[] strRemoveLead(String[] str){
        //配列をListに変換
        List<String> list = new ArrayList<String>(Arrays.asList(str));
        list.remove(0);
        //配列に戻す
        return list.toArray(new String[list.size()]);
    }

}
