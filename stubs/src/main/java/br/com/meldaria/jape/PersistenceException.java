// Stand-in for the host platform's PersistenceException: a failed read or write of an entity.
package br.com.meldaria.jape;

public class PersistenceException extends Exception {
    public PersistenceException(String msg) {
        super(msg);
    }
}
