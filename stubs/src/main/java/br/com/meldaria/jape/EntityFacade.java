// Stand-in for the host platform's EntityFacade: entity rows created, found and removed in H2.
package br.com.meldaria.jape;

import br.com.meldaria.jape.bmp.LocalEntity;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.dao.DataSourceDescriptor;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.ejbcontainer.EntityContainer;
import br.com.meldaria.jape.metadata.EntityMetaData;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.ObjectNotFoundException;

import org.jdom.Element;

public class EntityFacade {
    public DataSourceDescriptor getDsDescriptor() {
        return new DataSourceDescriptor();
    }

    public JdbcWrapper getJdbcWrapper() {
        return new JdbcWrapper();
    }

    public JdbcWrapper getJdbcWrapper(String entityName) {
        EntityDAO.forEntity(entityName);
        return new JdbcWrapper();
    }

    public EntityDAO getDAOInstance(String entityName) {
        return EntityDAO.forEntity(entityName);
    }

    public EntityVO getDefaultValueObjectInstance(String entityName) {
        return EntityDAO.forEntity(entityName).newVO();
    }

    public PersistentLocalEntity createEntity(String entityName, EntityVO vo) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(entityName);
        return new LocalEntity(dao, dao.insert((DynamicVO) vo));
    }

    private static List<PersistentLocalEntity> entities(EntityDAO dao, List<DynamicVO> rows) throws Exception {
        List<PersistentLocalEntity> list = new ArrayList<>();
        for (DynamicVO vo : rows) {
            list.add(new LocalEntity(dao, dao.keyValues(dao.getPrimaryKeyFromValueObject(vo))));
        }
        return list;
    }

    public Collection findByDynamicFilter(String entityName, String filter) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(entityName);
        return entities(dao, dao.find(filter, new Object[0], null, 0));
    }

    public Collection findByDynamicFinder(FinderWrapper finder) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(finder.getEntityName());
        return entities(dao, dao.find(finder.getWhere(), finder.getParams(), finder.getOrderBy(), finder.getLimit()));
    }

    public Collection findByDynamicFinderAsVO(FinderWrapper finder) throws Exception {
        return EntityDAO.forEntity(finder.getEntityName()).find(finder.getWhere(), finder.getParams(), finder.getOrderBy(), finder.getLimit());
    }

    public PersistentLocalEntity findEntityByPrimaryKey(String entityName, Object key) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(entityName);
        Object[] values = dao.keyValues(key);
        if (java.util.Arrays.asList(values).contains(null)) {
            throw new IllegalArgumentException("Chave incompleta de " + entityName + ": " + new EntityPrimaryKey(values));
        }
        if (dao.findByKey(values) == null) {
            throw new ObjectNotFoundException(entityName + " não encontrado: " + new EntityPrimaryKey(values));
        }
        return new LocalEntity(dao, values);
    }

    /** The key from the element's children named as the key columns. */
    public EntityPrimaryKey getPrimaryKeyFromXMLElement(String entityName, Element pk) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(entityName);
        return new EntityPrimaryKey(dao.keyValues(dao.getKeyNames().stream().map(pk::getChildText).toArray()));
    }

    public EntityPrimaryKey getPrimaryKeyFromMap(String entityName, Map data) throws Exception {
        return new EntityPrimaryKey(EntityDAO.forEntity(entityName).keyValues(data));
    }

    public void registryEntity(EntityMetaData entity) {
        EntityDAO.register(entity.getEntityName(), entity.getTableName());
    }

    public void registryEntity(EntityMetaData entity, EntityContainer container) {
        registryEntity(entity);
    }

    public int removeByCriteria(FinderWrapper finder) throws Exception {
        return EntityDAO.forEntity(finder.getEntityName()).deleteWhere(finder.getWhere(), finder.getParams());
    }

    /** The key as its values, or as one EntityPrimaryKey. */
    public void removeEntity(String entityName, Object... keyValues) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(entityName);
        dao.delete(dao.keyValues(keyValues.length == 1 ? keyValues[0] : keyValues));
    }

    public void restartEntity(String entityName) {
        EntityDAO.restart(entityName);
    }

    /** Sets each entry on the value object, converted to its column's type. */
    public void transferDataToValueObject(String entityName, EntityVO vo, Map data) throws Exception {
        EntityDAO dao = EntityDAO.forEntity(entityName);
        for (Object e : data.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            String name = String.valueOf(entry.getKey());
            ((DynamicVO) vo).setProperty(name, dao.convert(name, entry.getValue()));
        }
    }

    public void unregistryEntity(String entityName) {
        EntityDAO.unregister(entityName);
    }
}
