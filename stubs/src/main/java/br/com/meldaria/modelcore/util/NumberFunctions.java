// Stand-in for the host platform's NumberFunctions: the formula functions are the host's; this class holds none.
package br.com.meldaria.modelcore.util;

public class NumberFunctions {
}
