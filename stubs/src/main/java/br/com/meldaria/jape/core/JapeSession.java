// Stand-in for the host platform's JapeSession: a connection and a property map bound to the thread.
package br.com.meldaria.jape.core;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Map;

public class JapeSession {
    private static final ThreadLocal<JapeSession> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<Map<String, Object>> OUTSIDE = ThreadLocal.withInitial(HashMap::new);

    private final Connection connection;
    private final Map<String, Object> properties = new HashMap<>();
    private final SessionHandle topMost;
    private int txDepth;

    private JapeSession(Connection connection) {
        this.connection = connection;
        this.topMost = new SessionHandle(this);
    }

    public static JapeSession getCurrentSession() {
        return CURRENT.get();
    }

    public static boolean hasCurrentSession() {
        return CURRENT.get() != null;
    }

    public boolean hasTransaction() {
        return txDepth > 0;
    }

    public SessionHandle getTopMostHandle() {
        return topMost;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Outside a session, properties live with the thread. */
    private static Map<String, Object> properties() {
        JapeSession s = CURRENT.get();
        return s != null ? s.properties : OUTSIDE.get();
    }

    public static void putProperty(String name, Object value) {
        properties().put(name, value);
    }

    public static Object getProperty(String name) {
        return properties().get(name);
    }

    public static Object getProperty(String name, Object defaultValue) {
        return properties().getOrDefault(name, defaultValue);
    }

    public static boolean getPropertyAsBoolean(String name, boolean defaultValue) {
        Object v = properties().get(name);
        return v == null ? defaultValue : v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
    }

    public static SessionHandle open() throws SQLException {
        return openWithGlobalID(null);
    }

    /** The first open on a thread makes the session; later ones share it until the first is closed. */
    public static SessionHandle openWithGlobalID(String id) throws SQLException {
        JapeSession s = CURRENT.get();
        if (s == null) {
            s = new JapeSession(HostDatabase.newConnection());
            CURRENT.set(s);
            return s.topMost;
        }
        return new SessionHandle(s);
    }

    public static void close(SessionHandle hnd) throws SQLException {
        JapeSession s = hnd.session;
        if (s.topMost == hnd && CURRENT.get() == s) {
            CURRENT.remove();
            s.connection.close();
        }
    }

    private void run(TXBlock block, boolean fake) throws Exception {
        boolean outer = txDepth == 0;
        Savepoint savepoint = null;
        if (outer) {
            connection.setAutoCommit(false);
        } else if (fake) {
            savepoint = connection.setSavepoint();
        }
        txDepth++;
        boolean ok = false;
        try {
            block.doWithTx();
            ok = true;
        } finally {
            txDepth--;
            if (savepoint != null) {
                connection.rollback(savepoint);
            } else if (outer) {
                if (ok && !fake) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
                connection.setAutoCommit(true);
            }
        }
    }

    public interface TXBlock {
        void doWithTx() throws Exception;
    }

    public static class SessionHandle {
        private final JapeSession session;
        private boolean canTimeout = true;

        SessionHandle(JapeSession session) {
            this.session = session;
        }

        /** Commits, or rolls back and rethrows; inside a transaction the block joins it. */
        public void execWithTX(TXBlock block) throws Exception {
            session.run(block, false);
        }

        /** Runs the block and always rolls its work back. */
        public void execWithFakeTX(TXBlock block) throws Exception {
            session.run(block, true);
        }

        public boolean getCanTimeout() {
            return canTimeout;
        }

        public void setCanTimeout(boolean b) {
            this.canTimeout = b;
        }
    }
}
