/*
 * Checks MainActivity's wiring. The home section is shown first, and the service runs in the
 * foreground with an SMSReceiver registered for SMS_RECEIVED. The bottom navigation and the
 * "navigation" extra choose the section fragment, and an SMS_SENT result code becomes a toast.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport
{
    /**
     * Every section is added under this tag, so one lookup finds whichever section is on screen.
     */
    private static Fragment section(MainActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentByTag("SECTION_FRAGMENT");
    }

    @Test
    public void startShowsHomeAndRunsTheServiceInTheForegroundWithTheSmsReceiver()
    {
        MainActivity activity = start();
        assertTrue(section(activity) instanceof HomeFragment);

        BackgroundService service = startService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        boolean smsReceiver = false;
        // Finds any registered receiver that is an SMSReceiver and whose filter includes
        // SMS_RECEIVED.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            smsReceiver |= wrapper.broadcastReceiver instanceof SMSReceiver
                    && wrapper.intentFilter.hasAction("android.provider.Telephony.SMS_RECEIVED");
        assertTrue(smsReceiver);
    }

    @Test
    public void bottomNavigationSwitchesSectionsAndTheInboxExtraOpensTheInbox()
    {
        MainActivity activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_inbox);
        idle();
        assertTrue(section(activity) instanceof InboxFragment);
        navigation.setSelectedItemId(R.id.navigation_config);
        idle();
        assertTrue(section(activity) instanceof ConfigFragment);
        navigation.setSelectedItemId(R.id.navigation_home);
        idle();
        assertTrue(section(activity) instanceof HomeFragment);

        // Opening the activity with the inbox extra shows the inbox and also checks its navigation
        // item, so the bar matches the section.
        MainActivity fromNotification = start(new Intent(app, MainActivity.class).putExtra("navigation", "inbox"));
        assertTrue(section(fromNotification) instanceof InboxFragment);
        BottomNavigationView inboxNavigation = fromNotification.findViewById(R.id.navigation);
        assertTrue(inboxNavigation.getMenu().findItem(R.id.navigation_inbox).isChecked());
    }

    @Test
    public void smsSentResultShowsItsToast()
    {
        start();
        // An ordered broadcast with an initial result code stands in for the SmsManager sent
        // callback. RESULT_OK gives "SMS enviado".
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        idle();
        assertEquals("SMS enviado", ShadowToast.getTextOfLatestToast());
        // An error code gives its own text, and for no service that is "Sin servicio".
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        idle();
        assertEquals("Sin servicio", ShadowToast.getTextOfLatestToast());
    }
}
