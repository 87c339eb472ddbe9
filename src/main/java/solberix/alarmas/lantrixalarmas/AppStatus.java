/*
 * Stores the alarm app's state in the private "parameters" SharedPreferences file. That state is
 * whether to remember the password, one status per command from Comandos, and the inbox messages
 * as a string set. The four per-command setters reset the other three commands to INICIADO
 * whenever they store a non-INICIADO value; setStatus writes one key without that reset. Static
 * fields also hold the current HomeFragment, its root view and the InboxFragment, so other code
 * can reach the live screens.
 */
package solberix.alarmas.lantrixalarmas;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class AppStatus
{
    /**
     * One editor is cached on first use and shared by every setter. It is built from the Context
     * of that first call, and later Contexts passed in are ignored.
     */
    private static SharedPreferences.Editor _preferenceEditor = null;
    /**
     * These static UI references stay null until the fragment constructors, or
     * HomeFragment.onCreateView for the view, set them. The most recently created instance
     * replaces the previous one.
     */
    private static InboxFragment inboxFragment;
    private static HomeFragment homeFragment;

    private static View homeView;

    // preferenceEditor usado para guardar preferencias
    public static SharedPreferences.Editor getPreferenceEditor(Context context)
    {
        // Only the first call creates the editor. The getters do not use it: they open the same
        // file from their own Context on every read.
        if(_preferenceEditor == null)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("parameters", Context.MODE_PRIVATE);
            _preferenceEditor = sharedPreferences.edit();
        }
        return _preferenceEditor;
    }

    public static boolean getRecordarClave(Context context)
    {
        // Returns true when the key has never been stored.
        return context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getBoolean("recordarClave", true);
    }

    public static void setRecordarClave(Context context, boolean recordar)
    {
        if(!recordar)
        {
            // si se actualizo recordarClave como false, reiniciamos la clave en SharedPreferences
            SMSParameters.setPassword(context, null);
        }
        getPreferenceEditor(context).putBoolean("recordarClave", recordar).commit();
    }

    public static int getStatusAusente(Context context)
    {
        return context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getInt("statusAusente", StatusComandos.INICIADO);
    }

    public static void setStatusAusente(Context context, int nuevoStatus)
    {
        getPreferenceEditor(context).putInt("statusAusente", nuevoStatus).commit();
        // Example: panico is FALLIDO and setStatusAusente(ctx, PENDIENTE) is called. Ausente is
        // committed as PENDIENTE, then desactivar, presente and panico are each committed as
        // INICIADO. Those nested calls pass INICIADO, so they skip this branch, which is what ends
        // the mutual calls between the four setters.
        if(nuevoStatus != StatusComandos.INICIADO)
        {
            // si statusAusente es distinto de 0 (inicial), setear statusDesactivar, statusPresente y statusPanico a 0
            setStatusDesactivar(context, StatusComandos.INICIADO);
            setStatusPresente(context, StatusComandos.INICIADO);
            setStatusPanico(context, StatusComandos.INICIADO);
        }
    }

    public static int getStatusDesactivar(Context context)
    {
        return context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getInt("statusDesactivar", StatusComandos.INICIADO);
    }

    public static void setStatusDesactivar(Context context, int nuevoStatus)
    {
        getPreferenceEditor(context).putInt("statusDesactivar", nuevoStatus).commit();
        if(nuevoStatus != StatusComandos.INICIADO)
        {
            // si statusDesactivar es distinto de 0 (inicial), setear statusAusente, statusPresente y statusPanico a 0
            setStatusAusente(context, StatusComandos.INICIADO);
            setStatusPresente(context, StatusComandos.INICIADO);
            setStatusPanico(context, StatusComandos.INICIADO);
        }
    }

    public static int getStatusPresente(Context context)
    {
        return context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getInt("statusPresente", StatusComandos.INICIADO);
    }

    public static void setStatusPresente(Context context, int nuevoStatus)
    {
        getPreferenceEditor(context).putInt("statusPresente", nuevoStatus).commit();
        if(nuevoStatus != StatusComandos.INICIADO)
        {
            // si statusPresente es distinto de 0 (inicial), setear statusAusente, statusDesactivar y statusPanico a 0
            setStatusAusente(context, StatusComandos.INICIADO);
            setStatusDesactivar(context, StatusComandos.INICIADO);
            setStatusPanico(context, StatusComandos.INICIADO);
        }
    }

    public static int getStatusPanico(Context context)
    {
        return context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getInt("statusPanico", StatusComandos.INICIADO);
    }

    public static void setStatusPanico(Context context, int nuevoStatus)
    {
        getPreferenceEditor(context).putInt("statusPanico", nuevoStatus).commit();
        if(nuevoStatus != StatusComandos.INICIADO)
        {
            // si statusPanico es distinto de 0 (inicial), setear statusAusente, statusDesactivar y statusPresente a 0
            setStatusAusente(context, StatusComandos.INICIADO);
            setStatusDesactivar(context, StatusComandos.INICIADO);
            setStatusPresente(context, StatusComandos.INICIADO);
        }
    }

    public static Set<String> getMessages(Context context)
    {
        // When the key is missing, a new empty HashSet is returned, so callers never get null
        // here.
        return context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getStringSet("messages", new HashSet<String>());
    }

    public static void addMessage(Context context, String message)
    {
        // todos los mensajes se almacenan en un conjunto dentro de sharedpreferences
        Set<String> messagesSP = getMessages(context);
        // Because storage is a set, adding a string equal to one already stored keeps a single
        // entry. The set also has no order, so messages come back in the set's iteration order.
        messagesSP.add(message);
        // All three calls go through the same shared editor. The key is removed and applied first,
        // then the set is put back and committed, so the set is written as a new value in a second
        // write.
        getPreferenceEditor(context).remove("messages");
        getPreferenceEditor(context).apply();
        getPreferenceEditor(context).putStringSet("messages", messagesSP).commit();
    }

    public static HomeFragment getHomeFragment()
    {
        return homeFragment;
    }

    public static void setHomeFragment(HomeFragment homeFragment)
    {
        AppStatus.homeFragment = homeFragment;
    }

    public static InboxFragment getInboxFragment()
    {
        return inboxFragment;
    }

    public static void setInboxFragment(InboxFragment inboxFragment)
    {
        AppStatus.inboxFragment = inboxFragment;
    }

    public static View getHomeView()
    {
        return homeView;
    }

    public static void setHomeView(View homeView)
    {
        AppStatus.homeView = homeView;
    }

    /**
     * HomeFragment checks this before any button sends, so a single PENDIENTE command blocks all
     * four buttons. Each call reads four keys from storage.
     */
    public static boolean pendiente(Context context)
    {
        // regresa true si algun comando se encuentra en status PENDIENTE
        return (getStatusAusente(context) == StatusComandos.PENDIENTE ||
                getStatusDesactivar(context) == StatusComandos.PENDIENTE ||
                getStatusPresente(context) == StatusComandos.PENDIENTE ||
                getStatusPanico(context) == StatusComandos.PENDIENTE);
    }

    /**
     * Because the other keys are left as they are, more than one command can hold a non-INICIADO
     * status after this call, and pendiente still sees each of them.
     */
    public static void setStatus(Context context, Comandos comando, int valor)
    {
        // actualiza solo el status del comando indicado, sin reiniciar los demas
        switch (comando)
        {
            case AUSENTE:
                getPreferenceEditor(context).putInt("statusAusente", valor).commit();
                break;
            case DESACTIVAR:
                getPreferenceEditor(context).putInt("statusDesactivar", valor).commit();
                break;
            case PRESENTE:
                getPreferenceEditor(context).putInt("statusPresente", valor).commit();
                break;
            case PANICO:
                getPreferenceEditor(context).putInt("statusPanico", valor).commit();
                break;
        }
    }
}
