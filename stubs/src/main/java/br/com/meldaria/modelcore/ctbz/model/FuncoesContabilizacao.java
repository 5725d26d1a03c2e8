// Stand-in for the host platform's FuncoesContabilizacao: the formula functions are the host's; this class holds none.
package br.com.meldaria.modelcore.ctbz.model;

public class FuncoesContabilizacao {
}
