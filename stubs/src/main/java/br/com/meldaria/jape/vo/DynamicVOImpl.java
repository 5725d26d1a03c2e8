// Stand-in for the host platform's value objects: the properties of one entity row, in a map.
package br.com.meldaria.jape.vo;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPrimaryKey;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DynamicVOImpl implements DynamicVO {
    private String entityName;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Set<String> locked = new HashSet<>();
    private boolean aceptTransient = true;
    private boolean deleted;
    private Object userObject;
    private Object primaryKey;

    public DynamicVOImpl(String entityName) {
        this.entityName = entityName;
    }

    private EntityDAO dao() {
        return EntityDAO.forEntity(entityName);
    }

    public BigDecimal asBigDecimal(String prop) {
        Object v = getProperty(prop);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public BigDecimal asBigDecimalOrZero(String prop) {
        BigDecimal v = asBigDecimal(prop);
        return v == null ? BigDecimal.ZERO : v;
    }

    public byte[] asBlob(String prop) {
        return (byte[]) getProperty(prop);
    }

    public char[] asClob(String prop) {
        return (char[]) getProperty(prop);
    }

    /** The rows of the child entity prop that share this row's key columns. */
    public Collection asCollection(String prop) {
        Object held = properties.get(prop);
        if (held instanceof Collection) {
            return (Collection) held;
        }
        EntityDAO child = EntityDAO.forEntity(prop);
        List<String> keys = dao().getKeyNames();
        if (!child.getFields().keySet().containsAll(keys)) {
            return Collections.emptyList();
        }
        List<Object> values = new ArrayList<>();
        for (String k : keys) {
            values.add(getProperty(k));
        }
        try {
            return child.find(String.join(" = ? AND ", keys) + " = ?", values.toArray(), null, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public double asDouble(String prop) {
        return asBigDecimalOrZero(prop).doubleValue();
    }

    /** The row of entity prop whose key columns equal this object's same-named properties. */
    public DynamicVO asDymamicVO(String prop) {
        Object held = properties.get(prop);
        if (held instanceof DynamicVO) {
            return (DynamicVO) held;
        }
        EntityDAO ref = EntityDAO.forEntity(prop);
        List<Object> values = new ArrayList<>();
        for (String k : ref.getKeyNames()) {
            Object v = getProperty(k);
            if (v == null) {
                return null;
            }
            values.add(v);
        }
        try {
            return ref.findByKey(values.toArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int asInt(String prop) {
        return asBigDecimalOrZero(prop).intValue();
    }

    public long asLong(String prop) {
        return asBigDecimalOrZero(prop).longValue();
    }

    public String asString(String prop) {
        Object v = getProperty(prop);
        return v == null ? null : v instanceof char[] ? new String((char[]) v) : v.toString();
    }

    public Timestamp asTimestamp(String prop) {
        Object v = getProperty(prop);
        return v == null || v instanceof Timestamp ? (Timestamp) v : new Timestamp(((java.util.Date) v).getTime());
    }

    public DynamicVO buildClone() {
        DynamicVOImpl clone = new DynamicVOImpl(entityName);
        clone.properties.putAll(properties);
        clone.aceptTransient = aceptTransient;
        clone.userObject = userObject;
        return clone;
    }

    /** Empties every property's value, keeping the properties. */
    public void clean() {
        properties.replaceAll((k, v) -> null);
    }

    /** Drops the properties read through references (dotted names). */
    public void clearReferences() {
        properties.keySet().removeIf(this::isProxyProperty);
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    public void copyPersistentPropertiesTo(DynamicVO other) {
        Map<String, ?> columns = dao().getFields();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (columns.containsKey(e.getKey())) {
                other.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    public boolean dataEquals(Object otherData) {
        if (otherData instanceof Map) {
            return properties.equals(otherData);
        }
        if (!(otherData instanceof DynamicVO)) {
            return false;
        }
        Map<String, Object> other = new LinkedHashMap<>();
        for (Iterator it = ((DynamicVO) otherData).iterator(); it.hasNext(); ) {
            VOProperty p = (VOProperty) it.next();
            other.put(p.getName(), p.getValue());
        }
        return properties.equals(other);
    }

    public boolean equals(DynamicVO vo) {
        return vo != null && Objects.equals(entityName, vo.getElementName()) && dataEquals(vo);
    }

    public String getElementName() {
        return entityName;
    }

    /** The key set by setPrimaryKey, else the one the key columns hold. */
    public Object getPrimaryKey() {
        if (primaryKey != null) {
            return primaryKey;
        }
        List<Object> values = new ArrayList<>();
        for (String k : dao().getKeyNames()) {
            values.add(properties.get(k));
        }
        return new EntityPrimaryKey(values.toArray());
    }

    /** A dotted name (Parceiro.NOMEPARC) not held here reads through the referenced entity. */
    public Object getProperty(String name) {
        if (properties.containsKey(name) || !isProxyProperty(name)) {
            return properties.get(name);
        }
        int dot = name.indexOf('.');
        DynamicVO ref = asDymamicVO(name.substring(0, dot));
        return ref == null ? null : ref.getProperty(name.substring(dot + 1));
    }

    public Object getUserObject() {
        return userObject;
    }

    public String getValueObjectID() {
        StringBuilder id = new StringBuilder(entityName).append('.');
        for (String k : dao().getKeyNames()) {
            id.append(Objects.toString(properties.get(k), "")).append('.');
        }
        return id.substring(0, id.length() - 1);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isProxyProperty(String name) {
        return name.indexOf('.') > 0;
    }

    public Iterator iterator() {
        List<VOProperty> list = new ArrayList<>();
        properties.forEach((k, v) -> list.add(new VOProperty(k, v)));
        return list.iterator();
    }

    public void lock(String propertyName) {
        locked.add(propertyName);
    }

    /** Reads again, through their references, the dotted properties held here. */
    public void resolveProxies() {
        for (String name : new ArrayList<>(properties.keySet())) {
            if (isProxyProperty(name)) {
                properties.remove(name);
                properties.put(name, getProperty(name));
            }
        }
    }

    /** Off, a property that is not a column of the entity is refused. */
    public void setAceptTransientProperties(boolean b) {
        this.aceptTransient = b;
    }

    public void setDeleted(boolean deletedStatus) {
        this.deleted = deletedStatus;
    }

    public void setElementName(String name) {
        this.entityName = name;
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setProperty(String name, Object value) {
        if (locked.contains(name)) {
            throw new IllegalStateException("Propriedade bloqueada: " + name);
        }
        if (!aceptTransient && !dao().getFields().containsKey(name)) {
            throw new IllegalArgumentException("Propriedade transiente não aceita: " + name);
        }
        properties.put(name, value);
    }

    public void setUserObject(Object value) {
        this.userObject = value;
    }

    /** A view of this object as c, whose getX() reads property X. */
    public DynamicVO wrapInterface(Class c) {
        return (DynamicVO) Proxy.newProxyInstance(c.getClassLoader(), new Class[]{c, DynamicVO.class}, (proxy, m, args) -> {
            String name = m.getName();
            if (m.getDeclaringClass() == c && name.startsWith("get") && m.getParameterCount() == 0) {
                String prop = name.substring(3).toUpperCase();
                Class<?> type = m.getReturnType();
                return type == String.class ? asString(prop) : type == BigDecimal.class ? asBigDecimal(prop)
                        : type == Timestamp.class ? asTimestamp(prop) : getProperty(prop);
            }
            return m.invoke(this, args);
        });
    }

    @Override
    public String toString() {
        return entityName + properties;
    }
}
