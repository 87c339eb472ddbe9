/*
 * Keeps the password, device ID, phone number and a sequence counter in the private "parameters"
 * SharedPreferences file. Getters open the file on each call, while setters share one cached
 * editor and commit synchronously.
 */
package solberix.alarmas.lantrixalarmas;

import android.content.Context;
import android.content.SharedPreferences;

public class SMSParameters {

    /**
     * Created from the first Context passed in, then reused by every later setter call.
     */
    private static SharedPreferences.Editor _preferenceEditor;

    public static SharedPreferences.Editor getPreferenceEditor(Context ctx) {
        if (_preferenceEditor == null) {
            _preferenceEditor = ctx.getSharedPreferences("parameters", Context.MODE_PRIVATE).edit();
        }
        return _preferenceEditor;
    }

    public static String getPassword(Context ctx) {
        return ctx.getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("password", "");
    }

    public static void setPassword(Context ctx, String pwd) {
        // Written only when AppStatus.getRecordarClave returns true; otherwise the saved password
        // stays as it was.
        if (AppStatus.getRecordarClave(ctx))
            getPreferenceEditor(ctx).putString("password", pwd).commit();
    }

    public static String getID(Context ctx) {
        return ctx.getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("id", "");
    }

    public static void setID(Context ctx, String id) {
        getPreferenceEditor(ctx).putString("id", id).commit();
    }

    public static String getTelefono(Context ctx) {
        return ctx.getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("telefono", "");
    }

    public static void setTelefono(Context ctx, String telefono) {
        getPreferenceEditor(ctx).putString("telefono", telefono).commit();
    }

    /**
     * Each call increments and commits the counter before returning, so consecutive calls give
     * consecutive values in 8000–9999. Example: stored 0 becomes 1 and returns 8001, and stored
     * 1999 becomes 2000 and returns 8000.
     */
    public static int getSecuencia(Context ctx) {
        int secuencia = ctx.getSharedPreferences("parameters", Context.MODE_PRIVATE).getInt("secuencia", 0) + 1;
        getPreferenceEditor(ctx).putInt("secuencia", secuencia).commit();
        return (secuencia % 2000) + 8000;
    }

}
