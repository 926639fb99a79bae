// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.notification;

public interface NotificationService
{
    interface HandlerAddedListener
    {
        void onHandlerAdded(NotificationHandler handler);
    }

    void addHandlerAddedListener(HandlerAddedListener listener);

    /**
     * @param actionType e.g. "SoundAction"
     */
    Iterable<NotificationHandler> getActionHandlers(String actionType);
}
