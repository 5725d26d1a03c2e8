// Stand-in for the host platform's ImpostosHelpper: ICMS per item (VLRICMS = BASEICMS, else VLRTOT, x ALIQICMS / 100); VLRNOTA = sum of item VLRTOT, saved by salvarNota.
package br.com.meldaria.modelcore.comercial.impostos;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.DynamicVOImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds one loaded note. totalizarNota sets its VLRNOTA to the sum of item VLRTOT, but only in
 * memory until salvarNota writes it. calculaICMS updates item VLRICMS, skipping items that already
 * have one unless setForcarRecalculo(true) was called.
 */
public class ImpostosHelpper {
    private final EntityDAO cab = EntityDAO.forEntity("CabecalhoNota");
    private final EntityDAO ite = EntityDAO.forEntity("ItemNota");
    private DynamicVO nota;
    private boolean forcarRecalculo;

    private void carregarNota(BigDecimal nuNota) throws Exception {
        nota = cab.findByKey(new Object[]{nuNota});
        if (nota == null) {
            throw new IllegalArgumentException("Nota não encontrada: " + nuNota);
        }
    }

    public void totalizarNota(BigDecimal nuNota) throws Exception {
        carregarNota(nuNota);
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicVO item : ite.find("NUNOTA = ?", new Object[]{nuNota}, null, 0)) {
            total = total.add(item.asBigDecimalOrZero("VLRTOT"));
        }
        nota.setProperty("VLRNOTA", total);
    }

    public void salvarNota() throws Exception {
        cab.update(new Object[]{nota.asBigDecimal("NUNOTA")}, nota);
    }

    public void calcularImpostos(BigDecimal nuNota) throws Exception {
        carregarNota(nuNota);
        calculaICMS(true);
    }

    /** With it, items already holding VLRICMS are calculated again. */
    public void setForcarRecalculo(boolean b) {
        forcarRecalculo = b;
    }

    public void carregarNota(DynamicVO cabVO) throws Exception {
        nota = cabVO;
    }

    /** Items with an ICMS rate get VLRICMS, rounded to cents. */
    public void calculaICMS(boolean b) throws Exception {
        for (DynamicVO item : ite.find("NUNOTA = ?", new Object[]{nota.asBigDecimal("NUNOTA")}, null, 0)) {
            BigDecimal aliquota = item.asBigDecimal("ALIQICMS");
            BigDecimal base = item.asBigDecimal("BASEICMS") != null ? item.asBigDecimal("BASEICMS") : item.asBigDecimal("VLRTOT");
            if (aliquota == null || base == null || (item.getProperty("VLRICMS") != null && !forcarRecalculo)) {
                continue;
            }
            DynamicVOImpl icms = new DynamicVOImpl("ItemNota");
            icms.setProperty("VLRICMS", base.multiply(aliquota).movePointLeft(2).setScale(2, RoundingMode.HALF_UP));
            ite.update(ite.keyValues(ite.getPrimaryKeyFromValueObject(item)), icms);
        }
    }
}
