// Stand-in for the host platform's PrintInfo: a print job (document, printer, copies, user, company).
package br.com.meldaria.modelcore.comercial.util.print.model;

import br.com.meldaria.sps.enumeration.DocTaste;
import br.com.meldaria.sps.enumeration.DocType;

import java.math.BigDecimal;

/**
 * An immutable print job: document bytes, format, printer, job name, copy count, user and company.
 */
public class PrintInfo {
    public final byte[] doc;
    public final DocTaste taste;
    public final DocType type;
    public final String printerName;
    public final String jobName;
    public final int copies;
    public final BigDecimal codUsu;
    public final String nomeUsu;
    public final BigDecimal codEmp;
    public final String extra;

    public PrintInfo(byte[] doc, DocTaste taste, DocType type, String printerName, String jobName, int copies, BigDecimal codUsu, String nomeUsu, BigDecimal codEmp, String extra) {
        this.doc = doc;
        this.taste = taste;
        this.type = type;
        this.printerName = printerName;
        this.jobName = jobName;
        this.copies = copies;
        this.codUsu = codUsu;
        this.nomeUsu = nomeUsu;
        this.codEmp = codEmp;
        this.extra = extra;
    }
}
