package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.Logger;

/**
 *
 * This base class encapsulates the functionality that is identical
 * across all namespaces.
 */
public abstract class NamespaceHandler {
  private static final Logger sLog = Logger.getLogger(NamespaceHandler.class);

  // mConnector is used for sending results to Electron
  protected final AbstractAPIConnector mConnector;

  // Used for scheduling background tasks
  protected ThreadingService mThreadingService;

  // Used for storing actions waiting to run e.g., when main registration
  // hasn't completed
  @VisibleForTesting
  ConcurrentLinkedQueue<QueuedAction> mQueuedActions = new ConcurrentLinkedQueue<>();

  // Used for storing actions waiting to run e.g., when wispa is not running.
  @VisibleForTesting
  ConcurrentLinkedQueue<QueuedAction> mQueuedWISPAActions = new ConcurrentLinkedQueue<>();

  private static Class<?>[] args =
      new Class<?>[]{byte[].class, int.class};

  /**
   * Constructor. Accepts an AbstractAPIConnector, and cache it.
   */
  public NamespaceHandler(AbstractAPIConnector connector) {
    mConnector = connector;
    // The threading service is fetched from the activator at construction, so it must be available
    // before any handler is built.
    mThreadingService = WISPAActivator.getThreadingService();
    // This calls the abstract getNamespace() before the subclass constructor has run, so
    // getNamespace() must not depend on subclass fields.
    addWispaEventListeners();
  }

  /**
   * @return {boolean} true if actions can run now, false if they have to be queued
   */
  protected abstract boolean canRunActions();

  /**
   * Ask a threading queue to run an action. If actions can't run yet, it
   * will queue it to run later when processQueuedActions is called and
   * actions can run. At the moment everything that goes through this
   * mechanism goes through one queue.
   * <p>
   * This is best used for ensuring any actions done on Electron's behalf will
   * get done eventually, without changing the flow vs making the call
   * immediately for the general case.
   *
   * @param name the name of the thread
   * @param function the action to run
   */
  protected void ensureActionRuns(String name, WISPAProcessThread function) {
    sLog.entry();

    if (canRunActions()) {
      sLog.debug("Schedule immediate WISPA thread: ", name);
      mThreadingService.submit(name, function);

    } else {
      sLog.debug("Queue WISPA thread: ", name);
      // The submit itself is deferred, not the work, so a queued action runs on a fresh thread
      // only when processQueuedActions finds actions can run.
      mQueuedActions.add(() -> mThreadingService.submit(name, function));
    }
    sLog.exit();
  }

  protected void ensureActionRunsWithDelay(String name, WISPACancellableRunnable runnable,
      long delay) {
    sLog.entry();

    if (canRunActions()) {
      sLog.debug("Schedule task: ", name, ", with delay: ", delay, " ms");
      mThreadingService.schedule(name, runnable, delay);

    } else {
      sLog.debug("Queue task: ", name, ", with delay: ", delay, " ms");
      // The delay is counted from when the queue is drained, not from this call.
      mQueuedActions.add(() -> mThreadingService.schedule(name, runnable, delay));
    }
    sLog.exit();
  }

  protected void processQueuedActions() {
    // If actions still can't run, the queue is left untouched and nothing is lost.
    if (canRunActions()) {
      // poll() removes each action before running it, so two concurrent drains never run the same
      // action twice.
      for (QueuedAction action = mQueuedActions.poll(); action != null; action = mQueuedActions
          .poll()) {
        action.process();
      }
    }
  }

  /**
   * Sends an event through to WISPA, queueing it if WISPA isn't available yet.
   *
   * @param action the action to send
   * @param data the data to send with it
   */
  protected void sendEvent(WISPAAction action, MessageLite data) {
    WISPANamespace namespace = getNamespace();
    String name = namespace.toString() + " - " + action.toString();
    // The namespace and action are captured now, so a queued event is sent with the values it had
    // when queued.
    WISPAProcessThread function = new WISPAProcessThread(
        () -> mConnector.sendEvent(namespace, action, data));

    // This check and the enqueue are not atomic, so an event queued just as a client registers
    // stays queued until the next register.
    if (isWispaAvailable()) {
      sLog.debug("Schedule immediate WISPA thread: ", name);
      mThreadingService.submit(name, function);
    } else {
      sLog.debug("Queue WISPA thread: ", name);
      // These events wait in their own queue, separate from mQueuedActions, and are drained only
      // by processQueuedWISPAActions.
      mQueuedWISPAActions.add(() -> mThreadingService.submit(name, function));
    }
  }

  private boolean isWispaAvailable() {
    // getClient is called twice, so a client swapped between the calls may be the one checked for
    // an open channel.
    return mConnector.getClient(this.getNamespace()) != null  // client is set
        && mConnector.getClient(this.getNamespace()).isChannelOpen(); // socket is valid
  }

  protected void processQueuedWISPAActions() {
    if (isWispaAvailable()) {
      // The size is logged before draining and may be stale if other threads add events meanwhile.
      sLog.debug("Sending " + mQueuedWISPAActions.size()
          + " queued WISPA actions for namespace: ", getNamespace().name());

      // Poll (to avoid a race condition) and run all of the queued actions
      for (QueuedAction action = mQueuedWISPAActions.poll(); action != null;
          action = mQueuedWISPAActions.poll()) {
        // The queued actions all run on different threads, causing contention
        // on the web socket client, so pause briefly between each one
        try {
          // An interrupt only cuts this pause short, and the drain carries on with the next
          // action.
          Thread.sleep(5);
        } catch (InterruptedException e) {
          // do nothing
        }

        sLog.debug("Sending queued WISPA action, " + mQueuedWISPAActions.size() + " more left");
        action.process();
      }
    }
  }

  /**
   * This gives the namespace that the inherited class deals with.
   *
   * @return the wispa namespace this handler deals with.
   */
  public abstract WISPANamespace getNamespace();

  /**
   * This adds the 'register' event listener. It is called in the constructor.
   */
  void addWispaEventListeners() {
    sLog.wispa("Adding WISPA event listeners");
    // The namespace must exist on the connector before a listener can be added to it.
    mConnector.ensureHasNamespace(this.getNamespace());
    mConnector
        .addEventListener(this.getNamespace(), WISPAAction.REGISTER, this::handleRegister);
  }

  /**
   * This removes the 'register' event listener.
   */
  public void removeListeners() {
    sLog.wispa("Removing WISPA event listeners");
    mConnector.removeEventListener(getNamespace(), WISPAAction.REGISTER);
  }

  void handleRegister(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
    // The first argument is cast to byte[], so a register call whose first argument is not a byte
    // array throws here before the client is stored.
    sLog.debug("Client asked to register on namespace " + getNamespace() + ", data was " + Arrays
        .toString((byte[]) args.get(0)));
    // The client is stored before the ack and the drain, so isWispaAvailable sees it when the
    // queued events are flushed.
    mConnector.setClient(getNamespace(), client);
    ackSender.sendAckData(getNamespace().getRegisterMessage());
    // Draining here means any events queued while no client was connected are sent as soon as a
    // client registers.
    processQueuedWISPAActions();
  }

  /**
   * This is never called in the base class; child classes implement it to
   * log a message for an action.
   *
   * @param action the relevant action
   * @param message the message to output in the log
   */
  public abstract void logMessage(WISPAAction action, MessageLite message);

  /**
   * Brings the desktop application to the front by opening its URI scheme,
   * logging any exception hit while doing so.
   */
  static void prepareForFocus() {
    try {
      String uri = ConfigurationUtils.getDesktopUriScheme();
      if (uri != null) {
        Runtime.getRuntime().exec("open " + uri + ":///");
      }
    } catch (IOException e) {
      sLog.error("Exception hit when trying to activate application: " + e);
    }
  }

  interface QueuedAction {

    /**
     * Implementations only hand work to the threading service, so process() returns quickly and
     * the drain loops don't block on the work.
     */
    void process();
  }
}
