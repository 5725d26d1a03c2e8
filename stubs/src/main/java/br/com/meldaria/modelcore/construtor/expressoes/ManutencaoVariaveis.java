// Stand-in for the host platform's ManutencaoVariaveis: a named set of formula variables; its functions are the host's.
package br.com.meldaria.modelcore.construtor.expressoes;

public class ManutencaoVariaveis {
    private final String name;

    public ManutencaoVariaveis(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
