// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.ChatRoom;

public class LocalUserChatRoomPresenceChangeEvent extends EventObject
{
    public static final String LOCAL_USER_JOINED = "LocalUserJoined";

    public static final String LOCAL_USER_LEFT = "LocalUserLeft";

    private final ChatRoom mChatRoom;

    private final String mEventType;

    public LocalUserChatRoomPresenceChangeEvent(Object source, ChatRoom chatRoom, String eventType)
    {
        super(source);
        mChatRoom = chatRoom;
        mEventType = eventType;
    }

    public ChatRoom getChatRoom()
    {
        return mChatRoom;
    }

    public String getEventType()
    {
        return mEventType;
    }
}
