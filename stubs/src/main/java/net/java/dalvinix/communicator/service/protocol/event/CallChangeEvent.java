// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.beans.PropertyChangeEvent;

import net.java.dalvinix.communicator.service.protocol.Call;

public class CallChangeEvent extends PropertyChangeEvent
{
    public CallChangeEvent(Call source, String type, Object oldValue, Object newValue)
    {
        super(source, type, oldValue, newValue);
    }

    public Call getSourceCall()
    {
        return (Call) getSource();
    }
}
