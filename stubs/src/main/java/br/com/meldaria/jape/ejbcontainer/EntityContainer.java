// Stand-in for the host platform's EntityContainer: the stand-in keeps every entity in one container.
package br.com.meldaria.jape.ejbcontainer;

public class EntityContainer {
}
