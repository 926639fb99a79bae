// Stand-in for the host program (the communicator that loads the WISPA bundle): the web service categories, read from the configuration service.
package net.java.dalvinix.communicator.impl.gui.main;

import java.util.ArrayList;
import java.util.List;

import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.configuration.ScopedConfigurationService;

public enum ServiceType
{
    CRM("crm"),
    FILESHARE_COLLABORATION("collab"),
    WEBCONFERENCING("webconf");

    private static final Logger sLog = Logger.getLogger(ServiceType.class);

    private static final String PREFIX = "net.java.dalvinix.communicator.impl.gui.main.urlservices.";

    private final String mCategory;

    ServiceType(String category)
    {
        mCategory = category;
    }

    /**
     * Reads the comma-separated slot numbers in "selectedservices" and returns the name of each
     * enabled slot.
     */
    public List<String> getNameOfSelectedService()
    {
        ScopedConfigurationService user = UtilActivator.getConfigurationService().user();
        List<String> names = new ArrayList<>();
        for (String slot : user.getString(PREFIX + mCategory + ".selectedservices", "").split(","))
        {
            String base = PREFIX + mCategory + "." + slot.trim() + ".";
            if (!slot.isBlank() && user.getBoolean(base + "enabled", false))
            {
                names.add(user.getString(base + "name", ""));
            }
        }
        return names;
    }

    /**
     * @return "always", "external" or "never"
     */
    public String getAutoLaunchType()
    {
        return UtilActivator.getConfigurationService().user()
                .getString(PREFIX + mCategory + ".autolaunch", "never");
    }

    public void raiseUserInteractionAnalytic()
    {
        sLog.info("User interaction with service " + mCategory);
    }

    /**
     * The host opens the selected service in the browser; this stand-in logs it.
     */
    public void launchSelectedService()
    {
        sLog.info("Launching " + mCategory + " services " + getNameOfSelectedService());
    }
}
