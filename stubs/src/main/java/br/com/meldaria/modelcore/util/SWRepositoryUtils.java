// Stand-in for the host platform's SWRepositoryUtils: files of the repository.
package br.com.meldaria.modelcore.util;

import java.io.File;

public class SWRepositoryUtils {
    public static File getFile(String path) throws Exception {
        throw new UnsupportedOperationException("SWRepositoryUtils.getFile");
    }
}
