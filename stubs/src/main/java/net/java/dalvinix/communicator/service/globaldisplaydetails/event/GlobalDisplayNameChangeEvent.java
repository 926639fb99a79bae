// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.globaldisplaydetails.event;

import java.util.EventObject;

public class GlobalDisplayNameChangeEvent extends EventObject
{
    public GlobalDisplayNameChangeEvent(Object source)
    {
        super(source);
    }
}
