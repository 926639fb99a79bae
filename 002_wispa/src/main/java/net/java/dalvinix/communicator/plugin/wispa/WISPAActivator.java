/*
 * Starts the WISPA bundle and acts as the bundle's static lookup point for platform services.
 * start stores the bundle context, builds a WISPAServiceImpl around the shared Electron API
 * connector, registers it under the WISPAService interface name, and only then starts the
 * connector. stop stops that same connector. Each service getter fetches its service from the
 * stored context on first use through ServiceUtils and caches it in a static field, so every
 * getter depends on start or setBundleContext having set the context first. getContactSources is
 * not cached and collects the contact sources registered at the moment of the call.
 */
package net.java.dalvinix.communicator.plugin.wispa;

import java.util.ArrayList;
import java.util.List;

import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.plugin.branding.BrandingService;
import net.java.dalvinix.communicator.plugin.changepw.ChangePasswordService;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.browserpanel.BrowserPanelService;
import net.java.dalvinix.communicator.service.callhistory.CallHistoryService;
import net.java.dalvinix.communicator.service.calljump.CallJumpService;
import net.java.dalvinix.communicator.service.cdap.CDAPService;
import net.java.dalvinix.communicator.service.certificate.CertificateService;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.contactlist.NotifyWhenAvailableService;
import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;
import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.filehistory.FileHistoryService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.insights.InsightsService;
import net.java.dalvinix.communicator.service.msghistory.MessageHistoryService;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.phonenumberutils.PhoneNumberUtilsService;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.update.UpdateService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Activator for a bundle that implements the WISPA service.
 *
 */
public class WISPAActivator implements BundleActivator
{
    private final static Logger sLog = Logger.getLogger(WISPAActivator.class);

    /**
     * Read by every static getter below; set by start or setBundleContext and not cleared by stop,
     * so it keeps the last context it was given.
     */
    private static BundleContext sBundleContext;

    /**
     * Instance field, so stop only works on the same activator instance whose start assigned it;
     * before start it is null.
     */
    private AbstractAPIConnector mAPIConnector;

    /**
     * Static so code elsewhere in the bundle can reach the registered service through
     * getWISPAService; it is null until start has run and is replaced on each start.
     */
    private static WISPAServiceImpl sWISPAService;

    /*
     * Service references.
     */
    private static ThreadingService sThreadingService;
    /**
     * Like sThreadingService, each of these fields caches the first non-null result of its
     * getter's lookup. None is reset in stop, so a cached reference is kept across a stop and a
     * later start.
     */
    private static MetaContactListService sContactListService;
    private static NotifyWhenAvailableService sNwaService;
    private static ConfigurationService sConfigService;
    private static NotificationService sNotificationService;
    private static PhoneNumberUtilsService sPhoneNumberUtilsService;
    private static CallHistoryService sCallHistoryService;
    private static ShutdownService sShutdownService;
    private static MessageHistoryService sMessageHistoryService;
    private static FileHistoryService sFileHistoryService;
    private static UIService sUIService;
    private static BrandingService sBrandingService;
    private static AnalyticsService sAnalyticsService;
    private static UpdateService sUpdateService;
    private static ChangePasswordService sChangePasswordService;
    private static SelectAvatarService sSelectAvatarService;
    private static ImageLoaderService sImageLoaderService;
    private static GlobalDisplayDetailsService sGlobalDisplayDetailsService;
    private static ClassOfServiceService sClassOfServiceService;
    private static ResourceManagementService sResourceService;
    private static BrowserPanelService sBrowserService;
    private static CertificateService sCertificateService;
    private static CommPortalService sCommPortalService;
    private static CDAPService sCdapService;
    private static CallJumpService sCallJumpService;
    private static CredentialsStorageService sCredentialsService;
    private static InsightsService sInsightsService;

    /**
     * The context is stored first because the service lookups made by any getter read it. The
     * service is created and registered before mAPIConnector.start(), so it is already in the
     * registry when the connection starts. getOrCreateInstance returns the shared connector, the
     * same kind of instance that WISPAServiceImpl's relaunch methods fetch for themselves.
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception
    {
        sBundleContext = bundleContext;

        sLog.debug("Service Impl: " + getClass().getName() + " [  STARTED ]");

        mAPIConnector = ElectronAPIConnector.getOrCreateInstance();
        sWISPAService = new WISPAServiceImpl(mAPIConnector);

        // The null argument registers the service with no service properties. The returned
        // registration is not kept, so it is left to the framework, which removes a bundle's
        // services when the bundle stops.
        sBundleContext.registerService(WISPAService.class.getName(),
                sWISPAService, null);

        sLog.debug("Service Impl: " + getClass().getName() + " [REGISTERED]");

        sLog.info("Starting API connection");
        mAPIConnector.start();
    }

    /**
     * Only the connector is stopped here; the cached service references, sWISPAService and
     * sBundleContext keep their values.
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception
    {
        sLog.info("Stopping API connection");
        mAPIConnector.stop();
    }

    /**
     * Returns whatever the last start created, or null if start has not run.
     */
    public static WISPAService getWISPAService()
    {
        return sWISPAService;
    }

    /**
     * Lazy lookup pattern shared by the getters that follow. While the cache is null, each call
     * repeats the lookup against sBundleContext. Once a lookup returns a service, that reference
     * is returned from then on without asking the registry again. If a lookup yields null, nothing
     * is cached and the next call tries again.
     */
    public static ThreadingService getThreadingService()
    {
        if (sThreadingService == null)
        {
            sThreadingService = ServiceUtils.getService(
                    sBundleContext, ThreadingService.class);
        }
        return sThreadingService;
    }

    public static MetaContactListService getMetaContactListService()
    {
        if (sContactListService == null)
        {
            sContactListService = ServiceUtils.getService(
                    sBundleContext, MetaContactListService.class);
        }
        return sContactListService;
    }

    public static NotifyWhenAvailableService getNotifyWhenAvailableService()
    {
        if (sNwaService == null)
        {
            sNwaService = ServiceUtils.getService(
                    sBundleContext, NotifyWhenAvailableService.class);
        }
        return sNwaService;
    }

    /**
     * Unlike its neighbours this getter caches nothing: every call delegates to
     * ServiceUtils.getConferenceService with the current context, so it always reflects the
     * context as it is at the time of the call.
     */
    public static ConferenceService getConferenceService()
    {
        return ServiceUtils.getConferenceService(sBundleContext);
    }

    /**
     * Same lazy caching as the getters above. Many parts of the bundle may call this one early, so
     * a null result here only means the configuration service was not yet available when asked.
     */
    public static ConfigurationService getConfigurationService()
    {

        if (sConfigService == null)
        {
            sConfigService = ServiceUtils.getService(
                    sBundleContext, ConfigurationService.class);
        }

        return sConfigService;
    }

    public static NotificationService getNotificationService()
    {
        if (sNotificationService == null)
        {
            sNotificationService = ServiceUtils.getService(
                    sBundleContext, NotificationService.class);
        }

        return sNotificationService;
    }

    public static MessageHistoryService getMessageHistoryService()
    {
        if (sMessageHistoryService == null)
        {
            sMessageHistoryService = ServiceUtils.getService(
                    sBundleContext, MessageHistoryService.class);
        }

        return sMessageHistoryService;
    }

    public static FileHistoryService getFileHistoryService()
    {
        if (sFileHistoryService == null)
        {
            sFileHistoryService = ServiceUtils.getService(
                    sBundleContext, FileHistoryService.class);
        }

        return sFileHistoryService;
    }

    public static CallHistoryService getCallHistoryService()
    {
        if (sCallHistoryService == null)
        {
            sCallHistoryService = ServiceUtils.getService(
                    sBundleContext, CallHistoryService.class);
        }

        return sCallHistoryService;
    }

    public static PhoneNumberUtilsService getPhoneNumberUtilsService()
    {
        if (sPhoneNumberUtilsService == null)
        {
            sPhoneNumberUtilsService = ServiceUtils.getService(
                    sBundleContext, PhoneNumberUtilsService.class);
        }

        return sPhoneNumberUtilsService;
    }

    /**
     * Cached like the others; a null result means no UIService was found in the context at the
     * time of the call, and the next call will look again.
     */
    public static UIService getUIService()
    {
        if (sUIService == null)
        {
            sUIService = ServiceUtils.getService(
                    sBundleContext, UIService.class);
        }

        return sUIService;
    }

    public static ShutdownService getShutdownService()
    {
        if (sShutdownService == null)
        {
            sShutdownService = ServiceUtils.getService(
                    sBundleContext, ShutdownService.class);
        }

        return sShutdownService;
    }

        public static BrandingService getBrandingService()
    {
        if (sBrandingService == null)
        {
            sBrandingService = ServiceUtils.getService(
                    sBundleContext, BrandingService.class);
        }

        return sBrandingService;
    }

    public static AnalyticsService getAnalyticsService()
    {
        if (sAnalyticsService == null)
        {
            sAnalyticsService = ServiceUtils.getService(
                    sBundleContext, AnalyticsService.class);
        }

        return sAnalyticsService;
    }

    public static UpdateService getUpdateService()
    {
        if (sUpdateService == null)
        {
            sUpdateService = ServiceUtils.getService(
                    sBundleContext, UpdateService.class);
        }

        return sUpdateService;
    }

    public static ChangePasswordService getChangePasswordService()
    {
        if (sChangePasswordService == null)
        {
            sChangePasswordService = ServiceUtils.getService(
                    sBundleContext, ChangePasswordService.class);
        }

        return sChangePasswordService;
    }

    public static SelectAvatarService getSelectAvatarService()
    {
        if (sSelectAvatarService == null)
        {
            sSelectAvatarService = ServiceUtils.getService(
                    sBundleContext, SelectAvatarService.class);
        }

        return sSelectAvatarService;
    }

    public static ImageLoaderService getImageLoaderService()
    {
        if (sImageLoaderService == null)
        {
            sImageLoaderService = ServiceUtils.getService(
                    sBundleContext, ImageLoaderService.class);
        }

        return sImageLoaderService;
    }

    /**
     * The lookup is spread over several lines but follows the same cache-on-first-success rule as
     * the other getters.
     */
    public static GlobalDisplayDetailsService getGlobalDisplayDetailsService()
    {
        if (sGlobalDisplayDetailsService == null)
        {
            sGlobalDisplayDetailsService =
                    ServiceUtils.getService(sBundleContext,
                                            GlobalDisplayDetailsService.class);
        }

        return sGlobalDisplayDetailsService;
    }

    public static ClassOfServiceService getClassOfServiceService()
    {
        if (sClassOfServiceService == null)
        {
            sClassOfServiceService =
                    ServiceUtils.getService(sBundleContext,
                                            ClassOfServiceService.class);
        }

        return sClassOfServiceService;
    }

    public static ResourceManagementService getResourceService()
    {
        if (sResourceService == null)
        {
            sResourceService =
                    ServiceUtils.getService(sBundleContext,
                                            ResourceManagementService.class);
        }

        return sResourceService;
    }

    public static BrowserPanelService getBrowserService()
    {
        if (sBrowserService == null)
        {
            sBrowserService =
                    ServiceUtils.getService(sBundleContext,
                                            BrowserPanelService.class);
        }

        return sBrowserService;
    }

    public static CertificateService getCertificateService()
    {
        if (sCertificateService == null)
        {
            sCertificateService =
                    ServiceUtils.getService(sBundleContext,
                                            CertificateService.class);
        }

        return sCertificateService;
    }

    public static CommPortalService getCommPortalService()
    {
        if (sCommPortalService == null)
        {
            sCommPortalService =
                    ServiceUtils.getService(sBundleContext, CommPortalService.class);
        }

        return sCommPortalService;
    }

    /**
     * Lazy, cached lookup of CDAPService through the stored context, following the same rule as
     * the other getters.
     */
    public static CDAPService getsCdapService()
    {
        if(sCdapService == null)
        {
            sCdapService = ServiceUtils.getService(
                    sBundleContext, CDAPService.class);
        }

        return sCdapService;
    }

    public static CallJumpService getCallJumpService()
    {
        if(sCallJumpService == null)
        {
            sCallJumpService = ServiceUtils.getService(
                    sBundleContext, CallJumpService.class);
        }

        return sCallJumpService;
    }

    /**
     * Lazy, cached lookup of CredentialsStorageService; until a lookup succeeds, each call queries
     * the context again.
     */
    public static CredentialsStorageService getsCredentialsService()
    {
        if(sCredentialsService == null)
        {
            sCredentialsService = ServiceUtils.getService(
                    sBundleContext, CredentialsStorageService.class);
        }

        return sCredentialsService;
    }

    public static InsightsService getInsightsService()
    {
        if(sInsightsService == null)
        {
            sInsightsService = ServiceUtils.getService(
                    sBundleContext, InsightsService.class);
        }

        return sInsightsService;
    }

    /**
     * Builds a new list on every call, with no caching, so sources registered or removed later are
     * reflected on the next call. The null filter matches every service registered under the
     * ContactSourceService name. If the query fails with InvalidSyntaxException, or no source is
     * registered, the caller gets an empty list rather than null.
     */
    public static List<ContactSourceService> getContactSources()
    {
        List<ContactSourceService> contactSources = new ArrayList<>();

        ServiceReference<?>[] serviceReferences = null;
        // InvalidSyntaxException can only arise from the filter string; with a null filter the
        // catch is a formality, and it leaves serviceReferences null.
        try
        {
            serviceReferences
                    = sBundleContext.getServiceReferences(ContactSourceService.class.getName(), null);
        }
        catch (InvalidSyntaxException e)
        {
            sLog.error("Failed to get contact sources.", e);
        }

        // The framework returns null, not an empty array, when nothing matches, and
        // serviceReferences is also still null after the exception above. Both cases fall through
        // to returning the empty list.
        if (serviceReferences != null)
        {
            for (ServiceReference<?> serRef : serviceReferences)
            {
                // Each element is whatever getService returns for that reference, added in the
                // order the framework listed the references.
                ContactSourceService contactSource
                        = (ContactSourceService) sBundleContext.getService(serRef);
                contactSources.add(contactSource);
            }
        }

        return contactSources;
    }


    /**
     * Returns the context last stored by start or setBundleContext, or null if neither has run.
     */
    public static BundleContext getBundleContext()
    {
        return sBundleContext;
    }

    /**
     * Replaces the context used by later lookups without going through start. Services already
     * cached in the static fields are kept, so only getters whose cache is still null, plus
     * getConferenceService and getContactSources, use the new context.
     */
    public static void setBundleContext(BundleContext sBundleContext)
    {
        WISPAActivator.sBundleContext = sBundleContext;
    }
}
