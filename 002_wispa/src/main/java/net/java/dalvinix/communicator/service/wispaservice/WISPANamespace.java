package net.java.dalvinix.communicator.service.wispaservice;

import java.util.Locale;

/**
 * The WISPA namespaces. Each is a Socket.IO namespace, whose path is the lower-case name, e.g.
 * "/meetings".
 */
public enum WISPANamespace
{
    ACTIVE_CALLS,
    ANALYTICS,
    BRANDING,
    CALL_HISTORY,
    CONTACTS,
    CORE,
    EVENTS,
    MEETINGS,
    MESSAGING,
    SETTINGS,
    USER;

    /**
     * @return the ack a client gets when it registers on this namespace
     */
    public String getRegisterMessage()
    {
        // Uses the upper-case name, e.g. "REGISTERED MEETINGS", unlike the path from toString.
        return "REGISTERED " + name();
    }

    @Override
    public String toString()
    {
        // Locale.ROOT keeps the path the same under any default locale; for example, CALL_HISTORY
        // gives "/call_history".
        return "/" + name().toLowerCase(Locale.ROOT);
    }
}
