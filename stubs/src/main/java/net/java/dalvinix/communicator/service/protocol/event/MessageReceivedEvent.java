// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.protocol.Message;

public class MessageReceivedEvent extends EventObject
{
    private final Message mSourceMessage;

    private final Contact mPeerContact;

    public MessageReceivedEvent(Object source, Message sourceMessage, Contact peerContact)
    {
        super(source);
        mSourceMessage = sourceMessage;
        mPeerContact = peerContact;
    }

    public Message getSourceMessage()
    {
        return mSourceMessage;
    }

    public Contact getPeerContact()
    {
        return mPeerContact;
    }
}
