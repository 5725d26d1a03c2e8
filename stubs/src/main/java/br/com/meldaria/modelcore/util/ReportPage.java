// Stand-in for the host platform's report engine pages: a one-page JasperPrint of a title and text lines, built with the JasperReports API.
package br.com.meldaria.modelcore.util;

import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;

public final class ReportPage {
    private ReportPage() {
    }

    /** An A4 page named and headed by the title, then one text line each 16 points down
     * (a text height set, as filling would, so the exporter draws it). */
    public static JasperPrint build(String title, List<String> lines) {
        JasperPrint print = new JasperPrint();
        print.setName(title);
        print.setPageWidth(595);
        print.setPageHeight(842);
        JRBasePrintPage page = new JRBasePrintPage();
        page.addElement(text(print, title, 40));
        for (int i = 0; i < lines.size(); i++) {
            page.addElement(text(print, lines.get(i), 70 + 16 * i));
        }
        print.addPage(page);
        return print;
    }

    private static JRBasePrintText text(JasperPrint print, String s, int y) {
        JRBasePrintText text = new JRBasePrintText(print.getDefaultStyleProvider());
        text.setX(40);
        text.setY(y);
        text.setWidth(515);
        text.setHeight(16);
        text.setText(s);
        text.setTextHeight(12);
        return text;
    }
}
