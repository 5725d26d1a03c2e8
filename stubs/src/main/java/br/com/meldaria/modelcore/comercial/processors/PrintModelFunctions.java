// Stand-in for the host platform's PrintModelFunctions: the formula functions are the host's; this class holds none.
package br.com.meldaria.modelcore.comercial.processors;

public class PrintModelFunctions {
}
