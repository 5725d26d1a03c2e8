// Stand-in for the host platform's ImpostosHelpper: taxes and totals of a note.
package br.com.meldaria.modelcore.comercial.impostos;

import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public class ImpostosHelpper {
    public void totalizarNota(BigDecimal nuNota) throws Exception {
        throw new UnsupportedOperationException("ImpostosHelpper.totalizarNota");
    }

    public void salvarNota() throws Exception {
        throw new UnsupportedOperationException("ImpostosHelpper.salvarNota");
    }

    public void calcularImpostos(BigDecimal nuNota) throws Exception {
        throw new UnsupportedOperationException("ImpostosHelpper.calcularImpostos");
    }

    public void setForcarRecalculo(boolean b) {
        throw new UnsupportedOperationException("ImpostosHelpper.setForcarRecalculo");
    }

    public void carregarNota(DynamicVO cabVO) throws Exception {
        throw new UnsupportedOperationException("ImpostosHelpper.carregarNota");
    }

    public void calculaICMS(boolean b) throws Exception {
        throw new UnsupportedOperationException("ImpostosHelpper.calculaICMS");
    }
}
