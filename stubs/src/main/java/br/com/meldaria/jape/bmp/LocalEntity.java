// Stand-in for the host platform's entity beans: the row of an entity with a given key, read and written in H2.
package br.com.meldaria.jape.bmp;

import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;

import java.util.Arrays;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;

public class LocalEntity implements PersistentLocalEntity {
    private final EntityDAO dao;
    private final Object[] key;

    public LocalEntity(EntityDAO dao, Object[] key) {
        this.dao = dao;
        this.key = key;
    }

    private static PersistenceException failure(Exception e) {
        PersistenceException pe = new PersistenceException(e.getMessage());
        pe.initCause(e);
        return pe;
    }

    /** A fresh copy of the stored row. */
    public EntityVO getValueObject() throws PersistenceException {
        DynamicVO vo;
        try {
            vo = dao.findByKey(key);
        } catch (Exception e) {
            throw failure(e);
        }
        if (vo == null) {
            throw new PersistenceException("Registro não encontrado: " + dao.getEntityName() + getPrimaryKey());
        }
        return vo;
    }

    /** The row of entity name that this row references. */
    public EntityVO getValueObject(String name) throws PersistenceException {
        return ((DynamicVO) getValueObject()).asDymamicVO(name);
    }

    public EntityVO getValueObject(String name, int loadPolicy) throws PersistenceException {
        return getValueObject(name);
    }

    public void setValueObject(EntityVO vo) throws PersistenceException {
        try {
            dao.update(key, (DynamicVO) vo);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    public boolean isValid() {
        try {
            return dao.findByKey(key) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void makeActive() {
        if (!isValid()) {
            throw new NoSuchObjectLocalException("Registro não encontrado: " + dao.getEntityName() + getPrimaryKey());
        }
    }

    /**
     * Always throws in this stub, unlike the EJBLocalObject contract, where a container's entity
     * returns its local home.
     */
    public EJBLocalHome getEJBLocalHome() throws EJBException {
        throw new EJBException("Entidades do stand-in não têm local home");
    }

    public Object getPrimaryKey() throws EJBException {
        return new EntityPrimaryKey(key);
    }

    public void remove() throws RemoveException, EJBException {
        try {
            dao.delete(key);
        } catch (Exception e) {
            throw new RemoveException(e.getMessage());
        }
    }

    /**
     * Compares DAO instance and key arrays, so after EntityDAO.restart two objects for one row
     * differ here, unlike EJB, which compares home and primary key.
     */
    public boolean isIdentical(EJBLocalObject other) throws EJBException {
        return other instanceof LocalEntity && ((LocalEntity) other).dao == dao && Arrays.equals(((LocalEntity) other).key, key);
    }
}
