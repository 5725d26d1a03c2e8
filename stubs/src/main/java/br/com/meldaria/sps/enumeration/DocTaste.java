// Stand-in for the host platform's DocTaste: the kind of a printed document.
package br.com.meldaria.sps.enumeration;

public enum DocTaste {
    JASPER
}
