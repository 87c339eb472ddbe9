/*
 * Checks AppStatus and SMSParameters directly against preferences. The cases are how command
 * status setters affect each other, the recordar-clave default, duplicate messages being stored
 * once, and how the sequence number counts and wraps.
 */
package solberix.alarmas.lantrixalarmas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreferencesTest extends AppTestSupport
{
    @Test
    public void aNonZeroStatusZeroesTheOtherCommandsAndSetStatusOnlyItsOwn()
    {
        // setStatus changes only the named command. ausente stays EXITOSO after pánico is set to
        // FALLIDO, and with no PENDIENTE status pendiente() is false.
        AppStatus.setStatus(app, Comandos.AUSENTE, StatusComandos.EXITOSO);
        AppStatus.setStatus(app, Comandos.PANICO, StatusComandos.FALLIDO);
        assertEquals(StatusComandos.EXITOSO, AppStatus.getStatusAusente(app));
        assertFalse(AppStatus.pendiente(app));

        // The per-command setter with a non-zero value resets the other commands to 0.
        AppStatus.setStatusPresente(app, StatusComandos.PENDIENTE);
        assertTrue(AppStatus.pendiente(app));
        assertEquals(0, AppStatus.getStatusAusente(app));
        assertEquals(0, AppStatus.getStatusPanico(app));

        // With zero it touches only its own command, so presente stays pending.
        AppStatus.setStatusDesactivar(app, 0);
        assertEquals(StatusComandos.PENDIENTE, AppStatus.getStatusPresente(app));
    }

    @Test
    public void recordarClaveDefaultsToTrueAndTheSameMessageIsStoredOnce()
    {
        assertTrue(AppStatus.getRecordarClave(app));
        // The same JSON string added twice is kept once, so three adds leave two messages.
        AppStatus.addMessage(app, "{\"text\":\"Incendio\"}");
        AppStatus.addMessage(app, "{\"text\":\"Incendio\"}");
        AppStatus.addMessage(app, "{\"text\":\"Asistencia\"}");
        assertEquals(2, AppStatus.getMessages(app).size());
    }

    @Test
    public void secuenciaCountsOnAndWrapsWithin8000To9999()
    {
        assertEquals(8001, SMSParameters.getSecuencia(app));
        assertEquals(8002, SMSParameters.getSecuencia(app));
        // Writes the stored counter directly. The next two reads give 9999 and then wrap to 8000.
        SMSParameters.getPreferenceEditor(app).putInt("secuencia", 1998).commit();
        assertEquals(9999, SMSParameters.getSecuencia(app));
        assertEquals(8000, SMSParameters.getSecuencia(app));
    }
}
