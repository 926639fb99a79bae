// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package org.jitsi.service.resources;

public interface ResourceManagementService
{
    String getI18NString(String key);
}
