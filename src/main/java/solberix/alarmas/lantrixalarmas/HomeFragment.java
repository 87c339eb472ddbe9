/*
 * Home screen with four alarm command buttons and their status icons. A tap is ignored while
 * AppStatus reports a pending command. Otherwise obtenerParametros checks the phone number, the
 * 4-character ID and the password, asking for the password in a dialog if needed. enviarComando
 * then builds the SMS with MessageGenerator, marks the command PENDIENTE, shows its spinner and
 * hands the text to SMSSender. Status icons are redrawn from the persisted statuses each time the
 * view is created, so they survive rotation, and each cancel button resets its command to INICIADO
 * and removes the spinner.
 */
package solberix.alarmas.lantrixalarmas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment
{
    /**
     * Each construction, including one made by the framework when it recreates the fragment,
     * replaces the HomeFragment reference held in AppStatus.
     */
    public HomeFragment()
    {
        saveFragmentStatus(this);
    }

    public static HomeFragment newInstance()
    {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // checar los permisos inicialmente
        List<String> permisos = new ArrayList<>();
        // Missing permissions are collected into one list, so a single request covers all of them.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            permisos.add(Manifest.permission.SEND_SMS);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
            permisos.add(Manifest.permission.RECEIVE_SMS);
        // READ_PHONE_STATE is requested only on API 26 exactly. All missing permissions go in one
        // request with request code 1, since a request made while another shows is ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                permisos.add(Manifest.permission.READ_PHONE_STATE);
        // If everything is already granted, no request is made.
        if (!permisos.isEmpty())
            ActivityCompat.requestPermissions(getActivity(), permisos.toArray(new String[0]), 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to container, as a fragment must do, because
        // the framework attaches it.
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        // colocando el onClickListener a los 4 botones
        Button button_ausente = view.findViewById(R.id.button_ausente);
        button_ausente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While any command is PENDIENTE, the tap does nothing and shows no message. It
                // only works again once a cancel button or a status change clears the pending
                // state.
                if(!AppStatus.pendiente(getContext()))
                {
                    // obtenerParametros also returns false when it opens the password dialog. In
                    // that case the dialog's OK button sends the command later, not this call.
                    if(obtenerParametros(Comandos.AUSENTE))
                        enviarComando(Comandos.AUSENTE);
                }
            }
        });

        Button button_desactivar = view.findViewById(R.id.button_desactivar);
        button_desactivar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!AppStatus.pendiente(getContext()))
                {
                    if(obtenerParametros(Comandos.DESACTIVAR))
                        enviarComando(Comandos.DESACTIVAR);
                }
            }
        });

        Button button_presente = view.findViewById(R.id.button_presente);
        button_presente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!AppStatus.pendiente(getContext()))
                {
                    if(obtenerParametros(Comandos.PRESENTE))
                        enviarComando(Comandos.PRESENTE);
                }
            }
        });

        Button button_panico = view.findViewById(R.id.button_panico);
        button_panico.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!AppStatus.pendiente(getContext()))
                {
                    if(obtenerParametros(Comandos.PANICO))
                        enviarComando(Comandos.PANICO);
                }
            }
        });

        // 4 botones para quitar el icono del spinner-gif (uno por cada comando)
        Button buttonCancelAusente = view.findViewById(R.id.buttonCancelAusente);
        buttonCancelAusente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getView() returns the root view built below. Setting the status to INICIADO does
                // not reset the other commands, and it clears pendiente for this command. Nothing
                // here recalls the message already handed to SMSSender.
                unloadSpinner(Comandos.AUSENTE, getView());
                AppStatus.setStatusAusente(getContext(), StatusComandos.INICIADO);
            }
        });

        Button buttonCancelDesactivar = view.findViewById(R.id.buttonCancelDesactivar);
        buttonCancelDesactivar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unloadSpinner(Comandos.DESACTIVAR, getView());
                AppStatus.setStatusDesactivar(getContext(), StatusComandos.INICIADO);
            }
        });

        Button buttonCancelPresente = view.findViewById(R.id.buttonCancelPresente);
        buttonCancelPresente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unloadSpinner(Comandos.PRESENTE, getView());
                AppStatus.setStatusPresente(getContext(), StatusComandos.INICIADO);
            }
        });

        Button buttonCancelPanico = view.findViewById(R.id.buttonCancelPanico);
        buttonCancelPanico.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unloadSpinner(Comandos.PANICO, getView());
                AppStatus.setStatusPanico(getContext(), StatusComandos.INICIADO);
            }
        });

        // loading de inicializacion. esta para q cuando se gire la aplicacion, los estados iniciales de los comandos se colocan
        setStatusIcon(getContext(), Comandos.AUSENTE, view);
        setStatusIcon(getContext(), Comandos.DESACTIVAR, view);
        setStatusIcon(getContext(), Comandos.PRESENTE, view);
        setStatusIcon(getContext(), Comandos.PANICO, view);

        // AppStatus keeps this root view, which is replaced each time the view is recreated.
        saveViewStatus(view);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * These fields are filled by obtenerParametros and read by enviarComando, so enviarComando
     * depends on a prior successful check, or on the dialog path that sets _password, in the same
     * fragment instance.
     */
    private String _telefono;
    private String _id;
    private String _password;

    private boolean obtenerParametros(Comandos comando)
    {
        _telefono = SMSParameters.getTelefono(getContext());
        _id = SMSParameters.getID(getContext());
        _password = SMSParameters.getPassword(getContext());

        // The checks run in order and stop at the first failure, so the user sees one message at a
        // time. The phone number and ID are dereferenced directly, so SMSParameters must return
        // non-null values for them.
        if(_telefono.trim().length() == 0)
        {
            mostrarMensajeRequerido("el número de teléfono del equipo");
            return false;
        }
        // The ID must be exactly 4 characters after trimming. For example, "1234" passes, while "
        // 12 " trims to "12", length 2, and is rejected.
        if(_id.trim().length() != 4)
        {
            mostrarMensajeRequerido("el ID del equipo de 4 caracteres");
            return false;
        }
        // A null or blank stored password opens the input dialog instead of sending.
        if(_password == null || _password.trim().length() == 0)
        {
            // no hay password almacenada. o la opcion de recordar clave es false, mostrar un alert para ingresar password
            View viewInflated = View.inflate(getContext(), R.layout.password, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(viewInflated);

            final EditText inputPassword = viewInflated.findViewById(R.id.editTextDialogPassword);

            // Because the dialog is not cancelable, only its two buttons close it.
            builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // guardar password ingresado por usuario y enviar el comando
                    _password = inputPassword.getText().toString();
                    if(_password == null || _password.trim().length() == 0)
                    {
                        mostrarMensajeRequerido("la contraseña del equipo");
                    }
                    else
                    {
                        // The password is stored before sending, so the next tap finds it through
                        // SMSParameters.getPassword.
                        SMSParameters.setPassword(getContext(), _password);
                        enviarComando(comando);
                    }
                }
            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // Returning false keeps the button handler from sending a second time; the OK button
            // does the sending.
            return false;
        }

        return true;
    }

    private void mostrarMensajeRequerido(String parametro)
    {
        // Builds, for example, "Debe configurar el ID del equipo de 4 caracteres". The OK button
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Debe configurar " + parametro);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    /**
     * Each case builds the text from the stored password, ID and the current sequence. It marks
     * its command PENDIENTE, which through AppStatus resets the other three to INICIADO, then
     * redraws the icon. The SMS is sent only after that.
     */
    private void enviarComando(Comandos comando)
    {
        PendingIntent sentPI = null;
        PendingIntent deliveredPI = null;
        String message = null;

        switch (comando)
        {
            case AUSENTE:
                message = MessageGenerator.getMessageAusente(_password, _id, SMSParameters.getSecuencia(getContext()));
                // The status is stored before setStatusIcon runs, because that method reads it
                // back to decide to show the spinner.
                AppStatus.setStatusAusente(getContext(), StatusComandos.PENDIENTE);
                setStatusIcon(getContext(), Comandos.AUSENTE, getView());
                break;
            case DESACTIVAR:
                message = MessageGenerator.getMessageDesactivar(_password, _id, SMSParameters.getSecuencia(getContext()));
                AppStatus.setStatusDesactivar(getContext(), StatusComandos.PENDIENTE);
                setStatusIcon(getContext(), Comandos.DESACTIVAR, getView());
                break;
            case PRESENTE:
                message = MessageGenerator.getMessagePresente(_password, _id, SMSParameters.getSecuencia(getContext()));
                AppStatus.setStatusPresente(getContext(), StatusComandos.PENDIENTE);
                setStatusIcon(getContext(), Comandos.PRESENTE, getView());
                break;
            case PANICO:
                message = MessageGenerator.getMessagePanico(_password, _id, SMSParameters.getSecuencia(getContext()));
                AppStatus.setStatusPanico(getContext(), StatusComandos.PENDIENTE);
                setStatusIcon(getContext(), Comandos.PANICO, getView());
                break;
        }

        // Both PendingIntents use request code 0 and flags 0. They stay separate because their
        // intent actions differ, and they carry the send and delivery results as broadcasts.
        sentPI = PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_SENT"), 0);
        deliveredPI = PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0);

        // A new SMSSender is created for every send, with the number and text read by
        // obtenerParametros.
        SMSSender smsSender = new SMSSender(getContext());
        smsSender.Send(_telefono, message, sentPI, deliveredPI);

    }

    // logica especifica de cada comando para cambiar el icono y colores del statusPendiente
    public void setStatusIcon(Context context, Comandos comando, View view)
    {
        int status = StatusComandos.INICIADO;
        ImageView imageViewStatus = null;

        switch (comando)
        {
            case AUSENTE:
                imageViewStatus = view.findViewById(R.id.imageViewStatusAusente);
                status = AppStatus.getStatusAusente(context);
                break;
            case DESACTIVAR:
                imageViewStatus = view.findViewById(R.id.imageViewStatusDesactivar);
                status = AppStatus.getStatusDesactivar(context);
                break;
            case PRESENTE:
                imageViewStatus = view.findViewById(R.id.imageViewStatusPresente);
                status = AppStatus.getStatusPresente(context);
                break;
            case PANICO:
                imageViewStatus = view.findViewById(R.id.imageViewStatusPanico);
                status = AppStatus.getStatusPanico(context);
                break;
        }

        // INICIADO and any value other than these four leave the images unchanged. PENDIENTE
        // clears all four status icons and shows this command's spinner. EXITOSO and FALLIDO set
        // the ok or fail icon on this command only.
        switch (status)
        {
            case StatusComandos.INICIADO: // inicial
                break;
            case StatusComandos.PENDIENTE: // pendiente
                ImageView imageViewAusente = view.findViewById(R.id.imageViewStatusAusente);
                ImageView imageViewDesactivar = view.findViewById(R.id.imageViewStatusDesactivar);
                ImageView imageViewPresente= view.findViewById(R.id.imageViewStatusPresente);
                ImageView imageViewPanico = view.findViewById(R.id.imageViewStatusPanico);

                imageViewAusente.setImageDrawable(null);
                imageViewDesactivar.setImageDrawable(null);
                imageViewPresente.setImageDrawable(null);
                imageViewPanico.setImageDrawable(null);

                loadSpinner(comando, view);

                break;
            case StatusComandos.EXITOSO: // enviado
                imageViewStatus.setImageResource(R.drawable.ic_ok);
                break;
            case StatusComandos.FALLIDO: // fail
                imageViewStatus.setImageResource(R.drawable.ic_fail);
                break;
        }
    }

    /**
     * Shows the cancel button for the chosen command and covers all four spinner layouts in the
     * same gray, matching the rule that one pending command blocks every button. It then loads the
     * spinner drawable through Ion into the chosen command's image.
     */
    public void loadSpinner(Comandos comando, View view)
    {
        RelativeLayout layoutSpinnerAusente = view.findViewById(R.id.layoutSpinnerAusente);
        RelativeLayout layoutSpinnerDesactivar = view.findViewById(R.id.layoutSpinnerDesactivar);
        RelativeLayout layoutSpinnerPresente = view.findViewById(R.id.layoutSpinnerPresente);
        RelativeLayout layoutSpinnerPanico = view.findViewById(R.id.layoutSpinnerPanico);

        ImageView imageViewSpinner = null;
        Button buttonCancel = null;

        switch (comando)
        {
            case AUSENTE:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerAusente);
                buttonCancel = view.findViewById(R.id.buttonCancelAusente);
                break;
            case DESACTIVAR:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerDesactivar);
                buttonCancel = view.findViewById(R.id.buttonCancelDesactivar);
                break;
            case PRESENTE:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerPresente);
                buttonCancel = view.findViewById(R.id.buttonCancelPresente);
                break;
            case PANICO:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerPanico);
                buttonCancel = view.findViewById(R.id.buttonCancelPanico);
                break;
        }

        buttonCancel.setVisibility(View.VISIBLE);
        // 0xCC555555 is gray with alpha 0xCC, which is 204 of 255, about 80% opaque.
        layoutSpinnerAusente.setBackgroundColor(0xCC555555);
        layoutSpinnerDesactivar.setBackgroundColor(0xCC555555);
        layoutSpinnerPresente.setBackgroundColor(0xCC555555);
        layoutSpinnerPanico.setBackgroundColor(0xCC555555);
        Ion.with(imageViewSpinner).load("android.resource://solberix.alarmas.lantrixalarmas/drawable/spinner");
    }

    /**
     * Undoes loadSpinner: all four layouts become transparent, the chosen command's spinner image
     * is loaded again, and its cancel button becomes GONE. The persisted status is left unchanged;
     * the cancel handlers reset it themselves.
     */
    public void unloadSpinner(Comandos comando, View view)
    {
        RelativeLayout layoutSpinnerAusente = view.findViewById(R.id.layoutSpinnerAusente);
        RelativeLayout layoutSpinnerDesactivar = view.findViewById(R.id.layoutSpinnerDesactivar);
        RelativeLayout layoutSpinnerPresente = view.findViewById(R.id.layoutSpinnerPresente);
        RelativeLayout layoutSpinnerPanico = view.findViewById(R.id.layoutSpinnerPanico);

        ImageView imageViewSpinner = null;
        Button buttonCancel = null;

        switch (comando)
        {
            case AUSENTE:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerAusente);
                buttonCancel = view.findViewById(R.id.buttonCancelAusente);
                break;
            case DESACTIVAR:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerDesactivar);
                buttonCancel = view.findViewById(R.id.buttonCancelDesactivar);
                break;
            case PRESENTE:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerPresente);
                buttonCancel = view.findViewById(R.id.buttonCancelPresente);
                break;
            case PANICO:
                imageViewSpinner = view.findViewById(R.id.imageViewSpinnerPanico);
                buttonCancel = view.findViewById(R.id.buttonCancelPanico);
                break;
        }

        layoutSpinnerAusente.setBackgroundColor(Color.TRANSPARENT);
        layoutSpinnerDesactivar.setBackgroundColor(Color.TRANSPARENT);
        layoutSpinnerPresente.setBackgroundColor(Color.TRANSPARENT);
        layoutSpinnerPanico.setBackgroundColor(Color.TRANSPARENT);
        Ion.with(imageViewSpinner).load("");
        buttonCancel.setVisibility(View.GONE);
    }

    /**
     * Called from the constructor, so AppStatus points to the fragment before it is attached.
     */
    private void saveFragmentStatus(HomeFragment homeFragment)
    {
        AppStatus.setHomeFragment(homeFragment);
    }

    /**
     * Called at the end of onCreateView, after the icons are drawn.
     */
    private void saveViewStatus(View view)
    {
        AppStatus.setHomeView(view);
    }
}
