// Stand-in for the host platform's ReportException: a report that cannot be made.
package br.com.meldaria.modelcore.util;

public class ReportException extends Exception {
    public ReportException(String msg) {
        super(msg);
    }
}
