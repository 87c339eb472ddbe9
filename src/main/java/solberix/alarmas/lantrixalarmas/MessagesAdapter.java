/*
 * Backs a list view of messages kept newest first. add parses the date text of the new message and
 * of the existing entries and inserts the new one before the first entry that is not later.
 * getView fills a message_layout row with phone, text and date. The adapter works on the list it
 * was given, so add also changes the caller's list.
 */
package solberix.alarmas.lantrixalarmas;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessagesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Message> messages;

    public MessagesAdapter(@NonNull Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void add(Message m) {
        // Dates are read as "dd/MM/yyyy HH:mm:ss" first and, failing that, as "dd/MM/yyyy HH:mm";
        // a new message whose date fits neither is not added.
        SimpleDateFormat formatWithoutSeconds = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SimpleDateFormat formatWithSeconds = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date messageDate = null;
        Date existingDate = null;
        try {
            messageDate = formatWithSeconds.parse(m.getDate());
        } catch (Exception e) {
            try {
                messageDate = formatWithoutSeconds.parse(m.getDate());
            } catch (ParseException ex) {
                ex.printStackTrace();
                return;
            }
        }

        // If any existing date fits neither format the method returns without adding. Example:
        // with entries at 12:00 and 08:00 on one day, a 09:30 message passes index 0 (12:00 is
        // later) and is inserted at index 1; an equal time puts the new message first.
        for (int x = 0; x < getCount(); x++ ) {
            try {
                existingDate = formatWithSeconds.parse(getItem(x).getDate());
            } catch (Exception e) {
                try {
                    existingDate = formatWithoutSeconds.parse(getItem(x).getDate());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            if (!existingDate.after(messageDate)) {
                messages.add(x, m);
                return;
            }
        }
        // Reached when the list is empty or every entry is later, so the message goes last.
        messages.add(m);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.message_layout, null);
        }

        TextView phone = v.findViewById(R.id.textViewMessagePhone);
        TextView text = v.findViewById(R.id.textViewMessageText);
        TextView date = v.findViewById(R.id.textViewMessageDate);

        phone.setText(messages.get(position).getPhone());
        text.setText(messages.get(position).getText());
        // Keeps the first 16 characters, the "dd/MM/yyyy HH:mm" part; a shorter date string throws
        // StringIndexOutOfBoundsException.
        date.setText(messages.get(position).getDate().substring(0, 16));

        return v;
    }

}
