/*
 * Unit tests that pin every case of both PresenceConverter methods. Each listed integer and each
 * GlobalStatusEnum constant is converted and compared with its expected PresenceState. One more
 * input per method checks the UNRECOGNIZED fallback. Before each test, a ServiceMap holding a
 * mocked resource service is passed to PrepareProtocolProviderActivator, which returns a static
 * mock of ProtocolProviderActivator. That static mock is closed after each test.
 */
package net.java.dalvinix.communicator.plugin.wispa.util;

import com.metaswitch.max.wispa.Presence;

import net.java.dalvinix.communicator.impl.unittest.PrepareProtocolProviderActivator;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderActivator;
import net.java.dalvinix.communicator.service.protocol.globalstatus.GlobalStatusEnum;

import org.jitsi.impl.unittest.ServiceMap;
import org.jitsi.service.resources.ResourceManagementService;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TestPresenceConverter {

    /**
     * JUnit 4 builds a new test instance per method, so each test starts with an empty map of its
     * own.
     */
    ServiceMap serviceMap = new ServiceMap();
    @Mock
    ResourceManagementService mResources;
    /**
     * A Mockito static mock stays registered on the current thread until closed. It is kept in a
     * field so that after() can close it.
     */
    MockedStatic<ProtocolProviderActivator> protocolProviderActivatorMockedStatic;

    @Before
    public void setup() {
        // The map is filled before it is handed to prepareMocks, so it already holds the resource
        // mock at that point.
        serviceMap.put(mResources);
        protocolProviderActivatorMockedStatic = PrepareProtocolProviderActivator.prepareMocks(serviceMap);
    }

    @After
    public void after() {
        // Closing here ends the static mocking. If it stayed open, the next test's prepareMocks
        // could fail when it registers a static mock for the same class on this thread.
        protocolProviderActivatorMockedStatic.close();
    }

    @Test
    public void testConvertToProtobuf() {
        // Both 65 and 85 map to ONLINE, so each is asserted separately. The same applies to the
        // AWAY pair, 40 and 37.
        Assert.assertEquals(Presence.PresenceState.ONLINE, PresenceConverter.convertToProtobuf(65));
        Assert.assertEquals(Presence.PresenceState.ONLINE, PresenceConverter.convertToProtobuf(85));
        Assert.assertEquals(Presence.PresenceState.AVAILABLE_FOR_CALLS_LSM, PresenceConverter.convertToProtobuf(46));
        Assert.assertEquals(Presence.PresenceState.AVAILABLE_FOR_CALLS, PresenceConverter.convertToProtobuf(47));
        Assert.assertEquals(Presence.PresenceState.AWAY, PresenceConverter.convertToProtobuf(40));
        Assert.assertEquals(Presence.PresenceState.AWAY, PresenceConverter.convertToProtobuf(37));
        Assert.assertEquals(Presence.PresenceState.BUSY, PresenceConverter.convertToProtobuf(31));
        Assert.assertEquals(Presence.PresenceState.DO_NOT_DISTURB_LSM, PresenceConverter.convertToProtobuf(28));
        Assert.assertEquals(Presence.PresenceState.DO_NOT_DISTURB, PresenceConverter.convertToProtobuf(29));
        Assert.assertEquals(Presence.PresenceState.IN_A_MEETING, PresenceConverter.convertToProtobuf(35));
        Assert.assertEquals(Presence.PresenceState.OFFLINE_LSM, PresenceConverter.convertToProtobuf(0));
        Assert.assertEquals(Presence.PresenceState.OFFLINE, PresenceConverter.convertToProtobuf(1));
        Assert.assertEquals(Presence.PresenceState.IN_A_CALL_LSM, PresenceConverter.convertToProtobuf(32));
        Assert.assertEquals(Presence.PresenceState.IN_A_CALL, PresenceConverter.convertToProtobuf(33));
        Assert.assertEquals(Presence.PresenceState.UNKNOWN, PresenceConverter.convertToProtobuf(2));
        // 9999 matches no case, so it drives the default branch, which logs a warning and returns
        // UNRECOGNIZED.
        Assert.assertEquals(Presence.PresenceState.UNRECOGNIZED, PresenceConverter.convertToProtobuf(9999));
    }

    @Test
    public void testConvertFromGlobal() {
        // These cases pass only while each constant's getStatusName returns exactly the string the
        // converter switches on.
        Assert.assertEquals(Presence.PresenceState.ONLINE, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.ONLINE));
        Assert.assertEquals(Presence.PresenceState.AWAY, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.AWAY));
        Assert.assertEquals(Presence.PresenceState.BUSY, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.BUSY));
        Assert.assertEquals(Presence.PresenceState.DO_NOT_DISTURB, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.DO_NOT_DISTURB));
        Assert.assertEquals(Presence.PresenceState.IN_A_MEETING, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.IN_A_MEETING));
        // ON_THE_PHONE is the one constant whose expected Wispa state has a different name,
        // IN_A_CALL.
        Assert.assertEquals(Presence.PresenceState.IN_A_CALL, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.ON_THE_PHONE));
        Assert.assertEquals(Presence.PresenceState.OFFLINE, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.OFFLINE));
        Assert.assertEquals(Presence.PresenceState.UNKNOWN, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.UNKNOWN));
        // Free For Chat does not have a mapping to Wispa enum
        Assert.assertEquals(Presence.PresenceState.UNRECOGNIZED, PresenceConverter.convertFromGlobalStatusEnum(GlobalStatusEnum.FREE_FOR_CHAT));
    }
}
