// Stand-in for the host platform's NativeSql: SQL text with :NAME and ? parameters, run over a JdbcWrapper.
package br.com.meldaria.jape.sql;

import br.com.meldaria.jape.core.HostDatabase;
import br.com.meldaria.jape.dao.JdbcWrapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeSql {
    private final JdbcWrapper jdbc;
    private final StringBuilder sql = new StringBuilder();
    private final Map<String, Object> named = new HashMap<>();
    private final List<Object> positional = new ArrayList<>();
    private PreparedStatement statement;

    public NativeSql(JdbcWrapper jdbc) {
        this.jdbc = jdbc;
    }

    public void appendSql(String text) {
        sql.append(text).append('\n');
    }

    /** Appends the SQL held in the resource path, relative to base as Class.getResource reads it. */
    public void loadSql(Class base, String path) throws Exception {
        try (InputStream in = base.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("SQL não encontrado: " + path);
            }
            appendSql(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Puts expression where the SQL has the comment pattern between slash-stars. */
    public void replaceSQLComment(String pattern, String expression) {
        String comment = "/*" + pattern + "*/";
        for (int i = sql.indexOf(comment); i > -1; i = sql.indexOf(comment, i + expression.length())) {
            sql.replace(i, i + comment.length(), expression);
        }
    }

    public void setNamedParameter(String name, Object value) {
        named.put(name, value);
    }

    public void addParameter(Object value) {
        positional.add(value);
    }

    /** The SQL with each :NAME made a ?, and the values in placeholder order. */
    private PreparedStatement prepare() throws Exception {
        StringBuilder out = new StringBuilder();
        List<Object> values = new ArrayList<>();
        int next = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '?') {
                values.add(positional.get(next++));
            } else if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                String name = sql.substring(i + 1, end);
                if (!named.containsKey(name)) {
                    throw new IllegalArgumentException("Parâmetro sem valor: " + name);
                }
                values.add(named.get(name));
                out.append('?');
                i = end - 1;
                continue;
            }
            out.append(c);
        }
        releaseResources(this);
        statement = jdbc.getConnection().prepareStatement(out.toString());
        HostDatabase.bind(statement, values.toArray());
        return statement;
    }

    public ResultSet executeQuery() throws Exception {
        return prepare().executeQuery();
    }

    /** True when the statement changed some row. */
    public boolean executeUpdate() throws Exception {
        return prepare().executeUpdate() > 0;
    }

    public static void releaseResources(NativeSql sql) {
        if (sql != null && sql.statement != null) {
            try {
                sql.statement.close();
            } catch (java.sql.SQLException ignored) {
            }
            sql.statement = null;
        }
    }
}
