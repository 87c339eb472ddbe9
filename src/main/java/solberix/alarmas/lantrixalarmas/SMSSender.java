/*
 * Sends an SMS through the default SmsManager, passing the caller's sent and delivered
 * PendingIntents straight through. If sending throws, it shows a dialog telling the user that SMS
 * permission is missing and that restarting the app will ask for it again. The dialog is built
 * from the Context given to the constructor, which must therefore be able to show dialogs, such as
 * an Activity.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.util.Log;

public class SMSSender {

    private Context context;

    public SMSSender(Context ctx) {
        super();
        context = ctx;
    }

    public void Send(String phone, String mensaje, PendingIntent sentPI, PendingIntent deliveredPI)
    {
        try {
            SmsManager sms = SmsManager.getDefault();
            Log.d("SMSSender",phone+": "+mensaje);
            sms.sendTextMessage(phone, null, mensaje, sentPI, deliveredPI);

        } catch (Exception e) {

            // Any exception from sendTextMessage, not only a missing permission, leads to this
            // same dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("Permisos insuficientes");
            builder.setMessage("No tiene permisos para enviar SMS. Reinicie la aplicación para " +
                    "solicitar nuevamente los permisos.");
            // The listener does nothing; tapping the button just closes the dialog.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                }

            });

            builder.show();

        }
    }

}
