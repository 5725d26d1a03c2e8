// Stand-in for the host platform's RelatorioVO: a report row seen through DynamicVO.wrapInterface.
package br.com.meldaria.modelcore.dwfdata.vo.tsi;

public interface RelatorioVO {
    String getDESCRICAO();

    String getFORMATO();
}
