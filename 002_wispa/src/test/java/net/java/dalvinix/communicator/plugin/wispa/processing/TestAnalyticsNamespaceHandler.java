/*
 * Tests that AnalyticsNamespaceHandler.handleAnalyticsAction decodes an Analytic protobuf from
 * socket arguments, acknowledges it, and passes it on to the analytics or insights service. Static
 * mocks for ServiceUtils and WISPAActivator must be in place before the handler is built, because
 * the NamespaceHandler constructor fetches the threading service. They are closed after each test.
 * Every test builds the same two-element argument list of serialized message bytes followed by an
 * int correlator, then checks the ack and the service calls.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.metaswitch.max.wispa.Analytics.AdditionalData;
import com.metaswitch.max.wispa.Analytics.Analytic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.dalvinix.communicator.plugin.wispa.PrepareWISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.insights.InsightsService;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.impl.unittest.ServiceMap;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TestAnalyticsNamespaceHandler {

  private AnalyticsNamespaceHandler mHandler;

  @Mock
  AnalyticsService mAnalyticsService;
  @Mock
  ConfigurationService mConfigService;
  @Mock
  ScopedConfigurationService mGlobalConfigService;
  @Mock
  InsightsService mInsightsService;

  ElectronAPIConnector mConnector;
  @Mock
  SocketIOClient mClient;
  @Mock
  AckRequest mAckSender;

  private MockedStatic<ServiceUtils> serviceUtilsMockedStatic;
  private MockedStatic<WISPAActivator> wispaActivatorMockedStatic;
  private ServiceMap serviceMap;

  @Before
  public void setUp() {
    initDependencies();

    // Mock static services
    serviceUtilsMockedStatic = Mockito.mockStatic(ServiceUtils.class);
    // The map built by initDependencies must be filled before it is passed here, so it has to run
    // first.
    wispaActivatorMockedStatic = PrepareWISPAActivator.prepareMocks(serviceMap);

    // Hand the analytics service to any service callback
    serviceUtilsMockedStatic.when(
            () -> ServiceUtils.getService(any(), any(), any(ServiceUtils.ServiceCallback.class)))
        .thenAnswer(invocationOnMock -> {
        // The callback is argument index 2 of getService. Calling it at once makes the analytics
        // service available straight away, as though it had already been registered.
        ServiceUtils.ServiceCallback<AnalyticsService> callback =
            invocationOnMock.getArgument(2);
        callback.onServiceRegistered(mAnalyticsService);
        return null;
      });
    // The NamespaceHandler constructor calls WISPAActivator.getThreadingService, so this stub has
    // to exist before the handler is constructed below.
    wispaActivatorMockedStatic.when(WISPAActivator::getThreadingService)
        .thenReturn(new MockThreadingService());


    when(mConfigService.global()).thenReturn(mGlobalConfigService);
    // isWispaAvailable checks isChannelOpen only when a client is set. Some tests may never reach
    // it, so the stub is lenient to avoid unused-stubbing failures.
    lenient().when(mClient.isChannelOpen()).thenReturn(true);

    mConnector = mock(ElectronAPIConnector.class);
    // Construction calls ensureHasNamespace and addEventListener on the mocked connector. Those
    // calls do nothing here, so no socket is opened.
    mHandler = new AnalyticsNamespaceHandler(mConnector);
  }

  /**
   * The configuration, analytics and insights mocks are registered here, so the handler's service
   * lookups through the prepared activator reach these mocks.
   */
  private void initDependencies() {
    serviceMap = new ServiceMap();
    serviceMap.put(mConfigService);
    serviceMap.put(mAnalyticsService);
    serviceMap.put(mInsightsService);
  }

  /**
   * Each static mock is bound to the thread that created it. Leaving one open would make the next
   * test's mockStatic call fail.
   */
  @After
  public void tearDown() {
    serviceUtilsMockedStatic.close();
    wispaActivatorMockedStatic.close();
  }

  @Test
  public void testAnalyticWithoutParametersSent() {
    Analytic.Builder analyticAction = Analytic.newBuilder();
    analyticAction.setEventType("VIEW_CONTACT_DETAILS");

    // The element order, byte array then int, matches the byte[]/int argument types that
    // NamespaceHandler declares for incoming events.
    List<Object> argsList = new ArrayList<>();
    int correlator = 1;
    argsList.add(analyticAction.build().toByteArray());
    argsList.add(correlator);

    MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);
    mHandler.handleAnalyticsAction(mClient, multiTypeArgs, mAckSender);

    // Verify mAckSender sent an ack back
    verify(mAckSender).sendAckData();
    // Verify analytic event is sent to analyticsService
    verify(mAnalyticsService).onEvent(AnalyticsEventType.VIEW_CONTACT_DETAILS);
  }

  /**
   * An event type that matches no AnalyticsEventType constant must still be acknowledged, but it
   * must produce no analytics call.
   */
  @Test
  public void testWrongAnalyticsSent() {
    Analytic.Builder analyticAction = Analytic.newBuilder();
    analyticAction.setEventType("Some random string");

    List<Object> argsList = new ArrayList<>();
    int correlator = 1;
    argsList.add(analyticAction.build().toByteArray());
    argsList.add(correlator);
    MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);
    mHandler.handleAnalyticsAction(mClient, multiTypeArgs, mAckSender);

    // Verify mAckSender sent an ack back
    verify(mAckSender).sendAckData();
    // Verify analytic event is never sent to analyticsService
    verify(mAnalyticsService, never()).onEvent(any(AnalyticsEventType.class));
  }

  @Test
  public void testAnalyticsWithParametersSent() {
    Analytic.Builder analyticAction = Analytic.newBuilder();
    analyticAction.setEventType("UNCAUGHT_ELECTRON_EXCEPTION");
    AdditionalData additionalData = AdditionalData.newBuilder().setKey("Stacktrace")
        .setValue("Here is my stacktrace").build();
    analyticAction.addAdditionalData(additionalData);

    List<Object> argsList = new ArrayList<>();
    int correlator = 1;
    argsList.add(analyticAction.build().toByteArray());
    argsList.add(correlator);
    MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);
    mHandler.handleAnalyticsAction(mClient, multiTypeArgs, mAckSender);

    // The additional data is flattened into one array of key followed by value. For one entry this
    // gives the two strings below.
    String[] additionalParameters = {"Stacktrace", "Here is my stacktrace"};

    // Verify mAckSender sent an ack back
    verify(mAckSender).sendAckData();
    // Verify analytic event is sent to analyticsService with its parameters
    verify(mAnalyticsService).onEvent(AnalyticsEventType.UNCAUGHT_ELECTRON_EXCEPTION,
        additionalParameters);
  }

  /**
   * EVENT_RATE_APP goes to the insights service. The metric "123.0" is asserted as the string
   * "123.0", not a parsed number, so values pass through unchanged.
   */
  @Test
  public void testAnalyticsInsightsEvent() {
    Analytic.Builder analyticAction = Analytic.newBuilder();
    analyticAction.setEventType("EVENT_RATE_APP");
    AdditionalData property = AdditionalData.newBuilder().setKey("User - property")
        .setValue("Non-number value").build();
    AdditionalData metric = AdditionalData.newBuilder().setKey("User - metric")
        .setValue("123.0").build();
    analyticAction.addAdditionalData(property);
    analyticAction.addAdditionalData(metric);

    List<Object> argsList = new ArrayList<>();
    int correlator = 1;
    argsList.add(analyticAction.build().toByteArray());
    argsList.add(correlator);
    MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

    ArgumentCaptor<String> insightEventArgumentCaptor = ArgumentCaptor.forClass(String.class);
    // A raw Map class is passed to forClass, so the captor's generic type is only an unchecked
    // assumption.
    ArgumentCaptor<Map<String, Object>> propCaptor = ArgumentCaptor.forClass(Map.class);
    mHandler.handleAnalyticsAction(mClient, multiTypeArgs, mAckSender);

    verify(mInsightsService).logEvent(insightEventArgumentCaptor.capture(), propCaptor.capture());

    assertEquals("EVENT_RATE_APP", insightEventArgumentCaptor.getValue());
    assertEquals("Non-number value", propCaptor.getValue().get("User - property"));
    assertEquals("123.0", propCaptor.getValue().get("User - metric"));
  }

  @Test
  public void testAnalyticsInsightsEventWithoutParameters() {
    Analytic.Builder analyticAction = Analytic.newBuilder();
    analyticAction.setEventType("EVENT_RATE_APP");

    List<Object> argsList = new ArrayList<>();
    int correlator = 1;
    argsList.add(analyticAction.build().toByteArray());
    argsList.add(correlator);
    MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

    ArgumentCaptor<String> insightEventArgumentCaptor = ArgumentCaptor.forClass(String.class);
    ArgumentCaptor<Map<String, Object>> propCaptor = ArgumentCaptor.forClass(Map.class);
    mHandler.handleAnalyticsAction(mClient, multiTypeArgs, mAckSender);

    verify(mInsightsService).logEvent(insightEventArgumentCaptor.capture(), propCaptor.capture());

    assertEquals("EVENT_RATE_APP", insightEventArgumentCaptor.getValue());
    // With no additional data the properties argument is an empty map rather than null.
    assertEquals(new HashMap<>(), propCaptor.getValue());
  }
}
