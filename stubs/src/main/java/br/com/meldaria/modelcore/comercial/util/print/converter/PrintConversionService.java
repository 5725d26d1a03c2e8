// Stand-in for the host platform's PrintConversionService: a JasperPrint converted to PDF bytes by JasperReports.
package br.com.meldaria.modelcore.comercial.util.print.converter;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Converts only a JasperPrint to PDF bytes; any other source or target throws
 * IllegalArgumentException.
 */
public class PrintConversionService {
    private static final PrintConversionService INSTANCE = new PrintConversionService();

    public static PrintConversionService getInstance() {
        return INSTANCE;
    }

    public Object convert(Object source, Class target) throws Exception {
        if (source instanceof JasperPrint && target == byte[].class) {
            return JasperExportManager.exportReportToPdf((JasperPrint) source);
        }
        throw new IllegalArgumentException("Conversão não suportada: " + source + " para " + target.getName());
    }
}
