/*
 * Checks the inbox section and MessagesAdapter. Messages are stored as Gson JSON through
 * AppStatus, and MainActivity is opened with the "navigation" extra set to "inbox". The assertions
 * cover newest-first order, dates shown without seconds and the empty-inbox line. They also check
 * how the adapter places equal dates and what it does with a date it cannot read.
 */
package solberix.alarmas.lantrixalarmas;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class InboxFragmentTest extends AppTestSupport
{
    private static Message message(String text, String date)
    {
        Message message = new Message();
        // The "De: " prefix matches what the SMS receiver stores as the phone of an event.
        message.setPhone("De: " + PANEL);
        message.setText(text);
        message.setDate(date);
        return message;
    }

    /**
     * Joins the texts in adapter order, so a string such as "cba" states the whole order at once.
     */
    private static String texts(ListAdapter adapter)
    {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.append(((Message)adapter.getItem(i)).getText());
        return texts.toString();
    }

    private MainActivity openInbox()
    {
        return start(new Intent(app, MainActivity.class).putExtra("navigation", "inbox"));
    }

    @Test
    public void storedMessagesAreListedNewestFirst()
    {
        // The three are added out of date order, so the listed order can only come from sorting.
        AppStatus.addMessage(app, new Gson().toJson(message("a", "01/12/2026 10:00:00")));
        AppStatus.addMessage(app, new Gson().toJson(message("c", "03/12/2026 09:00:00")));
        AppStatus.addMessage(app, new Gson().toJson(message("b", "02/12/2026 23:59:59")));
        MainActivity activity = openInbox();

        ListView list = activity.findViewById(R.id.listViewMessages);
        assertEquals("cba", texts(list.getAdapter()));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNoMessages).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows minutes but drops the seconds that were stored.
        assertEquals("03/12/2026 09:00", ((TextView)row.findViewById(R.id.textViewMessageDate)).getText().toString());
    }

    @Test
    public void withNoMessagesTheNoMessagesLineShows()
    {
        MainActivity activity = openInbox();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoMessages).getVisibility());
        assertEquals(0, ((ListView)activity.findViewById(R.id.listViewMessages)).getAdapter().getCount());
    }

    @Test
    public void adapterPutsEqualDatesFirstReadsDatesWithoutSecondsAndSkipsUnreadableOnes()
    {
        // Adds directly to the adapter, with no activity involved.
        MessagesAdapter adapter = new MessagesAdapter(app, new ArrayList<Message>());
        adapter.add(message("x", "02/12/2026 10:00:00"));
        // Same minute as x, and with no seconds. It lands before x, so a readable date without
        // seconds is accepted, and an equal date goes in front.
        adapter.add(message("y", "02/12/2026 10:00"));
        adapter.add(message("z", "02/12/2026 10:01"));
        // "ayer" cannot be read as a date, and the final three-letter result shows it was not
        // added.
        adapter.add(message("?", "ayer"));
        assertEquals("zyx", texts(adapter));
    }
}
