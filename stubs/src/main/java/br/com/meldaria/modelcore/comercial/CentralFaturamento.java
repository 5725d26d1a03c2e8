// Stand-in for the host platform's CentralFaturamento: here only the class its rule files are read beside.
package br.com.meldaria.modelcore.comercial;

public class CentralFaturamento {
}
