// Stand-in for the host platform's ReportParameter: a parameter a report asks for.
package br.com.meldaria.modelcore.util;

public class ReportParameter {
}
