/*
 * Hosts three sections (home, inbox, config) as fragments that the bottom navigation swaps into
 * one container, always under the tag "SECTION_FRAGMENT" so the shown one can be found after
 * recreation. On a fresh start it opens the inbox when the launching intent's "navigation" extra
 * is "inbox", and home otherwise. While the activity exists, a receiver for "SMS_SENT" broadcasts
 * shows a toast for each send result. Every creation also starts BackgroundService, as a
 * foreground service from Android O on.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    private Fragment configFragment;
    private Fragment homeFragment;
    private Fragment inboxFragment;
    private BroadcastReceiver smsBroadcastReceiver;

    /**
     * Replace, not add, leaves one section fragment in the container, and reusing the tag keeps
     * findFragmentByTag in onCreate pointed at the current one.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    getSupportFragmentManager().beginTransaction().replace(R.id.sections_container, homeFragment, "SECTION_FRAGMENT").commit();
                    break;
                case R.id.navigation_inbox:
                    getSupportFragmentManager().beginTransaction().replace(R.id.sections_container, inboxFragment, "SECTION_FRAGMENT").commit();
                    // Opening the inbox also calls SMSReceiver.CancelNotification, right after the
                    // transaction is scheduled.
                    SMSReceiver.CancelNotification();
                    break;
                case R.id.navigation_config:
                    getSupportFragmentManager().beginTransaction().replace(R.id.sections_container, configFragment, "SECTION_FRAGMENT").commit();
                    break;
            }
            // Returning true for every id, including ones the switch ignores, lets the bar show
            // the tapped item as selected.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null));
        actionBar.setDisplayShowCustomEnabled(true);


        // After recreation the restored section is kept, so AppStatus still points at the one shown.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("SECTION_FRAGMENT");
        // The restored fragment fills only its own section's field and the other two get new
        // instances, so a later replace reuses the object the fragment manager already holds.
        homeFragment = restored instanceof HomeFragment ? restored : new HomeFragment();
        configFragment  = restored instanceof ConfigFragment ? restored : new ConfigFragment();
        inboxFragment = restored instanceof InboxFragment ? restored : new InboxFragment();

        BottomNavigationView navigation = findViewById(R.id.navigation);

        // After recreation the fragment manager re-attaches the restored section itself; adding
        // one here too would put two fragments in the container.
        if (restored == null) {
            String section = getIntent().getStringExtra("navigation");
            if (section != null && section.equals("inbox")) {
                // Checks the second menu item so the bar matches the inbox being added instead of
                // its default selection.
                navigation.getMenu().getItem(1).setChecked(true);
                getSupportFragmentManager().beginTransaction().add(R.id.sections_container, inboxFragment, "SECTION_FRAGMENT").commit();
            }
            else {
                getSupportFragmentManager().beginTransaction().add(R.id.sections_container, homeFragment, "SECTION_FRAGMENT").commit();
            }
        }

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        smsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Result codes other than the five handled below show no toast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS enviado",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getBaseContext(), "Error al enviar el SMS",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), "Sin servicio",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getBaseContext(), "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), "Radio off",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Paired with unregisterReceiver in onDestroy, so toasts appear only while this instance
        // lives.
        registerReceiver(smsBroadcastReceiver, new IntentFilter("SMS_SENT"));

        Intent mIntent = new Intent(this, BackgroundService.class);

        // From API 26 the service is started with startForegroundService, and it must then call
        // startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mIntent);
        } else {
            startService(mIntent);
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(smsBroadcastReceiver);
    }

}
