// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.ChatRoomMessageListener;
import net.java.dalvinix.communicator.service.protocol.event.ChatRoomPropertyChangeListener;

public interface ChatRoom
{
    String getIdentifier();

    String getSubject();

    void addMessageListener(ChatRoomMessageListener listener);

    void removeMessageListener(ChatRoomMessageListener listener);

    void addPropertyChangeListener(ChatRoomPropertyChangeListener listener);
}
