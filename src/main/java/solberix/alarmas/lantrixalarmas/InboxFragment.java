/*
 * Inbox screen that lists received messages. onCreateView rebuilds the list from the string set in
 * AppStatus, decoding each entry from JSON into a Message with Gson. addMessage lets other code
 * append to the live list, and the constructor registers the instance in AppStatus so that code
 * can find it.
 */
package solberix.alarmas.lantrixalarmas;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Set;

public class InboxFragment extends Fragment
{
    private OnFragmentInteractionListener mListener;
    private MessagesAdapter messagesAdapter;
    private LinearLayout layoutNoMessages;

    public InboxFragment()
    {
        saveFragmentStatus(this);
    }

    public static InboxFragment newInstance()
    {
        return new InboxFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        // cargando todos los mensajes guardados al SharedPreferences
        messagesAdapter = new MessagesAdapter(getContext(), new ArrayList<Message>());
        Set<String> messagesSP = AppStatus.getMessages(getContext());
        layoutNoMessages = view.findViewById(R.id.layoutNoMessages);
        // The "no messages" layout is hidden only when at least one stored message exists.
        if (messagesSP.size() > 0)
            layoutNoMessages.setVisibility(View.GONE);

        // Entries appear in the set's iteration order, not in the order they arrived.
        for (String messageString : messagesSP)
        {
            Message message = new Gson().fromJson(messageString, Message.class);
            messagesAdapter.add(message);
        }

        ListView listViewMessages = view.findViewById(R.id.listViewMessages);
        listViewMessages.setAdapter(messagesAdapter);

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
        mListener = null;
    }

    /**
     * Before onCreateView runs, both fields are null and the call does nothing. It only updates
     * the list on screen; it does not store the message in SharedPreferences.
     */
    public void addMessage(Message message)
    {
        if (layoutNoMessages != null)
            layoutNoMessages.setVisibility(View.GONE);
        if (messagesAdapter != null)
        {
            messagesAdapter.add(message);
            messagesAdapter.notifyDataSetChanged();
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    private void saveFragmentStatus(InboxFragment inboxFragment)
    {
        AppStatus.setInboxFragment(inboxFragment);
    }

}
