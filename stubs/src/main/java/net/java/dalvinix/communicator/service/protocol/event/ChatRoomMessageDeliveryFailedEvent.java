// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

public class ChatRoomMessageDeliveryFailedEvent extends EventObject
{
    public ChatRoomMessageDeliveryFailedEvent(Object source)
    {
        super(source);
    }
}
