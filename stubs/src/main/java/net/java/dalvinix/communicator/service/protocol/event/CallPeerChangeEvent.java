// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.CallPeer;

public class CallPeerChangeEvent extends EventObject
{
    private final CallPeer mSourceCallPeer;

    public CallPeerChangeEvent(Object source, CallPeer sourceCallPeer)
    {
        super(source);
        mSourceCallPeer = sourceCallPeer;
    }

    public CallPeer getSourceCallPeer()
    {
        return mSourceCallPeer;
    }
}
