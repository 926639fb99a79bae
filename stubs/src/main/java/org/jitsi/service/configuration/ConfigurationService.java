// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package org.jitsi.service.configuration;

public interface ConfigurationService
{
    ScopedConfigurationService global();

    ScopedConfigurationService user();
}
