// Stand-in for the host platform's CompiledFormula: a formula ready to evaluate.
package br.com.meldaria.modelcore.comercial;

public interface CompiledFormula {
    Object evaluate();
}
