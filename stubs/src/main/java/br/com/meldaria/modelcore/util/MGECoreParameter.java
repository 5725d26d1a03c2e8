// Stand-in for the host platform's MGECoreParameter: parameter rows of TSIPAR (key, description, typed value).
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.core.HostDatabase;
import br.com.meldaria.modelcore.facades.ManutencaoPreferenciasSPBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MGECoreParameter {
    private static Object[] row(String name) throws Exception {
        return HostDatabase.withConnection(c -> {
            try (PreparedStatement ps = c.prepareStatement("SELECT DESCRICAO, NUMERICO, TEXTO, LOGICO FROM TSIPAR WHERE CHAVE = ?")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? new Object[]{rs.getString(1), rs.getBigDecimal(2), rs.getString(3), rs.getObject(4)} : null;
                }
            }
        });
    }

    /** The value of the parameter: its number, text or flag, whichever is set; null when missing. */
    public static Object getParameter(String group, String name) throws Exception {
        Object[] row = row(name);
        if (row == null) {
            return null;
        }
        return row[1] != null ? row[1] : row[2] != null ? row[2] : row[3];
    }

    public static ManutencaoPreferenciasSPBean.Parameter getParameterInfo(String name) throws Exception {
        Object[] row = row(name);
        return new ManutencaoPreferenciasSPBean.Parameter(name, row == null ? null : (String) row[0]);
    }

    public static boolean getParameterAsBoolean(String name) throws Exception {
        return Boolean.TRUE.equals(getParameter(null, name));
    }
}
