// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.protocol.Message;

public class ChatRoomMessageReceivedEvent extends EventObject
{
    private final ChatRoom mSourceChatRoom;

    private final Message mMessage;

    public ChatRoomMessageReceivedEvent(Object source, ChatRoom sourceChatRoom, Message message)
    {
        super(source);
        mSourceChatRoom = sourceChatRoom;
        mMessage = message;
    }

    public ChatRoom getSourceChatRoom()
    {
        return mSourceChatRoom;
    }

    public Message getMessage()
    {
        return mMessage;
    }
}
