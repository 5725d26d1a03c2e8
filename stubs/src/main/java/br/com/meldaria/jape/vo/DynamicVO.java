// Stand-in for the host platform's DynamicVO: a value object of an entity, property by property.
package br.com.meldaria.jape.vo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

public interface DynamicVO extends EntityVO {
    BigDecimal asBigDecimal(String prop);

    BigDecimal asBigDecimalOrZero(String prop);

    byte[] asBlob(String prop);

    char[] asClob(String prop);

    Collection asCollection(String prop);

    double asDouble(String prop);

    DynamicVO asDymamicVO(String prop);

    int asInt(String prop);

    long asLong(String prop);

    String asString(String prop);

    Timestamp asTimestamp(String prop);

    DynamicVO buildClone();

    void clean();

    void clearReferences();

    boolean containsProperty(String name);

    void copyPersistentPropertiesTo(DynamicVO other);

    boolean dataEquals(Object otherData);

    boolean equals(DynamicVO vo);

    String getElementName();

    Object getPrimaryKey();

    Object getProperty(String name);

    Object getUserObject();

    String getValueObjectID();

    boolean isDeleted();

    boolean isProxyProperty(String name);

    Iterator iterator();

    void lock(String propertyName);

    void resolveProxies();

    void setAceptTransientProperties(boolean b);

    void setDeleted(boolean deletedStatus);

    void setElementName(String name);

    void setPrimaryKey(Object primaryKey);

    void setProperty(String name, Object value);

    void setUserObject(Object value);

    DynamicVO wrapInterface(Class c);
}
