// Stand-in for the host platform's DocType: what a printed document is.
package br.com.meldaria.sps.enumeration;

public enum DocType {
    RELATORIO
}
