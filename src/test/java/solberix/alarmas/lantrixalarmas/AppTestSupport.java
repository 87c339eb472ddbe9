/*
 * Base class for the Robolectric tests. Before each test it clears static fields of AppStatus,
 * SMSParameters and SMSReceiver and forgets the last SMS sent. The helpers start MainActivity,
 * create the service it asked for, write settings straight to preferences and click views. They
 * also inject SMS as SMS_RECEIVED ordered broadcasts built from real PDUs. Each helper that
 * changes app state then runs the main looper, so tests can assert right away.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's statics reset before each test (they outlive one Robolectric
 * test), the app started as Android starts it, and SMS delivered as the phone delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport
{
    /**
     * Panel number used by the subclasses as both the configured phone and the sender of replies.
     */
    static final String PANEL = "5512345678";

    Application app;

    @Before
    public void resetStatics()
    {
        // These statics would otherwise keep a preference editor, fragments or a view from an
        // earlier test's application.
        for (String field : new String[]{"_preferenceEditor", "homeFragment", "inboxFragment", "homeView"})
            ReflectionHelpers.setStaticField(AppStatus.class, field, null);
        ReflectionHelpers.setStaticField(SMSParameters.class, "_preferenceEditor", null);
        // Clearing it means the next event creates this field again against the current
        // application.
        ReflectionHelpers.setStaticField(SMSReceiver.class, "nm", null);
        // Once cleared, lastSms() returns null until the app sends again, which the tests use to
        // prove that nothing was sent.
        clearSms();
        app = RuntimeEnvironment.getApplication();
    }

    MainActivity start(Intent intent)
    {
        // setup() runs the full startup, and idle() then delivers anything that startup posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    MainActivity start()
    {
        return start(new Intent(app, MainActivity.class));
    }

    /** Creates the BackgroundService that MainActivity asked for, as Android would. */
    BackgroundService startService()
    {
        // Only onCreate runs here; MainActivityTest expects a foreground notification after that
        // step alone.
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(BackgroundService.class, intent).create().get();
    }

    /**
     * Writes straight to preferences without going through ConfigFragment. The recordar-clave flag
     * is left at its stored value, which defaults to true.
     */
    void configure(String telefono, String id, String password)
    {
        SMSParameters.setTelefono(app, telefono);
        SMSParameters.setID(app, id);
        SMSParameters.setPassword(app, password);
    }

    static void clearSms()
    {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    static TextSmsParams lastSms()
    {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    static void click(View view)
    {
        // performClick runs the listener synchronously, and idle() then flushes any dialogs or
        // posts it created.
        view.performClick();
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS_RECEIVED ordered broadcast carrying body from the given number. */
    void receiveSms(String from, String body)
    {
        // The "pdus" and "format" extras are the ones the platform's SMS parsing reads. Sending
        // the broadcast as ordered lets a receiver abort it.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, body)});
        intent.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(intent, null);
        idle();
    }

    /** A GSM SMS-DELIVER PDU with a UCS2 body. */
    static byte[] pdu(String from, String body)
    {
        // PDU layout: SMSC length, first octet, number length in digits, address type, number,
        // PID, DCS, timestamp, body length and body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                // no SMSC
        out.write(0x04);                // SMS-DELIVER
        out.write(from.length());
        out.write(0x81);
        // Digits are stored as nibble-swapped pairs, with an odd count padded by F. For example
        // "5512345678" gives 55 21 43 65 87, and "123" gives 21 F3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0x00);                // PID
        out.write(0x08);                // DCS: UCS2
        byte[] timestamp = {0x62, 0x21, (byte)0x81, 0x21, 0x00, 0x00, 0x00};
        out.write(timestamp, 0, timestamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS2 the length is counted in octets, and write() keeps only the low byte. A body
        // must therefore stay within 127 UTF-16 units.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
