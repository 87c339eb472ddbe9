/*
 * Receives incoming SMS broadcasts, rebuilds each message from its PDUs, and hands messages from
 * the configured phone that start with ">" or contain "CID:" past the first character to
 * updateStatus. updateStatus splits them into two kinds. Command replies update the pending
 * command's status in AppStatus and refresh the home screen, or post a notification. Event
 * messages become text, either the part before "CID:" or a string decoded by decodificarEvento
 * from fixed positions, which is notified, stored as JSON and pushed to the inbox. The static
 * NotificationManager is only set by sendNotification, so CancelNotification clears nothing until
 * a notification has been posted in this process.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Shared between sendNotification, which assigns it, and the static CancelNotification, which
     * reads it.
     */
    private static NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();

        if (extras != null) {

            // A multipart SMS arrives as several PDUs in this extra, each a byte array, and each
            // is parsed and checked on its own.
            Object[] pdus = (Object[]) extras.get("pdus");

            if (pdus != null) {

                // Built up across loop iterations, so the log line written for the n-th PDU
                // contains the sender and body of all n messages seen so far in this broadcast.
                String str = "";

                for (int j = 0; j < pdus.length; j++) {

                    SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[j]);

                    String msg = sms.getMessageBody();
                    String phone = sms.getOriginatingAddress();

                    str += "SMS recibido del número " + phone
                            + " : " + msg;

                    // Mensajes de la central (solo del teléfono configurado): se consumen y no llegan a otras apps
                    if (msg != null && (msg.startsWith(">") || msg.indexOf("CID:") > 0)
                            && PhoneNumberUtils.compare(phone, SMSParameters.getTelefono(context))) {
                        // abortBroadcast only takes effect when the broadcast is delivered as an
                        // ordered broadcast.
                        abortBroadcast();
                        updateStatus(context, msg, phone);
                    }

                    Log.i("SMSReceiver", str);
                }
            }
        }
    }

    private void sendNotification(Context context, String text) {

        // Stored in the static field so CancelNotification can later reach the same manager.
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating a channel whose id already exists does not
        // make a second one, so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("ID_CANAL_LANTRIX","CANAL_LANTRIX",NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("CANAL_NOTIFICACIONES_LANTRIX");
            nm.createNotificationChannel(channel);
        }

        // The channel id must equal the one created above, or the notification has no channel on
        // API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ID_CANAL_LANTRIX")
                .setSmallIcon(R.drawable.ic_logo)
                .setColor(0x0D1D37)
                .setContentTitle("Nuevo evento recibido")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(text)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Carries a navigation hint into MainActivity for when the notification is tapped.
        notificationIntent.putExtra("navigation","inbox");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // A fixed id of 0 makes each new event replace the notification currently shown instead of
        // stacking.
        nm.notify(0,builder.build());
    }

    /**
     * Removes every notification this app has posted, not just the latest; it does nothing if
     * sendNotification has not run since the process started.
     */
    public static void CancelNotification() {
        if (nm != null) nm.cancelAll();
    }

    private void updateStatus(Context context, String msg, String phone) {

        Comandos cmd = null;

        int indexID = msg.indexOf("CID:");
        // Messages that neither start with ">RTH" nor contain "CID:" are treated as replies to a
        // command the app sent; the rest fall through to event handling.
        if (!(msg.startsWith(">RTH") || indexID >= 0)) {
            //Check Comandos
            if (!AppStatus.pendiente(context)) return;

            // The checks run in order and each overwrites cmd, so if several commands are pending,
            // PANICO wins over PRESENTE, which wins over DESACTIVAR, which wins over AUSENTE.
            if (AppStatus.getStatusAusente(context) == StatusComandos.PENDIENTE)
                cmd = Comandos.AUSENTE;
            if (AppStatus.getStatusDesactivar(context) == StatusComandos.PENDIENTE)
                cmd = Comandos.DESACTIVAR;
            if (AppStatus.getStatusPresente(context) == StatusComandos.PENDIENTE)
                cmd = Comandos.PRESENTE;
            if (AppStatus.getStatusPanico(context) == StatusComandos.PENDIENTE)
                cmd = Comandos.PANICO;

            String notification = null;

            // Because && binds tighter than ||, the four generic error replies mark the pending
            // command failed whatever it is, while each FAIL code counts only for its own command;
            // for example ">HS0002EFAIL" while PRESENTE is pending changes nothing and leaves
            // notification null.
            if (msg.startsWith(">HS0002AppBloqueada") ||
                    msg.startsWith(">ERROR DE ID/CHECKSUM") ||
                    msg.startsWith(">HS0002PASSERR") ||
                    msg.startsWith(">Error de formato") ||
                    msg.startsWith(">HS0002EFAIL") && cmd == Comandos.AUSENTE ||
                    msg.startsWith(">HS0002FFAIL") && cmd == Comandos.DESACTIVAR ||
                    msg.startsWith(">HS0002BFAIL") && cmd == Comandos.PRESENTE ||
                    msg.startsWith(">HS0002CFAIL") && cmd == Comandos.PANICO) {

                AppStatus.setStatus(context, cmd, StatusComandos.FALLIDO);
                notification = "Comando enviado fallido";
            }

            // A success code counts only if it matches the pending command, so ">HS0002BOK" while
            // AUSENTE is pending is ignored.
            if (msg.startsWith(">HS0002EOK") && cmd == Comandos.AUSENTE ||
                    msg.startsWith(">HS0002FOK") && cmd == Comandos.DESACTIVAR ||
                    msg.startsWith(">HS0002BOK") && cmd == Comandos.PRESENTE ||
                    msg.startsWith(">HS0002COK") && cmd == Comandos.PANICO) {

                AppStatus.setStatus(context, cmd, StatusComandos.EXITOSO);
                notification = "Comando enviado exitoso";
            }

            // When the home screen is live it shows the new state, so no notification is sent;
            // otherwise a notification goes out only if one of the two blocks above set a status.
            HomeFragment frag = AppStatus.getHomeFragment();

            if (frag != null) {
                frag.unloadSpinner(cmd, AppStatus.getHomeView());
                frag.setStatusIcon(context, cmd, AppStatus.getHomeView());
            } else {
                if (notification != null) sendNotification(context, notification);
            }

            // Keeps command replies out of the event handling below.
            return;
        }

        String noti;

        if (indexID >= 0) {
            // Keeps the text before "CID:" and also drops the one character just before it; for
            // "Alarma CID:123", indexID is 7 and the result is "Alarma".
            noti = msg.substring(0, indexID - 1);
        } else {
            try {
                noti = decodificarEvento(msg);
            } catch (NumberFormatException e) {
                noti = null;
            }
        }

        // A null result means the event code was not recognised; nothing is notified or stored.
        if (noti != null) {
            sendNotification(context, noti);
            Message evento = new Message();
            evento.setPhone("De: " + phone);
            evento.setText(noti);
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dt = df.format(new Date());
            evento.setDate(dt);
            // The event is persisted as JSON first, then appended to the inbox screen only if it
            // is currently shown.
            AppStatus.addMessage(context, new Gson().toJson(evento));
            InboxFragment inbox = AppStatus.getInboxFragment();
            if (inbox != null) inbox.addMessage(evento);
        }
    }

    /**
     * Reads an 11-character field at offsets 28 to 38: a 4-character code plus a space at
     * positions 0 to 4, then either " AAA" at positions 7 to 10 for fixed events, or a 3-character
     * number at positions 8 to 10 in which 'A' stands for the digit 0. Every prefix tested is
     * distinct, so at most one branch sets evento. Example: a field "113A xx A12" gives "012",
     * i.e. 12, and yields "Disparo de Zona 12".
     */
    private String decodificarEvento(String msg) {
        // Shorter messages cannot hold the field, and substring(28, 39) would throw on them.
        if (msg.length() < 40) return null;

        String evento = null;
        String zon = msg.substring(28, 39);

        if (zon.startsWith("113A ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            // Numbers outside 1 to 32 leave evento null, so the event is not reported.
            if (i >= 1 && i <= 32) evento = "Disparo de Zona " + i;
        }
        if (zon.startsWith("313A ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            if (i >= 1 && i <= 32) evento = "Restauración de Zona " + i;
        }
        if (zon.substring(0, 5).equals("1458 ") && zon.substring(7).equals(" AAA"))
            evento = "Usuario Aborta Entrada/Salida";
        if (zon.substring(0, 5).equals("1459 ") && zon.substring(7).equals(" AAA"))
            evento = "Salida Reciente";
        if (zon.substring(0, 5).equals("1143 ") && zon.substring(7).equals(" AAA"))
            evento = "Falla en Módulo";
        if (zon.substring(0, 5).equals("3143 ") && zon.substring(7).equals(" AAA"))
            evento = "Restauración de Falla en Módulo";
        if (zon.substring(0, 5).equals("111A ") && zon.substring(7).equals(" AAA"))
            evento = "Incendio";
        if (zon.substring(0, 5).equals("11AA ") && zon.substring(7).equals(" AAA"))
            evento = "Asistencia";
        if (zon.substring(0, 5).equals("112A ") && zon.substring(7).equals(" AAA"))
            evento = "Pánico";

        if (zon.startsWith("1144 ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            if (i >= 1 && i <= 32) evento = "Tamper de Zona " + i;
        }
        if (zon.startsWith("3144 ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            if (i >= 1 && i <= 32) evento = "Restauración de Tamper de Zona " + i;
        }
        if (zon.substring(0, 5).equals("1145 ") && zon.substring(7).equals(" AAA"))
            evento = "Tamper Módulo Expansión";
        if (zon.substring(0, 5).equals("3145 ") && zon.substring(7).equals(" AAA"))
            evento = "Restauración de Tamper Módulo Expansión";
        if (zon.substring(0, 5).equals("1461 ") && zon.substring(7).equals(" AAA"))
            evento = "Error de Código de Entrada";

        if (zon.startsWith("34A1 ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            // Users 1 to 32 and 39 to 42 get a numbered text; 33 and 34 get the fixed
            // kidnapping-danger text; any other number leaves evento null.
            if (i >= 1 && i <= 32 || i >= 39 && i <= 42) evento = "Activación de Usuario " + i;
            if (i == 33 || i == 34) evento = "Usuario en peligro de Secuestro";
        }
        if (zon.substring(0, 5).equals("3456 ") && zon.substring(7).equals(" AAA"))
            evento = "Armado Parcial (Usuario Dentro)";
        if (zon.substring(0, 5).equals("34AA ") && zon.substring(7).equals(" AAA"))
            evento = "Armado Rápido";
        if (zon.startsWith("14A1 ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            // Same number ranges as the activation branch above.
            if (i >= 1 && i <= 32 || i >= 39 && i <= 42)
                evento = "Desactivación de Usuario " + i;
            if (i == 33 || i == 34) evento = "Usuario en peligro de Secuestro";
        }
        if (zon.substring(0, 5).equals("1455 ") && zon.substring(7).equals(" AAA"))
            evento = "Falla en Auto Armado";

        if (zon.substring(0, 5).equals("14AA ") && zon.substring(7).equals(" AAA"))
            evento = "Entrada/Salida";
        if (zon.substring(0, 5).equals("13A2 ") && zon.substring(7).equals(" AAA"))
            evento = "Desconexión Bateria";
        if (zon.substring(0, 5).equals("13A1 ") && zon.substring(7).equals(" AAA"))
            evento = "Corte de Enegia Eléctrica";
        if (zon.substring(0, 5).equals("1321 ") && zon.substring(7).equals(" AAA"))
            evento = "Desconexión Sirena";
        if (zon.substring(0, 5).equals("1373 ") && zon.substring(7).equals(" AAA"))
            evento = "Línea Incendio En Corto";
        if (zon.substring(0, 5).equals("1312 ") && zon.substring(7).equals(" AAA"))
            evento = "Sobrecarga en Fuente de Alimentación";
        if (zon.substring(0, 5).equals("1351 ") && zon.substring(7).equals(" AAA"))
            evento = "Desconexión de Linea Telefónica";
        if (zon.substring(0, 5).equals("13AA ") && zon.substring(7).equals(" AAA"))
            evento = "Problema de Sistema en Zona";
        if (zon.substring(0, 5).equals("133A ") && zon.substring(7).equals(" AAA"))
            evento = "Problemas de Sistema";
        if (zon.substring(0, 5).equals("33A2 ") && zon.substring(7).equals(" AAA"))
            evento = "Reconexión Bateria";
        if (zon.substring(0, 5).equals("33A1 ") && zon.substring(7).equals(" AAA"))
            evento = "Reconexión Energía Eléctrica";
        if (zon.substring(0, 5).equals("3321 ") && zon.substring(7).equals(" AAA"))
            evento = "Reconexión Sirena";
        if (zon.substring(0, 5).equals("3373 ") && zon.substring(7).equals(" AAA"))
            evento = "Restablecimiento Linea Incendio En Corto";
        if (zon.substring(0, 5).equals("3312 ") && zon.substring(7).equals(" AAA"))
            evento = "Restablecimiento de Fuente de Alimentación";
        if (zon.substring(0, 5).equals("3351 ") && zon.substring(7).equals(" AAA"))
            evento = "Reconexión de Linea Telefónica";
        if (zon.substring(0, 5).equals("33AA ") && zon.substring(7).equals(" AAA"))
            evento = "Restauración Problemas de Sistema";
        if (zon.substring(0, 5).equals("333A ") && zon.substring(7).equals(" AAA"))
            evento = "Restauración Problema de Sistema";

        if (zon.substring(0, 5).equals("1354 ") && zon.substring(7).equals(" AAA"))
            evento = "Falla de Comunicación";
        if (zon.substring(0, 5).equals("1623 ") && zon.substring(7).equals(" AAA"))
            evento = "Memoria Llena";
        if (zon.substring(0, 5).equals("1411 ") && zon.substring(7).equals(" AAA"))
            evento = "Pedido de Conexión Remota";
        if (zon.substring(0, 5).equals("1412 ") && zon.substring(7).equals(" AAA"))
            evento = "Conexión Remota Exitosa";
        if (zon.substring(0, 5).equals("1372 ") && zon.substring(7).equals(" AAA"))
            evento = "Zona en Corto Circuito";
        if (zon.substring(0, 5).equals("3372 ") && zon.substring(7).equals(" AAA"))
            evento = "Restablecimiento Zona en Corto";
        if (zon.substring(0, 5).equals("16A2 ") && zon.substring(7).equals(" AAA"))
            evento = "Test Periódico";
        if (zon.substring(0, 5).equals("16A1 ") && zon.substring(7).equals(" AAA"))
            evento = "Test Manual";
        if (zon.substring(0, 5).equals("13A9 ") && zon.substring(7).equals(" AAA"))
            evento = "Desconexión Batería Interna";
        if (zon.substring(0, 5).equals("33A9 ") && zon.substring(7).equals(" AAA"))
            evento = "Conexión Batería Interna";

        if (zon.substring(0, 5).equals("34A8 ") && zon.substring(7).equals(" AAA"))
            evento = "Armado Rápido";
        if (zon.substring(0, 5).equals("1456 ") && zon.substring(7).equals(" AAA"))
            evento = "Armado Parcial";

        if (zon.substring(0, 5).equals("1333 ") && zon.substring(7).equals(" AAA"))
            evento = "Problemas Módulo Expansión";
        if (zon.substring(0, 5).equals("3333 ") && zon.substring(7).equals(" AAA"))
            evento = "Restauración Módulo Expansión";

        if (zon.startsWith("14A6 ")) {
            Integer i = Integer.parseInt(zon.substring(8).replace('A', '0'));
            // Unlike the other numbered branches, this one also accepts 0.
            if (i >= 0 && i <= 32) evento = "Cancelado por Usuario " + i;
        }

        if (zon.substring(0, 5).equals("16A3 ") && zon.substring(7).equals(" AAA"))
            evento = "Test Periódico GSM";

        // Null when no prefix matched or a numbered field fell outside its range.
        return evento;
    }

}
