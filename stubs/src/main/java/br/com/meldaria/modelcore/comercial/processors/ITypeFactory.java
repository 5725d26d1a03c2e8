// Stand-in for the host platform's ITypeFactory: builds a script object from a map of field values.
package br.com.meldaria.modelcore.comercial.processors;

import java.util.Map;

public interface ITypeFactory {
    Object create(Map data);
}
