/*
 * Routes named events from any thread to receivers on the main looper. One lock guards both the
 * name-to-receivers map and the sticky map. The lock is released before anything is posted, and
 * each posted runnable checks registration again under the lock, so a receiver removed between
 * post and delivery is skipped. Receivers are matched with equals, through the list's contains and
 * remove.
 */
package kg.yandex.taxiregistration.lib.events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events by name. Receivers are always called on the main thread, whatever thread posts. A sticky
 * event is kept by name until cleared and is also delivered to receivers that register later.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EventBus {

    private static final Object _Lock = new Object();
    private static final Map<String, List<EventReceiver>> _Receivers = new HashMap<>();
    private static final Map<String, Object> _Sticky = new HashMap<>();
    private static Handler _Handler;

    // Created on first use under the lock, so concurrent first posts share one handler bound to
    // the main looper.
    private static Handler handler() {
        synchronized (_Lock) {
            if (_Handler == null)
                _Handler = new Handler(Looper.getMainLooper());
            return _Handler;
        }
    }

    public static void postEvent(String pName) {
        postEvent(pName, null);
    }

    public static void postEvent(final String pName, final Object pData) {
        final List<EventReceiver> vTargets;
        synchronized (_Lock) {
            List<EventReceiver> vList = _Receivers.get(pName);
            // A copy is taken so that registering or unregistering while deliveries run cannot
            // change the list being iterated.
            vTargets = vList == null ? new ArrayList<EventReceiver>() : new ArrayList<>(vList);
        }
        // With no receivers the event is dropped; a plain event is not kept for receivers that
        // register later.
        if (vTargets.isEmpty()) return;
        handler().post(new Runnable() {
            @Override
            public void run() {
                // Receivers registered when posted and still registered now.
                for (EventReceiver vReceiver : vTargets) {
                    if (isRegistered(vReceiver, pName))
                        vReceiver.onEvent(pName, pData);
                }
            }
        });
    }

    public static void postEventSticky(String pName) {
        postEventSticky(pName, null);
    }

    public static void postEventSticky(String pName, Object pData) {
        synchronized (_Lock) {
            // A null payload still counts, because containsKey stays true, so
            // postEventSticky(name) replays to late receivers with null data.
            _Sticky.put(pName, pData);
        }
        postEvent(pName, pData);
    }

    public static void clearStickyEvents(String pName) {
        synchronized (_Lock) {
            _Sticky.remove(pName);
        }
    }

    public static void registerReceiver(final EventReceiver pReceiver, String... pNames) {
        for (final String vName : pNames) {
            boolean vHasSticky;
            synchronized (_Lock) {
                List<EventReceiver> vList = _Receivers.get(vName);
                if (vList == null) {
                    vList = new ArrayList<>();
                    _Receivers.put(vName, vList);
                }
                // Registering again for a name it already has does not add a second entry.
                if (vList.contains(pReceiver)) continue;
                vList.add(pReceiver);
                // Checked only for a newly added receiver, so a repeated registration does not
                // replay the sticky event.
                vHasSticky = _Sticky.containsKey(vName);
            }
            if (vHasSticky) {
                handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Object vData;
                        synchronized (_Lock) {
                            // Checked again at delivery time: if the sticky event was cleared
                            // after registration nothing is delivered, and if it was replaced the
                            // newer data goes out.
                            if (!_Sticky.containsKey(vName)) return;
                            vData = _Sticky.get(vName);
                        }
                        if (isRegistered(pReceiver, vName))
                            pReceiver.onEvent(vName, vData);
                    }
                });
            }
        }
    }

    public static void unregisterReceiver(EventReceiver pReceiver) {
        synchronized (_Lock) {
            // Removes the receiver under every name; the emptied lists stay in the map.
            for (List<EventReceiver> vList : _Receivers.values())
                vList.remove(pReceiver);
        }
    }

    private static boolean isRegistered(EventReceiver pReceiver, String pName) {
        synchronized (_Lock) {
            List<EventReceiver> vList = _Receivers.get(pName);
            return vList != null && vList.contains(pReceiver);
        }
    }
}
