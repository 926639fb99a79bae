// Stand-in for the host program (the communicator that loads the WISPA bundle): its service look-up helpers, over the OSGi bundle context.
package net.java.dalvinix.communicator.util;

import net.java.dalvinix.communicator.service.conference.ConferenceService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class ServiceUtils
{
    public interface ServiceCallback<T>
    {
        void onServiceRegistered(T service);
    }

    public interface MultiServiceCallback
    {
        void onServicesRegistered();
    }

    /**
     * @return the service registered under that class, or null if none is
     */
    public static <T> T getService(BundleContext bundleContext, Class<T> serviceClass)
    {
        if (bundleContext == null)
        {
            return null;
        }
        ServiceReference<T> reference = bundleContext.getServiceReference(serviceClass);
        return reference == null ? null : bundleContext.getService(reference);
    }

    public static ConferenceService getConferenceService(BundleContext bundleContext)
    {
        return getService(bundleContext, ConferenceService.class);
    }

    /**
     * Calls the callback with the service once it is registered: at once if it already is.
     */
    public static <T> void getService(BundleContext bundleContext, Class<T> serviceClass,
            ServiceCallback<T> callback)
    {
        getServices(bundleContext, new Class<?>[] {serviceClass},
                () -> callback.onServiceRegistered(getService(bundleContext, serviceClass)));
    }

    /**
     * Calls the callback once, when every one of the services is registered: at once if they
     * already are.
     */
    public static void getServices(BundleContext bundleContext, Class<?>[] serviceClasses,
            MultiServiceCallback callback)
    {
        ServiceListener listener = new ServiceListener()
        {
            private boolean mDone;

            @Override
            public void serviceChanged(ServiceEvent event)
            {
                if (event == null || event.getType() == ServiceEvent.REGISTERED)
                {
                    check();
                }
            }

            private void check()
            {
                synchronized (this)
                {
                    for (Class<?> serviceClass : serviceClasses)
                    {
                        if (mDone || bundleContext.getServiceReference(serviceClass) == null)
                        {
                            return;
                        }
                    }
                    mDone = true;
                }
                bundleContext.removeServiceListener(this);
                callback.onServicesRegistered();
            }
        };
        bundleContext.addServiceListener(listener);
        listener.serviceChanged(null);
    }
}
