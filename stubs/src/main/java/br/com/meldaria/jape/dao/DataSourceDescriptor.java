// Stand-in for the host platform's DataSourceDescriptor: names the stand-in's one database.
package br.com.meldaria.jape.dao;

public class DataSourceDescriptor {
    @Override
    public String toString() {
        return "H2 host";
    }
}
