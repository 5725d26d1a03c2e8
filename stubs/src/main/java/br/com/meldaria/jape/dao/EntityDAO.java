// Stand-in for the host platform's EntityDAO: an entity's table (from TDDINS), columns and keys (from H2's metadata), and its rows.
package br.com.meldaria.jape.dao;

import br.com.meldaria.jape.core.HostDatabase;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.DynamicVOImpl;
import br.com.meldaria.jape.vo.EntityVO;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class EntityDAO {
    private static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();
    private static final Map<String, EntityDAO> CACHE = new ConcurrentHashMap<>();

    private final String entityName;
    private final String tableName;
    private final Map<String, EntityPropertyDescriptor> fields = new LinkedHashMap<>();
    private final List<String> keyNames = new ArrayList<>();

    private EntityDAO(String entityName, String tableName, DatabaseMetaData md) throws SQLException {
        this.entityName = entityName;
        this.tableName = tableName;
        try (ResultSet rs = md.getColumns(null, "PUBLIC", tableName, null)) {
            while (rs.next()) {
                String col = rs.getString("COLUMN_NAME");
                fields.put(col, new EntityPropertyDescriptor(new EntityField(col),
                        new DBColumnMetadata(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"))));
            }
        }
        TreeMap<Integer, String> keys = new TreeMap<>();
        try (ResultSet rs = md.getPrimaryKeys(null, "PUBLIC", tableName)) {
            while (rs.next()) {
                keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
        }
        keyNames.addAll(keys.values());
    }

    /** The DAO of an entity registered here or named in TDDINS. */
    public static EntityDAO forEntity(String entityName) {
        EntityDAO dao = CACHE.get(entityName);
        if (dao != null) {
            return dao;
        }
        try {
            dao = HostDatabase.withConnection(c -> {
                String table = REGISTERED.get(entityName);
                if (table == null) {
                    try (PreparedStatement ps = c.prepareStatement("SELECT NOMETAB FROM TDDINS WHERE NOMEINSTANCIA = ?")) {
                        ps.setString(1, entityName);
                        try (ResultSet rs = ps.executeQuery()) {
                            table = rs.next() ? rs.getString(1) : null;
                        }
                    }
                }
                if (table == null) {
                    throw new IllegalArgumentException("Entidade não registrada: " + entityName);
                }
                return new EntityDAO(entityName, table, c.getMetaData());
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CACHE.put(entityName, dao);
        return dao;
    }

    public static void register(String entityName, String tableName) {
        REGISTERED.put(entityName, tableName);
        CACHE.remove(entityName);
    }

    public static void unregister(String entityName) {
        REGISTERED.remove(entityName);
        CACHE.remove(entityName);
    }

    /** Forgets what was read of the entity, so the next use reads it again. */
    public static void restart(String entityName) {
        CACHE.remove(entityName);
    }

    /** Every entity name known: those in TDDINS and those registered here. */
    public static Collection<String> entityNames() throws Exception {
        List<String> names = new ArrayList<>(REGISTERED.keySet());
        HostDatabase.withConnection(c -> {
            try (ResultSet rs = c.createStatement().executeQuery("SELECT NOMEINSTANCIA FROM TDDINS ORDER BY NOMEINSTANCIA")) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
            return null;
        });
        return names;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, EntityPropertyDescriptor> getFields() {
        return fields;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    EntityPropertyDescriptor[] getKeyDescriptors() {
        return keyNames.stream().map(fields::get).toArray(EntityPropertyDescriptor[]::new);
    }

    public SQLProvider getSQLProvider() {
        return new SQLProvider(this);
    }

    /** The text value converted to the column's type: number, timestamp or text. */
    public Object getFieldTypedValue(String value, String fieldName) throws Exception {
        return convert(fieldName, value);
    }

    public EntityPrimaryKey getPrimaryKeyFromValueObject(EntityVO vo) {
        DynamicVO dvo = (DynamicVO) vo;
        return new EntityPrimaryKey(keyNames.stream().map(dvo::getProperty).toArray());
    }

    /** A column of this entity, or of a referenced one through a dotted path (Parceiro.NOMEPARC). */
    public EntityPropertyDescriptor getEntityPropertyDescriptorByPath(String path) {
        int dot = path.indexOf('.');
        return dot < 0 ? fields.get(path) : forEntity(path.substring(0, dot)).getEntityPropertyDescriptorByPath(path.substring(dot + 1));
    }

    /** A new value object holding every column, all null. */
    public DynamicVO newVO() {
        DynamicVOImpl vo = new DynamicVOImpl(entityName);
        fields.keySet().forEach(f -> vo.setProperty(f, null));
        return vo;
    }

    public Object convert(String fieldName, Object v) throws Exception {
        EntityPropertyDescriptor epd = fields.get(fieldName);
        if (v == null || epd == null) {
            return v;
        }
        int type = epd.getColumnMetadata().getJapeType();
        if (type == 2 && !(v instanceof BigDecimal)) {
            String s = v.toString().trim();
            return s.isEmpty() ? null : new BigDecimal(s);
        }
        if (type == 0 && v instanceof String) {
            return Timestamp.valueOf(((String) v).trim());
        }
        return v;
    }

    /** Key values from an EntityPrimaryKey, an array, a map by column or a lone value. */
    public Object[] keyValues(Object key) throws Exception {
        Object[] raw;
        if (key instanceof EntityPrimaryKey) {
            raw = ((EntityPrimaryKey) key).getValues();
        } else if (key instanceof Object[]) {
            raw = (Object[]) key;
        } else if (key instanceof Map) {
            raw = keyNames.stream().map(((Map<?, ?>) key)::get).toArray();
        } else {
            raw = new Object[]{key};
        }
        if (raw.length != keyNames.size()) {
            throw new IllegalArgumentException("Chave de " + entityName + " pede " + keyNames + ": " + java.util.Arrays.toString(raw));
        }
        Object[] typed = new Object[raw.length];
        for (int i = 0; i < raw.length; i++) {
            typed[i] = convert(keyNames.get(i), raw[i]);
        }
        return typed;
    }

    private String keyWhere() {
        return String.join(" = ? AND ", keyNames) + " = ?";
    }

    /** Inserts the table's columns the value object holds; a null key column gets MAX+1 among the rows sharing the other key columns. */
    public Object[] insert(DynamicVO vo) throws Exception {
        return HostDatabase.withConnection(c -> {
            for (String k : keyNames) {
                if (vo.getProperty(k) == null && fields.get(k).getColumnMetadata().getJapeType() == 2) {
                    List<String> others = new ArrayList<>(keyNames);
                    others.remove(k);
                    String sql = "SELECT COALESCE(MAX(" + k + "), 0) + 1 FROM " + tableName
                            + (others.isEmpty() ? "" : " WHERE " + String.join(" = ? AND ", others) + " = ?");
                    try (PreparedStatement ps = c.prepareStatement(sql)) {
                        HostDatabase.bind(ps, others.stream().map(vo::getProperty).toArray());
                        try (ResultSet rs = ps.executeQuery()) {
                            rs.next();
                            vo.setProperty(k, rs.getBigDecimal(1));
                        }
                    }
                }
            }
            List<String> cols = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (String f : fields.keySet()) {
                Object v = vo.getProperty(f);
                if (v != null) {
                    cols.add(f);
                    values.add(convert(f, v));
                }
            }
            String sql = "INSERT INTO " + tableName + " (" + String.join(", ", cols) + ") VALUES ("
                    + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                HostDatabase.bind(ps, values.toArray());
                ps.executeUpdate();
            }
            Object[] key = keyValues(getPrimaryKeyFromValueObject(vo));
            for (int i = 0; i < key.length; i++) {
                vo.setProperty(keyNames.get(i), key[i]);
            }
            return key;
        });
    }

    /** Writes every non-key column the value object holds onto the row with the key. */
    public int update(Object[] key, DynamicVO vo) throws Exception {
        List<String> sets = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String f : fields.keySet()) {
            if (!keyNames.contains(f) && vo.containsProperty(f)) {
                sets.add(f + " = ?");
                values.add(convert(f, vo.getProperty(f)));
            }
        }
        if (sets.isEmpty()) {
            return 0;
        }
        values.addAll(java.util.Arrays.asList(key));
        return execute("UPDATE " + tableName + " SET " + String.join(", ", sets) + " WHERE " + keyWhere(), values.toArray());
    }

    public int delete(Object[] key) throws Exception {
        return execute("DELETE FROM " + tableName + " WHERE " + keyWhere(), key);
    }

    public int deleteWhere(String where, Object[] params) throws Exception {
        return execute("DELETE FROM " + tableName + " this" + clause(where), params);
    }

    private int execute(String sql, Object[] params) throws Exception {
        return HostDatabase.withConnection(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                HostDatabase.bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    private static String clause(String where) {
        return where == null || where.trim().isEmpty() ? "" : " WHERE " + where;
    }

    /** SELECT this.* FROM the table this WHERE where, parameters bound in order. */
    public List<DynamicVO> find(String where, Object[] params, String orderBy, int limit) throws Exception {
        String sql = "SELECT this.* FROM " + tableName + " this" + clause(where)
                + (orderBy == null || orderBy.trim().isEmpty() ? "" : " ORDER BY " + orderBy)
                + (limit > 0 ? " LIMIT " + limit : "");
        return HostDatabase.withConnection(c -> {
            List<DynamicVO> rows = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                HostDatabase.bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        rows.add(read(rs));
                    }
                }
            }
            return rows;
        });
    }

    public DynamicVO findByKey(Object[] key) throws Exception {
        List<DynamicVO> rows = find(keyWhere(), keyValues(key), null, 0);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private DynamicVO read(ResultSet rs) throws SQLException {
        DynamicVOImpl vo = new DynamicVOImpl(entityName);
        for (Map.Entry<String, EntityPropertyDescriptor> f : fields.entrySet()) {
            String col = f.getKey();
            switch (f.getValue().getColumnMetadata().getSqlDataType()) {
                case Types.CLOB:
                    String text = rs.getString(col);
                    vo.setProperty(col, text == null ? null : text.toCharArray());
                    break;
                case Types.BLOB:
                case Types.BINARY:
                case Types.VARBINARY:
                    vo.setProperty(col, rs.getBytes(col));
                    break;
                case Types.BOOLEAN:
                    vo.setProperty(col, rs.getObject(col));
                    break;
                default:
                    int type = f.getValue().getColumnMetadata().getJapeType();
                    vo.setProperty(col, type == 2 ? rs.getBigDecimal(col) : type == 0 ? rs.getTimestamp(col) : rs.getString(col));
            }
        }
        return vo;
    }
}
