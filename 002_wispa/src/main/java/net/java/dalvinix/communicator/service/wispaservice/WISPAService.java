package net.java.dalvinix.communicator.service.wispaservice;

/**
 * Lets other bundles push events to the WISPA client (the desktop UI).
 */
public interface WISPAService
{
    /**
     * Notifies the client of an action that needs no data.
     */
    void notify(WISPANamespace namespace, WISPAAction action);

    /**
     * Notifies the client of an action, with the object that the namespace builds its message
     * from.
     */
    void notify(WISPANamespace namespace, WISPAAction action, Object data);
}
