// Stand-in for the host program (the communicator that loads the WISPA bundle): a resource service with no resources.
package net.java.dalvinix.communicator.impl.dns;

import org.jitsi.service.resources.ResourceManagementService;

public class DummyResourceService implements ResourceManagementService
{
    /**
     * Has no resource files, so every key stands for its own text.
     */
    @Override
    public String getI18NString(String key)
    {
        return key;
    }
}
