// Stand-in for the host platform's SWRepositoryUtils: a file of the repository folder named by the system property sw.repositorio.
package br.com.meldaria.modelcore.util;

import java.io.File;

public class SWRepositoryUtils {
    public static File getFile(String path) throws Exception {
        String pasta = System.getProperty("sw.repositorio");
        if (pasta == null) {
            throw new IllegalStateException("Pasta do repositório não configurada (propriedade sw.repositorio)");
        }
        return new File(pasta, path);
    }
}
