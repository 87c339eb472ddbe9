package solberix.alarmas.lantrixalarmas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The configuration section: the panel's phone number, its ID, its password and whether the
 * password is remembered. HomeFragment reads these before it sends a command.
 */
public class ConfigFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        final EditText editTextTelefono = view.findViewById(R.id.editTextTelefono);
        final EditText editTextID = view.findViewById(R.id.editTextID);
        final EditText editTextPassword = view.findViewById(R.id.editTextPassword);
        final CheckBox checkBoxRecordarClave = view.findViewById(R.id.checkBoxRecordarClave);

        // mostrar los valores almacenados
        editTextTelefono.setText(SMSParameters.getTelefono(getContext()));
        editTextID.setText(SMSParameters.getID(getContext()));
        editTextPassword.setText(SMSParameters.getPassword(getContext()));
        checkBoxRecordarClave.setChecked(AppStatus.getRecordarClave(getContext()));

        Button buttonGuardar = view.findViewById(R.id.buttonGuardar);
        buttonGuardar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SMSParameters.setTelefono(getContext(), editTextTelefono.getText().toString());
                SMSParameters.setID(getContext(), editTextID.getText().toString());
                // recordarClave se guarda antes que la clave: si es false, la clave no se almacena
                AppStatus.setRecordarClave(getContext(), checkBoxRecordarClave.isChecked());
                SMSParameters.setPassword(getContext(), editTextPassword.getText().toString());
                Toast.makeText(getContext(), R.string.guardado, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}
