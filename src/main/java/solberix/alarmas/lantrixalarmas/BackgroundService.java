package solberix.alarmas.lantrixalarmas;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

/**
 * A foreground service that keeps an SMS_RECEIVED receiver registered for as long as it runs.
 */
public class BackgroundService extends IntentService
{
    private SMSReceiver smsReceiver;
    private static NotificationManager nm;
    private static NotificationChannel nch;

    public BackgroundService()
    {
        super("BackgroundService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // On API 26 and above, the channel must exist before startForeground, because the
        // notification below names "ID_CANAL_LANTRIX".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // para versiones de android a partir de la 8 se necesita declarar el NotificationChannel
            nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nch = new NotificationChannel("ID_CANAL_LANTRIX", "Lantrix Background", NotificationManager.IMPORTANCE_MIN);
            nch.setShowBadge(false);
            nm.createNotificationChannel(nch);
        }
        // prioridad de la notificacion del service en segundo plano
        int prio = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_MIN;
        // intent que nos lleva a la activity cuando se da click en la notificacion del servicio en segundo plano
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, "ID_CANAL_LANTRIX")
                .setSmallIcon(android.R.color.transparent)
                .setColor(0x0D1D37)
                .setPriority(prio)
                .setContentTitle("Lantrix Remoto")
                .setContentText("El servicio de monitoreo remoto de alarmas está activado")
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setContentIntent(pendingIntent)
                .build();
        // startForeground needs a non-zero id. 93453 identifies this notification.
        startForeground(93453, notification);
        // cargando el filtro y receiver de SMS incializado en esta clase. Y no dentro de las fragment
        smsReceiver = new SMSReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 999 orders this receiver ahead of lower-priority receivers of the same ordered
        // broadcast.
        filter.setPriority(999);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");

        registerReceiver(smsReceiver, filter);
    }

    /**
     * This override does not call super, so IntentService never queues intents and onHandleIntent
     * never runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY: el sistema reinicia el service si lo termina
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // This pairs with the registerReceiver in onCreate. Both must stay in step.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {

    }
}
