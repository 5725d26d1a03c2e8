// Stand-in for the host platform's EntityVO: marker of a value object.
package br.com.meldaria.jape.vo;

public interface EntityVO {
}
