// Stand-in for the host program (the communicator that loads the WISPA bundle): a SIP call.
package net.java.dalvinix.communicator.impl.protocol.sip;

import net.java.dalvinix.communicator.service.protocol.Call;

public abstract class CallSipImpl implements Call
{
}
