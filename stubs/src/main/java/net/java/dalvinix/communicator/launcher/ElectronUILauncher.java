// Stand-in for the host program (the communicator that loads the WISPA bundle): its launcher, which starts an embedded OSGi framework with the host services and the WISPA bundle.
package net.java.dalvinix.communicator.launcher;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import net.java.dalvinix.communicator.impl.dns.DummyResourceService;
import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.impl.protocol.sip.OperationSetBasicTelephonySipImpl;
import net.java.dalvinix.communicator.impl.threading.ThreadingServiceImpl;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.insights.InsightsService;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.protocol.OperationSetBasicTelephony;
import net.java.dalvinix.communicator.service.protocol.PresenceStatus;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.apache.felix.framework.Felix;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class ElectronUILauncher
{
    public static final String HOSTPORT_PROPERTY =
            "net.java.dalvinix.communicator.plugin.wispa.HOSTPORT";

    private static final String WISPA_ACTIVATOR =
            "net.java.dalvinix.communicator.plugin.wispa.WISPAActivator";

    private static final String UI_MAIN = "net.java.dalvinix.communicator.launcher.ui.ElectronUI";

    /**
     * Keeps a WISPA port already set, else picks a free one on this machine.
     */
    public static void setupWispaProperties() throws IOException
    {
        if (System.getProperty(HOSTPORT_PROPERTY) == null)
        {
            try (ServerSocket socket = new ServerSocket(0))
            {
                System.setProperty(HOSTPORT_PROPERTY, String.valueOf(socket.getLocalPort()));
            }
        }
    }

    /**
     * Starts the framework, registers the host services, then starts the WISPA bundle's activator,
     * which launches the UI with the command configured here.
     */
    public static void main(String[] args) throws Exception
    {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        setupWispaProperties();

        Felix framework = new Felix(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        BundleContext context = framework.getBundleContext();

        HostServices.Configuration configuration = new HostServices.Configuration();
        configuration.global().setProperty(
                "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER", "2125550100");
        configuration.global().setProperty(
                "net.java.dalvinix.communicator.service.resources.JavaLocale", "en_US");
        configuration.global().setProperty(
                "net.java.dalvinix.communicator.plugin.wispa.ELECTRON_COMMAND",
                String.join(" ", new File(System.getProperty("java.home"), "bin/java").getPath(),
                            "-D" + HOSTPORT_PROPERTY + "=" + System.getProperty(HOSTPORT_PROPERTY),
                            "-cp", System.getProperty("java.class.path"), UI_MAIN));
        configuration.user().setProperty(
                "net.java.dalvinix.communicator.impl.gui.main.presence.GLOBAL_DISPLAY_NAME", "Alex Doe");
        configuration.user().setProperty("provisioning.cos.CONFERENCING_ENABLED", true);

        context.registerService(ThreadingService.class, new ThreadingServiceImpl(), null);
        context.registerService(ConfigurationService.class, configuration, null);
        context.registerService(ResourceManagementService.class, new DummyResourceService(), null);
        new UtilActivator().start(context);

        HostServices.Analytics analytics = new HostServices.Analytics();
        context.registerService(AnalyticsService.class, analytics, null);
        context.registerService(InsightsService.class, analytics, null);
        HostServices.UI ui = new HostServices.UI();
        context.registerService(UIService.class, ui, null);
        context.registerService(SelectAvatarService.class, ui, null);
        HostServices.DisplayDetails displayDetails = new HostServices.DisplayDetails(configuration);
        context.registerService(GlobalDisplayDetailsService.class, displayDetails, null);
        context.registerService(ImageLoaderService.class, displayDetails, null);
        context.registerService(ClassOfServiceService.class, new HostServices.ClassOfService(configuration), null);
        context.registerService(ConferenceService.class, new HostServices.Conference(configuration), null);
        context.registerService(MetaContactListService.class, new HostServices.ContactList(
                new HostServices.Person("Bob Smith", "bob@example.com", new PresenceStatus(65, "Online")),
                new HostServices.Person("Carol Jones", "carol@example.com", new PresenceStatus(37, "Away"))),
                null);
        context.registerService(NotificationService.class, new HostServices.Notification(), null);
        context.registerService(ProtocolProviderService.class,
                new HostServices.Provider("Jabber", "alex@example.com"), null);
        context.registerService(ProtocolProviderService.class,
                new HostServices.Provider("SIP", "2125550100@example.com").with(
                        OperationSetBasicTelephony.class, new OperationSetBasicTelephonySipImpl()), null);

        // The WISPA activator is not installed as a bundle. It is loaded from this class path and
        // given the framework's own context, so the framework never calls its start or stop on its
        // own. This line starts it, and the shutdown hook below stops it.
        BundleActivator wispa = (BundleActivator) Class.forName(WISPA_ACTIVATOR)
                .getDeclaredConstructor().newInstance();
        wispa.start(context);

        Runtime.getRuntime().addShutdownHook(new Thread(() ->
        {
            try
            {
                wispa.stop(context);
                framework.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }));
        framework.waitForStop(0);
    }
}
