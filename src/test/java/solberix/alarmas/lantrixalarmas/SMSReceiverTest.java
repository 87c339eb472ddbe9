/*
 * Checks how incoming SMS are handled, injected through the helpers as ordered SMS_RECEIVED
 * broadcasts after the activity and service are running. Replies from the configured panel settle
 * the pending command. Encoded events and plain CID texts become a notification and a stored inbox
 * message. SMS from other senders, or SMS the receiver does not handle, go on to other receivers.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SMSReceiverTest extends AppTestSupport
{
    /** The panel's encoded event: the 11 characters from 28 on carry the event and zone or user. */
    private static String event(String zone)
    {
        // The prefix is 28 characters, so zone is the 11-character field, and the closing '<' ends
        // the packet.
        return ">RTH000000000000000000000000" + zone + "<";
    }

    private Set<String> storedTexts()
    {
        Set<String> texts = new HashSet<>();
        for (String json : AppStatus.getMessages(app))
            texts.add(new Gson().fromJson(json, Message.class).getText());
        return texts;
    }

    private Notification eventNotification()
    {
        // Events are posted with notification id 0, so each new event replaces the one before.
        return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static int statusIcon(MainActivity activity, int id)
    {
        // Gives the resource id the drawable was built from, so the status icon can be compared
        // with R.drawable values.
        return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void commandReplyMarksThePendingCommandSuccessfulOrFailed()
    {
        configure(PANEL, "A1B2", "1234");
        MainActivity activity = start();
        startService();

        click(activity.findViewById(R.id.button_ausente));
        // A reply carrying the pending command's letter plus OK marks that command successful and
        // hides its cancel button.
        receiveSms(PANEL, ">HS0002EOK");
        assertEquals(StatusComandos.EXITOSO, AppStatus.getStatusAusente(app));
        assertEquals(R.drawable.ic_ok, statusIcon(activity, R.id.imageViewStatusAusente));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonCancelAusente).getVisibility());

        click(activity.findViewById(R.id.button_desactivar));
        receiveSms(PANEL, ">HS0002FFAIL");
        assertEquals(StatusComandos.FALLIDO, AppStatus.getStatusDesactivar(app));
        assertEquals(R.drawable.ic_fail, statusIcon(activity, R.id.imageViewStatusDesactivar));

        click(activity.findViewById(R.id.button_presente));
        // A reply that names no command still fails the command that is pending.
        receiveSms(PANEL, ">ERROR DE ID/CHECKSUM");
        assertEquals(StatusComandos.FALLIDO, AppStatus.getStatusPresente(app));

        click(activity.findViewById(R.id.button_panico));
        // The reply's letter E does not match pending pánico (C), so pánico stays pending.
        receiveSms(PANEL, ">HS0002EOK");
        assertEquals(StatusComandos.PENDIENTE, AppStatus.getStatusPanico(app));
    }

    @Test
    public void panelEventIsNotifiedStoredAndShownInTheInbox()
    {
        configure(PANEL, "A1B2", "1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("navigation", "inbox")).setup();
        MainActivity activity = controller.get();
        startService();

        receiveSms(PANEL, event("113A 01 A05"));
        Notification notification = eventNotification();
        assertEquals("Disparo de Zona 5", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity with the inbox extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("inbox", opens.getStringExtra("navigation"));
        Message stored = new Gson().fromJson(AppStatus.getMessages(app).iterator().next(), Message.class);
        assertEquals("De: " + PANEL, stored.getPhone());
        assertEquals("Disparo de Zona 5", stored.getText());

        // A plain-text alarm carrying CID data is also an event, and here the notification shows
        // the text before " CID:".
        receiveSms(PANEL, "Alarma de incendio CID:1234 18 1110 01 001");
        assertEquals("Alarma de incendio", eventNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The inbox already on screen shows the new message without being reopened.
        assertEquals(2, ((ListView)activity.findViewById(R.id.listViewMessages)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNoMessages).getVisibility());

        // After a rotation the inbox on screen is the one the fragment manager restored.
        controller.recreate();
        receiveSms(PANEL, event("113A 01 A06"));
        assertEquals(3, ((ListView)controller.get().findViewById(R.id.listViewMessages)).getAdapter().getCount());
    }

    @Test
    public void eventDecodingKeepsZonesAndUsersInRange()
    {
        // The configured number has a country code and spaces, yet SMS from PANEL are still
        // treated as coming from the panel.
        configure("+52 55 1234 5678", "A1B2", "1234");
        start();
        startService();
        receiveSms(PANEL, event("113A 01 A33"));
        receiveSms(PANEL, event("34A1 01 A33"));
        receiveSms(PANEL, event("14A1 01 A40"));
        receiveSms(PANEL, event("14A1 01 A35"));
        receiveSms(PANEL, event("1458 01 AAA"));
        // No closing '<', and the expected set does not include the "Disparo de Zona 5" text this
        // field gives with one.
        receiveSms(PANEL, ">RTH000000000000000000000000113A 01 A05");

        Set<String> expected = new HashSet<>();
        expected.add("Usuario en peligro de Secuestro");
        expected.add("Desactivación de Usuario 40");
        expected.add("Usuario Aborta Entrada/Salida");
        // Six SMS yield exactly these three distinct texts, so the other events store nothing.
        assertEquals(expected, storedTexts());
    }

    @Test
    public void otherSmsIsLeftForOtherAppsAndPanelSmsIsNot()
    {
        configure(PANEL, "A1B2", "1234");
        start();
        startService();
        final List<String> passedOn = new ArrayList<>();
        // The test's receiver counts which SMS_RECEIVED broadcasts were not aborted.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                passedOn.add(intent.getAction());
            }
        }, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // SMS from an unknown number go on to other receivers.
        receiveSms("5598765432", "Hola, llego a las 8");
        assertEquals(1, passedOn.size());
        receiveSms("5598765432", event("1458 01 AAA"));
        // An event format from an unconfigured number, and an empty body from the panel, both go
        // on too, and neither is stored.
        receiveSms(PANEL, "");
        assertEquals(3, passedOn.size());
        assertTrue(AppStatus.getMessages(app).isEmpty());

        // A valid event from the panel is consumed, so the count stays at 3.
        receiveSms(PANEL, event("1458 01 AAA"));
        assertEquals(3, passedOn.size());
    }
}
