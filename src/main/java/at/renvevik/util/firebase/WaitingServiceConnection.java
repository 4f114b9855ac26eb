package at.renvevik.util.firebase;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import at.renvevik.model.PushReceived;
import at.renvevik.services.RenvevikService;

import timber.log.Timber;

/**
 * Lets a caller block until the bound service connects, for up to five seconds.
 */
public class WaitingServiceConnection implements ServiceConnection {
    private static final String TAG = WaitingServiceConnection.class.getSimpleName();
    private final Object lock = new Object();
    private volatile boolean connected = false;
    /**
     * The bound service, set once the binding is made; the methods below forward to it.
     */
    private volatile RenvevikService service;

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        RenvevikService.LocalBinder mLocalBinder = (RenvevikService.LocalBinder) service;
        this.service = mLocalBinder.getService();

        Timber.tag(TAG).d("Successfully bound to the Service");

        synchronized (lock) {
            // Set before notifyAll, so a caller checking after this point returns without waiting.
            connected = true;
            Timber.tag(TAG).d("unlocking the lock!");
            lock.notifyAll();
        }
    }

    public void waitUntilConnected() throws Exception {
        if (!connected) {
            Timber.tag(TAG).d("not connected yet - waiting for the lock");
            synchronized (lock) {
                // Waits at most 5000 ms and returns without an exception on timeout, so callers
                // cannot tell a timeout from a connection.
                if (!connected) {
                    lock.wait(5000);
                }
            }
            Timber.tag(TAG).d("lock opened!");
        } else {
            Timber.tag(TAG).d("already connected, no need to wait()!");
        }
    }

    /**
     * These run the service's own sync on the calling thread, so callers must be off the main
     * thread. Without a binding (waitUntilConnected timed out) they throw.
     */
    public void synchronizeCalendar() throws Exception {
        service.synchronizeCalendar();
    }

    public void synchronizePTD() throws Exception {
        service.synchronizePTD();
    }

    public void synchronizeHomework() throws Exception {
        service.synchronizeHomework();
    }

    public void synchronizeMessage(long messageId) throws Exception {
        service.synchronizeMessage(messageId);
    }

    public void synchronizeLists() throws Exception {
        service.synchronizeLists();
    }

    /**
     * Reports the received push to the server (api/session/pushReceived).
     */
    public void pushReceived(PushReceived pushReceived) throws Exception {
        service.pushReceived(pushReceived);
    }
}
