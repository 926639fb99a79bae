// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import java.util.List;

import net.java.dalvinix.communicator.service.protocol.event.ChatRoomCreatedListener;
import net.java.dalvinix.communicator.service.protocol.event.LocalUserChatRoomPresenceListener;

public interface OperationSetMultiUserChat extends OperationSet
{
    List<ChatRoom> getCurrentlyJoinedChatRooms();

    void addPresenceListener(LocalUserChatRoomPresenceListener listener);

    void removePresenceListener(LocalUserChatRoomPresenceListener listener);

    void addChatRoomCreatedListener(ChatRoomCreatedListener listener);

    void removeChatRoomCreatedListener(ChatRoomCreatedListener listener);
}
