// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.beans.PropertyChangeEvent;

import net.java.dalvinix.communicator.service.protocol.ChatRoom;

public class ChatRoomPropertyChangeEvent extends PropertyChangeEvent
{
    public static final String CHAT_ROOM_SUBJECT = "ChatRoomSubject";

    public ChatRoomPropertyChangeEvent(ChatRoom source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }

    public ChatRoom getSourceChatRoom()
    {
        return (ChatRoom) getSource();
    }
}
