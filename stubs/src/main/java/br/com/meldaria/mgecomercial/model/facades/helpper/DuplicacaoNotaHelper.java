// Stand-in for the host platform's DuplicacaoNotaHelper: copies notes to new ones.
package br.com.meldaria.mgecomercial.model.facades.helpper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

public class DuplicacaoNotaHelper {
    public static DuplicacaoNotaHelper buildHelper(DuplicacaoParams params, HashMap<BigDecimal, HashMap<BigDecimal, BigDecimal>> itensPorNota) {
        throw new UnsupportedOperationException("DuplicacaoNotaHelper.buildHelper");
    }

    public List<ResultadoDuplicacao> duplicarNotas() throws Exception {
        throw new UnsupportedOperationException("DuplicacaoNotaHelper.duplicarNotas");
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
        public BigDecimal getNumeroNotaDestino() {
            throw new UnsupportedOperationException("ResultadoDuplicacao.getNumeroNotaDestino");
        }
    }
}
