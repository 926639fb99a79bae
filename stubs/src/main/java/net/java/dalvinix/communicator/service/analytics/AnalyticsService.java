// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.analytics;

public interface AnalyticsService
{
    void onEvent(AnalyticsEventType eventType);

    /**
     * @param parameters alternating parameter names and values
     */
    void onEvent(AnalyticsEventType eventType, String... parameters);
}
