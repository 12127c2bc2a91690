package de.solvaren.tracker.di;

import de.solvaren.tracker.SolvaRen;
import de.solvaren.tracker.connectivity.ConnectivityCallback;
import de.solvaren.tracker.internal.receivers.BootAppUpdateReceiver;
import de.solvaren.tracker.internal.receivers.LocationServiceReceiver;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import de.solvaren.tracker.internal.work.BatteryCheckerWorker;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import de.solvaren.tracker.internal.work.InitialTransmitterWorker;
import de.solvaren.tracker.internal.work.TrackerCheckerWorker;

/**
 * Entry points for types whose instances are created outside this graph, such as receivers,
 * services, workers and SolvaRen. Each method supplies dependencies to an instance that already
 * exists, so it must be called before that instance first uses them.
 */
public interface TrackerInjector {

    void injectBatteryCheckerWorker(BatteryCheckerWorker worker);
    void injectActivityTransitionReceiver(ActivityTransitionReceiver receiver);
    void injectMotionSensorListener(ConnectivityCallback listener);
    void injectStateForegroundService(StateForegroundService service);
    void injectSolvaRen(SolvaRen solvaRen);
    void injectInitialTransmitterWorker(InitialTransmitterWorker worker);
    void injectBootAppUpdateReceiver(BootAppUpdateReceiver receiver);
    void injectEventBatchTransmitterWorker(EventBatchTransmitterWorker worker);
    void injectLocationServiceReceiver(LocationServiceReceiver locationServiceReceiver);
    void injectTrackerCheckerWorker(TrackerCheckerWorker worker);
    void injectGeofenceScannerReceiver(GeofenceScannerReceiver receiver);

}
