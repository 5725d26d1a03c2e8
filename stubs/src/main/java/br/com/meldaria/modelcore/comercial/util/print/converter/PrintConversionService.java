// Stand-in for the host platform's PrintConversionService: converts printable documents.
package br.com.meldaria.modelcore.comercial.util.print.converter;

public class PrintConversionService {
    public static PrintConversionService getInstance() {
        throw new UnsupportedOperationException("PrintConversionService.getInstance");
    }

    public Object convert(Object source, Class target) throws Exception {
        throw new UnsupportedOperationException("PrintConversionService.convert");
    }
}
