// Stand-in for the host platform's ReportParameter: a parameter a report asks for, by name (a TSIRFP row).
package br.com.meldaria.modelcore.util;

public class ReportParameter {
    private final String name;

    ReportParameter(String name) {
        this.name = name;
    }
}
