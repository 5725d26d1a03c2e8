// Stand-in for the host platform's JdbcWrapper: the current session's connection, or one of its own.
package br.com.meldaria.jape.dao;

import br.com.meldaria.jape.core.HostDatabase;
import br.com.meldaria.jape.core.JapeSession;

import java.sql.Connection;
import java.sql.SQLException;

public class JdbcWrapper {
    private Connection own;

    public static void closeSession(JdbcWrapper jdbc) throws SQLException {
        if (jdbc != null && jdbc.own != null) {
            jdbc.own.close();
            jdbc.own = null;
        }
    }

    public void openSession() throws SQLException {
        getConnection();
    }

    public Connection getConnection() throws SQLException {
        JapeSession session = JapeSession.getCurrentSession();
        if (session != null) {
            return session.getConnection();
        }
        if (own == null) {
            own = HostDatabase.newConnection();
        }
        return own;
    }
}
