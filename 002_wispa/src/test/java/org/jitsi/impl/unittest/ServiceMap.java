package org.jitsi.impl.unittest;

import java.util.ArrayList;
import java.util.List;

import org.mockito.Mockito;
import org.mockito.stubbing.Answer;

/**
 * The services a test hands to a mocked activator, looked up by the type a getter returns.
 */
public class ServiceMap
{
    /**
     * Lookup goes in insertion order and the first service that fits the return type wins, so put
     * a more specific service before a more general one.
     */
    private final List<Object> mServices = new ArrayList<>();

    /**
     * A null service is kept but never returned, since isInstance is false for null.
     */
    public void put(Object service)
    {
        mServices.add(service);
    }

    /**
     * @return an answer for a mocked static class: each method returns the service of its return
     * type, or the default when there is none
     */
    public Answer<Object> answer()
    {
        return invocation ->
        {
            for (Object service : mServices)
            {
                // isInstance also matches subtypes, so a getter returning an interface gets the
                // first service that implements it.
                if (invocation.getMethod().getReturnType().isInstance(service))
                {
                    return service;
                }
            }
            // When no service fits, the getter gets Mockito's default: null for objects, zero or
            // false for primitives, empty for collections.
            return Mockito.RETURNS_DEFAULTS.answer(invocation);
        };
    }
}
