// Stand-in for the host platform's data dictionary: fields (TDDCAM), their options (TDDOPC) and entity relations.
package br.com.meldaria.modelcore.metadata;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.HostDatabase;
import br.com.meldaria.jape.dao.EntityDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads field descriptions and sizes from TDDCAM and their options from TDDOPC, ordered by value,
 * and accepts either entity or table names. One-to-many relations are the entities whose fields
 * contain every key column of the given entity.
 */
public class DataDictionaryUtils {
    /** The table behind an entity name, or the name itself when it is already a table. */
    private static String table(String entityOrTable) {
        try {
            return EntityDAO.forEntity(entityOrTable).getTableName();
        } catch (IllegalArgumentException e) {
            return entityOrTable;
        }
    }

    private static List<FieldMetadata.Option> options(String table, String field, String value) throws Exception {
        return HostDatabase.withConnection(c -> {
            List<FieldMetadata.Option> list = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT VALOR, OPCAO FROM TDDOPC WHERE NOMETAB = ? AND NOMECAMPO = ?"
                    + (value == null ? "" : " AND VALOR = ?") + " ORDER BY VALOR")) {
                HostDatabase.bind(ps, value == null ? new Object[]{table, field} : new Object[]{table, field, value});
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(new FieldMetadata.Option(rs.getString(1), rs.getString(2)));
                    }
                }
            }
            return list;
        });
    }

    /** Null when the dictionary has no such field. */
    public static FieldMetadata getFieldMetadata(String entity, String field) throws Exception {
        String table = table(entity);
        Object[] row = HostDatabase.withConnection(c -> {
            try (PreparedStatement ps = c.prepareStatement("SELECT DESCRCAMPO, TAMANHO FROM TDDCAM WHERE NOMETAB = ? AND NOMECAMPO = ?")) {
                HostDatabase.bind(ps, table, field);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? new Object[]{rs.getString(1), rs.getInt(2)} : null;
                }
            }
        });
        return row == null ? null : new FieldMetadata((String) row[0], (Integer) row[1], options(table, field, null));
    }

    /** Null when the field has no option with that value. */
    public static FieldMetadata.Option getFieldOptionPorValor(String table, String field, String value) throws Exception {
        List<FieldMetadata.Option> list = options(table(table), field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The entities whose tables hold every key column of entity. */
    public static Collection<String> getOneToManyRelationship(EntityFacade dwf, String entity, boolean b) throws Exception {
        EntityDAO parent = EntityDAO.forEntity(entity);
        List<String> children = new ArrayList<>();
        for (String name : EntityDAO.entityNames()) {
            EntityDAO child = EntityDAO.forEntity(name);
            if (!child.getTableName().equals(parent.getTableName()) && !parent.getKeyNames().isEmpty()
                    && child.getFields().keySet().containsAll(parent.getKeyNames())) {
                children.add(name);
            }
        }
        return children;
    }
}
