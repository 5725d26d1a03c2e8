// Stand-in for the host platform's database: one in-memory H2 database per JVM, made on first use.
package br.com.meldaria.jape.core;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;

import org.h2.tools.RunScript;

public final class HostDatabase {
    private static final String URL = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1";
    private static boolean ready;

    private HostDatabase() {
    }

    /** A new auto-commit connection; the first one runs host-schema.sql, then every schema.sql. */
    public static synchronized Connection newConnection() throws SQLException {
        Connection c = DriverManager.getConnection(URL, "sa", "");
        if (!ready) {
            ready = true;
            runScript(c, HostDatabase.class.getResource("/host-schema.sql"));
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                for (URL u : Collections.list((cl != null ? cl : HostDatabase.class.getClassLoader()).getResources("schema.sql"))) {
                    runScript(c, u);
                }
            } catch (java.io.IOException e) {
                throw new SQLException(e);
            }
        }
        return c;
    }

    private static void runScript(Connection c, URL script) throws SQLException {
        try (Reader r = new InputStreamReader(script.openStream(), StandardCharsets.UTF_8)) {
            RunScript.execute(c, r);
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
    }

    /** Runs work on the current session's connection, or on a connection of its own outside one. */
    public static <T> T withConnection(Work<T> work) throws Exception {
        JapeSession session = JapeSession.getCurrentSession();
        if (session != null) {
            return work.run(session.getConnection());
        }
        try (Connection own = newConnection()) {
            return work.run(own);
        }
    }

    /** Binds values in order, as JDBC takes them: char[] as text, other numbers as BigDecimal. */
    public static void bind(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; values != null && i < values.length; i++) {
            Object v = values[i];
            if (v instanceof char[]) {
                v = new String((char[]) v);
            } else if (v instanceof Number && !(v instanceof BigDecimal)) {
                v = new BigDecimal(v.toString());
            } else if (v instanceof java.util.Date && !(v instanceof Timestamp)) {
                v = new Timestamp(((java.util.Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
    }

    /** The SQL function behind ignorecase(x) in the host's SQL. */
    public static String ignorecase(String s) {
        return s == null ? null : s.toUpperCase();
    }

    public interface Work<T> {
        T run(Connection c) throws Exception;
    }
}
