// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package org.jitsi.service.configuration;

import java.beans.PropertyChangeListener;

public interface ScopedConfigurationService
{
    String getString(String propertyName);

    String getString(String propertyName, String defaultValue);

    boolean getBoolean(String propertyName, boolean defaultValue);

    void setProperty(String propertyName, Object property);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
