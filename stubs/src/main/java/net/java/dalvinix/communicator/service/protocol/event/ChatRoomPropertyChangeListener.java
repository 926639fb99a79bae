// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

public interface ChatRoomPropertyChangeListener
{
    void chatRoomPropertyChanged(ChatRoomPropertyChangeEvent evt);

    void chatRoomPropertyChangeFailed(ChatRoomPropertyChangeFailedEvent evt);
}
