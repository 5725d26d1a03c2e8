// Stand-in for the host platform's DuplicacaoNotaHelper: copies each listed note (its items when all are asked) to a new NUNOTA with the params' TOP and series.
package br.com.meldaria.mgecomercial.model.facades.helpper;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DuplicacaoNotaHelper {
    private final DuplicacaoParams params;
    private final HashMap<BigDecimal, HashMap<BigDecimal, BigDecimal>> itensPorNota;

    private DuplicacaoNotaHelper(DuplicacaoParams params, HashMap<BigDecimal, HashMap<BigDecimal, BigDecimal>> itensPorNota) {
        this.params = params;
        this.itensPorNota = itensPorNota;
    }

    public static DuplicacaoNotaHelper buildHelper(DuplicacaoParams params, HashMap<BigDecimal, HashMap<BigDecimal, BigDecimal>> itensPorNota) {
        return new DuplicacaoNotaHelper(params, itensPorNota);
    }

    public List<ResultadoDuplicacao> duplicarNotas() throws Exception {
        EntityDAO cab = EntityDAO.forEntity("CabecalhoNota");
        EntityDAO ite = EntityDAO.forEntity("ItemNota");
        List<ResultadoDuplicacao> resultados = new ArrayList<>();
        for (BigDecimal nuNota : itensPorNota.keySet()) {
            DynamicVO copia = cab.findByKey(new Object[]{nuNota});
            if (copia == null) {
                throw new IllegalArgumentException("Nota não encontrada: " + nuNota);
            }
            copia.setProperty("NUNOTA", null);
            copia.setProperty("CODTIPOPER", params.getCodigoTopDestino());
            copia.setProperty("SERIENOTA", params.getSerie());
            BigDecimal destino = (BigDecimal) cab.insert(copia)[0];
            if (params.getDuplicarTodosItens()) {
                for (DynamicVO item : ite.find("NUNOTA = ?", new Object[]{nuNota}, "SEQUENCIA", 0)) {
                    item.setProperty("NUNOTA", destino);
                    ite.insert(item);
                }
            }
            resultados.add(new ResultadoDuplicacao(destino));
        }
        return resultados;
    }

    public static class DuplicacaoParams {
        private Timestamp dataSaida;
        private String serie;
        private boolean atualizaPreco;
        private BigDecimal codigoTopDestino;
        private boolean duplicarTodosItens;
        private boolean substituicao;

        public Timestamp getDataSaida() {
            return dataSaida;
        }

        public void setDataSaida(Timestamp t) {
            this.dataSaida = t;
        }

        public String getSerie() {
            return serie;
        }

        public void setSerie(String s) {
            this.serie = s;
        }

        public boolean getAtualizaPreco() {
            return atualizaPreco;
        }

        public void setAtualizaPreco(boolean b) {
            this.atualizaPreco = b;
        }

        public BigDecimal getCodigoTopDestino() {
            return codigoTopDestino;
        }

        public void setCodigoTopDestino(BigDecimal b) {
            this.codigoTopDestino = b;
        }

        public boolean getDuplicarTodosItens() {
            return duplicarTodosItens;
        }

        public void setDuplicarTodosItens(boolean b) {
            this.duplicarTodosItens = b;
        }

        public boolean getSubstituicao() {
            return substituicao;
        }

        public void setSubstituicao(boolean b) {
            this.substituicao = b;
        }
    }

    public static class ResultadoDuplicacao {
        private final BigDecimal numeroNotaDestino;

        ResultadoDuplicacao(BigDecimal numeroNotaDestino) {
            this.numeroNotaDestino = numeroNotaDestino;
        }

        public BigDecimal getNumeroNotaDestino() {
            return numeroNotaDestino;
        }
    }
}
