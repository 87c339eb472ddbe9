/*
 * Integer codes for a command's state, read and written through AppStatus by SMSReceiver.
 */
package solberix.alarmas.lantrixalarmas;

public class StatusComandos
{
    public static final int INICIADO = 0;
    public static final int PENDIENTE = 1;
    public static final int EXITOSO = 2;
    public static final int FALLIDO = 3;
}
