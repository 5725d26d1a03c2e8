// Stand-in for the host platform's FuncoesImplementadas: the formula functions are the host's; this class holds none.
package br.com.meldaria.modelcore.construtor.expressoes;

public class FuncoesImplementadas {
}
