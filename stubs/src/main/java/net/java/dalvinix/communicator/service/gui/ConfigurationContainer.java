// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.gui;

public interface ConfigurationContainer
{
    /**
     * Selects the settings tab with that title.
     */
    void setSelected(String tabTitle);

    void setVisible(boolean visible);
}
