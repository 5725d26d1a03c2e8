// Stand-in for the host platform's PrintInfo: a print job.
package br.com.meldaria.modelcore.comercial.util.print.model;

import br.com.meldaria.sps.enumeration.DocTaste;
import br.com.meldaria.sps.enumeration.DocType;

import java.math.BigDecimal;

public class PrintInfo {
    public PrintInfo(byte[] doc, DocTaste taste, DocType type, String printerName, String jobName, int copies, BigDecimal codUsu, String nomeUsu, BigDecimal codEmp, String extra) {
        throw new UnsupportedOperationException("PrintInfo");
    }
}
