/*
 * Checks the home section's command buttons against the SMS the shadow SmsManager records and the
 * dialogs it opens. It covers a successful send and its pending state, refusal when the phone or
 * ID is missing, the password prompt used when none is stored, and cancelling a pending command.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestSupport
{
    private static String dialogMessage()
    {
        // Reads the most recent AlertDialog, which is the validation message the home screen
        // showed last.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void commandButtonSendsThePacketOnceAndShowsItPending()
    {
        configure(PANEL, "A1B2", "1234");
        MainActivity activity = start();
        click(activity.findViewById(R.id.button_ausente));

        assertEquals(PANEL, lastSms().getDestinationAddress());
        assertEquals(">!HS0002E1234;ID=A1B2;#8001;*66<\r\n", lastSms().getText());
        // Sending marks the command as pending. The cancel button appears and the spinner area
        // gets a translucent grey background.
        assertEquals(StatusComandos.PENDIENTE, AppStatus.getStatusAusente(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonCancelAusente).getVisibility());
        assertEquals(0xCC555555, ((ColorDrawable)activity.findViewById(R.id.layoutSpinnerAusente).getBackground()).getColor());

        // While ausente is pending, pressing pánico must send nothing. Clearing first makes a null
        // prove that.
        clearSms();
        click(activity.findViewById(R.id.button_panico));
        assertNull(lastSms());
    }

    @Test
    public void missingPhoneOrBadIdShowsWhatToConfigureAndSendsNothing()
    {
        MainActivity activity = start();
        click(activity.findViewById(R.id.button_presente));
        assertEquals("Debe configurar el número de teléfono del equipo", dialogMessage());

        // " 12 " has four characters yet is still refused, so the ID check is not made on the raw
        // length.
        configure(PANEL, " 12 ", "1234");
        click(activity.findViewById(R.id.button_presente));
        assertEquals("Debe configurar el ID del equipo de 4 caracteres", dialogMessage());
        assertNull(lastSms());
    }

    @Test
    public void passwordPromptRefusesBlankAndSendsWithTheTypedPassword()
    {
        // An empty stored password makes desactivar ask for one in a dialog instead of sending.
        configure(PANEL, "A1B2", "");
        MainActivity activity = start();
        click(activity.findViewById(R.id.button_desactivar));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the prompt with nothing typed shows the missing-password message and sends
        // nothing.
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Debe configurar la contraseña del equipo", dialogMessage());
        assertNull(lastSms());

        click(activity.findViewById(R.id.button_desactivar));
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText)prompt.findViewById(R.id.editTextDialogPassword)).setText("1234");
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The password typed in the prompt goes into the packet, and command letter F gives
        // checksum 65.
        assertEquals(">!HS0002F1234;ID=A1B2;#8001;*65<\r\n", lastSms().getText());
    }

    @Test
    public void cancelClearsThePendingCommand()
    {
        configure(PANEL, "A1B2", "1234");
        MainActivity activity = start();
        click(activity.findViewById(R.id.button_presente));
        click(activity.findViewById(R.id.buttonCancelPresente));

        // Cancel returns the command to INICIADO, so a new press is allowed.
        assertEquals(StatusComandos.INICIADO, AppStatus.getStatusPresente(app));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonCancelPresente).getVisibility());
        clearSms();
        click(activity.findViewById(R.id.button_presente));
        // #8002 shows that the cancelled send still used sequence 8001.
        assertEquals(">!HS0002B1234;ID=A1B2;#8002;*62<\r\n", lastSms().getText());
    }
}
