// Stand-in for the host platform's ImpressaoNotaHelpper: the printed note, one annex VO holding a JasperPrint of the note's row and items.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.DynamicVOImpl;
import br.com.meldaria.jape.vo.VOProperty;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.ReportPage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

public class ImpressaoNotaHelpper {
    private DynamicVO nota;
    private final List<Object> impressoesSolicitadas = new ArrayList<>();
    private final List<Object> mensagens = new ArrayList<>();

    /** Reads the note's TGFCAB row; none: ObjectNotFoundException. */
    public void inicializaNota(BigDecimal nuNota) throws Exception {
        nota = (DynamicVO) EntityFacadeFactory.getDWFFacade().findEntityByPrimaryKey("CabecalhoNota", nuNota).getValueObject();
    }

    /** The note's page (a "column: value" line per filled column, then a line per item), requested and held as JASPERPRINT of one annex. */
    public Collection gerarJasperPrintAnexo() throws Exception {
        List<String> lines = new ArrayList<>();
        lines.addAll(filled(nota, ": "));
        for (Object item : nota.asCollection("ItemNota")) {
            lines.add("Item " + String.join(", ", filled((DynamicVO) item, " ")));
        }
        JasperPrint print = ReportPage.build("Nota " + nota.asBigDecimal("NUNOTA"), lines);
        impressoesSolicitadas.add(print);
        DynamicVO anexo = new DynamicVOImpl("AnexoMensagem");
        anexo.setProperty("JASPERPRINT", print);
        return List.of(anexo);
    }

    private static List<String> filled(DynamicVO vo, String separator) {
        List<String> list = new ArrayList<>();
        for (Iterator it = vo.iterator(); it.hasNext(); ) {
            VOProperty p = (VOProperty) it.next();
            if (p.getValue() != null) {
                list.add(p.getName() + separator + p.getValue());
            }
        }
        return list;
    }

    public Collection getImpressoesSolicitadas() {
        return impressoesSolicitadas;
    }

    public Collection getMensagens() {
        return mensagens;
    }
}
