// Stand-in for the host platform's IFProcessor: the formula's IF rewriting is the host's; here the text is returned as given.
package br.com.meldaria.modelcore.comercial.processors;

public class IFProcessor {
    private boolean useEqualsResolver;

    public void setUseEqualsResolver(boolean b) {
        this.useEqualsResolver = b;
    }

    public String run(String formula) throws Exception {
        return formula;
    }
}
