/*
 * Drives the configuration section through the bottom navigation and checks what its Guardar
 * button writes. One test shows that the saved values reach the packet sent from the home section.
 * The other shows that stored values fill the form and that turning recordar clave off leaves no
 * stored password.
 */
package solberix.alarmas.lantrixalarmas;

import android.support.design.widget.BottomNavigationView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfigFragmentTest extends AppTestSupport
{
    /**
     * Selecting the item fires the navigation listener, and idle() lets the fragment swap finish
     * before views are looked up.
     */
    private static void open(MainActivity activity, int section)
    {
        ((BottomNavigationView)activity.findViewById(R.id.navigation)).setSelectedItemId(section);
        idle();
    }

    private static void save(MainActivity activity, String telefono, String id, String password, boolean recordar)
    {
        ((EditText)activity.findViewById(R.id.editTextTelefono)).setText(telefono);
        ((EditText)activity.findViewById(R.id.editTextID)).setText(id);
        ((EditText)activity.findViewById(R.id.editTextPassword)).setText(password);
        ((CheckBox)activity.findViewById(R.id.checkBoxRecordarClave)).setChecked(recordar);
        // Fills every field first, because the button reads them all at the moment it is clicked.
        click(activity.findViewById(R.id.buttonGuardar));
    }

    @Test
    public void savedValuesAreTheOnesTheHomeScreenSendsWith()
    {
        MainActivity activity = start();
        open(activity, R.id.navigation_config);
        save(activity, PANEL, "A1B2", "1234", true);
        open(activity, R.id.navigation_home);
        // The first sequence number is 8001, so the expected packet ends in #8001 with checksum
        // 66.
        click(activity.findViewById(R.id.button_ausente));

        assertEquals(PANEL, lastSms().getDestinationAddress());
        assertEquals(">!HS0002E1234;ID=A1B2;#8001;*66<\r\n", lastSms().getText());
    }

    @Test
    public void withRecordarClaveOffNoPasswordIsKept()
    {
        // Pre-stored values, read before the fragment is created, must show up in the form.
        configure(PANEL, "A1B2", "1234");
        MainActivity activity = start();
        open(activity, R.id.navigation_config);
        assertEquals(PANEL, ((EditText)activity.findViewById(R.id.editTextTelefono)).getText().toString());
        assertEquals("1234", ((EditText)activity.findViewById(R.id.editTextPassword)).getText().toString());
        // Checked even though the test never set it, because recordar clave defaults to true.
        assertTrue(((CheckBox)activity.findViewById(R.id.checkBoxRecordarClave)).isChecked());
        save(activity, PANEL, "A1B2", "1234", false);

        // The fragment stores the flag before the password, and with the flag false the password
        // ends up empty.
        assertTrue(SMSParameters.getPassword(app).isEmpty());
        assertEquals(false, AppStatus.getRecordarClave(app));
    }
}
