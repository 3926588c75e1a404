/*
 * Shows a local notification that opens the app's main activity, and schedules sequences of such
 * notifications with AlarmManager. The arrays travel in the alarm's PendingIntent, while the
 * position in the sequence lives in shared preferences under MESSAGE_COUNT. almOn reads that value
 * to pick the next delay, and NotificationIntentService advances it after each notification. All
 * almOn overloads lead to the Context version, and all localNotificationSet overloads lead to the
 * Context version, which posts under one fixed id.
 */
package game.syronor.support;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toast;

import java.util.Locale;

public class localNotification {
    private static final String NOMAL_TYPE = "type";

    /**
     * Returns the app label, or an empty string if the lookup throws.
     */
    private static String getAppName(Activity _act){
        Context context = _act.getApplicationContext();
        String applicationName = "";
        PackageManager packageManager = _act.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            applicationName = (String) applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
        }

        return applicationName;
    }

    public static void localNotificationSet(Activity _act,String Messages){
        Context context = _act.getApplicationContext();
        String applicationName = getAppName(_act);
        localNotificationSet(context,applicationName,Messages);
    }

    public static void localNotificationSet(IntentService _service, String _title, String _message){
        Context context = _service.getApplicationContext();
        localNotificationSet(context,_title,_message);
    }
    public static void localNotificationSet(Activity _act,String _title,String _message){
        Context context = _act.getApplicationContext();
        localNotificationSet(context,_title,_message);
    }
    /**
     * The target activity class is named by the "PlayMainActivity" manifest meta-data. If the
     * entry is missing or the class cannot be loaded, the method returns without posting anything.
     */
    public static void localNotificationSet(Context context,String _title,String _message){
        //プレイメインアクティビティ取得
        String packageName = context.getPackageName();
        String playMainActivityName = null;
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = context.getPackageManager();
        Class<?> activitymain;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            playMainActivityName = applicationInfo.metaData.getString("PlayMainActivity");
            activitymain = Class.forName(playMainActivityName, false, context.getClassLoader());
        } catch (Exception e) {
            return;
        }

        //通知バーに表示されるアプリのアイコンを指定
        int app_icon = 0;
        try{
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            // Uses the Firebase default notification icon from meta-data; if the key is missing or
            // reading it throws, the app icon is used instead.
            app_icon = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", applicationInfo.icon);
        }catch (Exception e){
            // Falls back to the app icon from the applicationInfo fetched at the start of the
            // method.
            app_icon = applicationInfo.icon;
        }
        //大きいアイコンにはアプリのアイコンを使う
        Resources res=context.getResources();
        // The large icon always comes from the app icon, whichever small icon was chosen.
        Bitmap bmp=BitmapFactory.decodeResource(res, applicationInfo.icon);


        Intent intent = new Intent(context, activitymain);
        // The intent carries no extras, so tapping the notification only launches the main
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, intent, 0);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered before every post on Android O and later, because the
            // builder needs the channel id.
            createNotificationChanel(context);
            Notification.Builder n = new  Notification.Builder(context, getChanelid(context.getApplicationContext()))
                    .setSmallIcon(app_icon)
                    .setContentTitle(_title)
                    .setLargeIcon(bmp)
                    .setContentText(_message);
            n.setAutoCancel(true);
            n.setContentIntent(pendingIntent);
            // A fixed id means each new notification replaces the previous one instead of adding
            // another.
            notificationManager.notify(NOTIFICATION_ID, n.build());
        }else{
            Notification.Builder n = new Notification.Builder(context)
                    .setSmallIcon(app_icon)
                    .setContentTitle(_title)
                    .setLargeIcon(bmp)
                    .setContentText(_message);
            n.setAutoCancel(true);
            n.setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, n.build());

        }
    }

    public static void createNotificationChanel(Context _context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getChanelid(_context);
            String CHANNEL_NAME = getChanelName();
            NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Re-registering an existing channel id is accepted by the platform, so repeated calls
            // do not create duplicates.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.WHITE);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // NotificationManager に NotificationChannel を登録する
            nm.createNotificationChannel(channel);
        }
    }

    public static String getChanelid(Context _context){
        return _context.getApplicationContext().getPackageName()+".notification";
    }

    /**
     * Uses the Japanese name when the default locale's language contains "ja", otherwise
     * "Notification".
     */
    private static String getChanelName(){
        String retName = "Notification";
        Locale locale  = Locale.getDefault();
        String strLocale = locale.getLanguage();
        if(strLocale.indexOf("ja") != -1){
            retName = "通知";
        }
        return retName;
    }

    /**
     * Wraps the message and delay in one-element arrays and uses the app label as the title.
     */
    public static void almOn(Activity _act,String _message,long _delay){
        String applicationName = getAppName(_act);

        almOn(_act,new String[]{applicationName},new String[]{_message},new long[]{_delay});
    }

    public static void almOn(Activity _act, String Title, String Messages, long _delay){
        String[] Titles = new String[]{Title};
        String[] Message = new String[]{Messages};
        long[] delay = new long[]{_delay};
        almOn(_act,Titles,Message,delay);
    }

    /**
     * Every message gets the app label as its title, so the three arrays match in length.
     */
    public static void almOn(Activity _act,String[] _messages,long[] _delay){
        String applicationName = getAppName(_act);
        String[] Titles = new String[_messages.length];
        for(int i=0;i<_messages.length;i++){
            Titles[i] = applicationName;
        }
        almOn(_act,Titles,_messages,_delay);
    }

    /**
     * Sequences scheduled through an Activity never repeat.
     */
    public static void almOn(Activity _act,String[] Title,String[] Messages, long[] _delay){
        almOn(_act.getApplicationContext(),Title,Messages,_delay,false);
    }

    public static void almOn(IntentService _service,String[] Title, String[] Messages, long[] _delay, boolean _flug){
        almOn(_service.getApplicationContext(),Title,Messages,_delay,_flug);
    }

    public static void almOn(Context _context,String[] Title, String[] Messages, long[] _delay, boolean _flug){
        // All three arrays must have the same length; otherwise a toast is shown and nothing is
        // scheduled.
        if(Messages.length != Title.length || Messages.length != _delay.length){
            Toast.makeText(_context,"notification title or message or delay error",Toast.LENGTH_LONG).show();
            return;
        }
        int num = loadAlmCnt(_context);
        // An out-of-range saved index, for example one left by a longer earlier sequence, is reset
        // to 0 and saved, so the service reads the same index.
        if(num >= _delay.length){
            num = 0;
            saveAlmCnt(_context,num);
        }
        // Delays are in seconds and measured from now in wall-clock time: a delay of 3600 fires at
        // current + 3,600,000 ms and wakes the device.
        long current= System.currentTimeMillis();
        AlarmManager am = (AlarmManager) _context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Picks the alarm API by platform level: setExactAndAllowWhileIdle from M, setExact from
        // KitKat, plain set before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, current + (_delay[num]*1000), getPendingAlm(_context,Title,Messages,_delay,_flug));
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, current + (_delay[num])*1000, getPendingAlm(_context,Title,Messages,_delay,_flug));
        }else{
            am.set(AlarmManager.RTC_WAKEUP, current + (_delay[num]*1000), getPendingAlm(_context,Title,Messages,_delay,_flug));
        }
    }

    /**
     * Intent matching ignores extras, so this PendingIntent matches the one built with arrays and
     * cancels the pending alarm.
     */
    public static void almOff(Activity _act){
        AlarmManager am = (AlarmManager) _act.getApplication().getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingAlm(_act.getApplicationContext()));
    }

    public static final int NOTIFICATION_ID = 1;

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means there is only one such PendingIntent.
     * Scheduling again replaces its extras and the earlier alarm, so only one sequence is pending
     * at a time.
     */
    public static PendingIntent getPendingAlm(Context _context,String[] Title,String[] Messages,long[] _delay,boolean _repeat) {
        Intent intent = new Intent(_context, NotificationIntentService.class);
        intent.putExtra("ALM_TITLE",Title);
        intent.putExtra("ALM_MESSAGE",Messages);
        intent.putExtra("ALM_DELAY",_delay);
        if(_repeat)intent.putExtra("ALM_REPEAT",true);
        return PendingIntent.getService(_context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPendingAlm(Context _context) {
        Intent intent = new Intent(_context, NotificationIntentService.class);
        return PendingIntent.getService(_context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int loadAlmCnt(Context _context){
        SharedPreferences sharedPref = _context.getApplicationContext().getSharedPreferences("SYRONOR_FCM", Context.MODE_PRIVATE);
        // Defaults to 0 when no count has been saved.
        return sharedPref.getInt("MESSAGE_COUNT",0);
    }

    public static void saveAlmCnt(Context _context,int _Cnt){
        SharedPreferences sharedPref = _context.getApplicationContext().getSharedPreferences("SYRONOR_FCM", Context.MODE_PRIVATE);
        saveAlmCnt(sharedPref,_Cnt);
    }

    private static void saveAlmCnt(SharedPreferences _share,int _Cnt){
        SharedPreferences.Editor editor = _share.edit();
        editor.putInt("MESSAGE_COUNT",_Cnt);
        // commit writes synchronously, so the count is stored before the caller goes on to
        // schedule the next alarm.
        editor.commit();
    }
}
