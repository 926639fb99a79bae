// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.ChatRoom;

public class ChatRoomCreatedEvent extends EventObject
{
    private final ChatRoom mChatRoom;

    public ChatRoomCreatedEvent(Object source, ChatRoom chatRoom)
    {
        super(source);
        mChatRoom = chatRoom;
    }

    public ChatRoom getChatRoom()
    {
        return mChatRoom;
    }
}
