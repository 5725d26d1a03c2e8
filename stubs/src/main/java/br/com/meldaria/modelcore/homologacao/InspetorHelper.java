// Stand-in for the host platform's InspetorHelper: the current base, described from the database connection's metadata.
package br.com.meldaria.modelcore.homologacao;

import br.com.meldaria.jape.core.HostDatabase;

import java.sql.DatabaseMetaData;

/**
 * Describes the current database from one connection's catalog and metadata; the flag is ignored
 * and failures become IllegalStateException.
 */
public class InspetorHelper {
    public static BaseInfo getCurrentBase(boolean b) {
        try {
            return HostDatabase.withConnection(c -> {
                DatabaseMetaData md = c.getMetaData();
                return new BaseInfo(c.getCatalog(), md.getDatabaseProductName(), md.getURL(), md.getDatabaseProductVersion());
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class BaseInfo {
        private final String nomeFantasia;
        private final String tipoBanco;
        private final String tipoBase;
        private final String versaoSistema;

        BaseInfo(String nomeFantasia, String tipoBanco, String tipoBase, String versaoSistema) {
            this.nomeFantasia = nomeFantasia;
            this.tipoBanco = tipoBanco;
            this.tipoBase = tipoBase;
            this.versaoSistema = versaoSistema;
        }

        public String getNomeFantasia() {
            return nomeFantasia;
        }

        public String getTipoBanco() {
            return tipoBanco;
        }

        public String getTipoBase() {
            return tipoBase;
        }

        public String getVersaoSistema() {
            return versaoSistema;
        }
    }
}
