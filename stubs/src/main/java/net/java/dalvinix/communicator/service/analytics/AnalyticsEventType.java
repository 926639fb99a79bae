// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.analytics;

public enum AnalyticsEventType
{
    ELECTRON_DOWN,
    OPENING_SETTINGS,
    UNCAUGHT_ELECTRON_EXCEPTION,
    VIEW_CONTACT_DETAILS
}
