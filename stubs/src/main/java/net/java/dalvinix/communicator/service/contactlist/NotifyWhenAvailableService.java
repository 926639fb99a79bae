// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist;

import javax.swing.event.ChangeListener;

public interface NotifyWhenAvailableService
{
    /**
     * The listener hears of each contact whose notify-when-available state changes, with the
     * contact as the event's source.
     */
    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
