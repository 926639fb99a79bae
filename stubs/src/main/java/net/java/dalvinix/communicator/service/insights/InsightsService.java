// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.insights;

import java.util.Map;

public interface InsightsService
{
    void logEvent(String eventName, Map<String, Object> properties);
}
