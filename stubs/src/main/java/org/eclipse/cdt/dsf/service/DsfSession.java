/* Stand-in for CDT's org.eclipse.cdt.dsf (no registry serves CDT): only the members this plug-in calls. */
package org.eclipse.cdt.dsf.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/** A DSF session: an id and the executor its services run on, kept in a static registry while active. */
public class DsfSession {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();

    private final String id;
    private final String ownerId;
    private final ExecutorService executor;

    private DsfSession(String id, String ownerId, ExecutorService executor) {
        this.id = id;
        this.ownerId = ownerId;
        this.executor = executor;
    }

    /** Starts and registers a session with a new unique id. */
    public static DsfSession startSession(ExecutorService executor, String ownerId) {
        DsfSession session = new DsfSession(Integer.toString(NEXT_ID.getAndIncrement()), ownerId, executor);
        SESSIONS.put(session.id, session);
        return session;
    }

    /** Removes the session from the registry; its executor is left to its owner. */
    public static void endSession(DsfSession session) {
        if (session != null) {
            SESSIONS.remove(session.id, session);
        }
    }

    public static DsfSession getSession(String sessionId) {
        return sessionId == null ? null : SESSIONS.get(sessionId);
    }

    public static boolean isSessionActive(String sessionId) {
        return getSession(sessionId) != null;
    }

    public String getId() {
        return id;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public String toString() {
        return "DsfSession " + id + " (" + ownerId + ")";
    }
}
