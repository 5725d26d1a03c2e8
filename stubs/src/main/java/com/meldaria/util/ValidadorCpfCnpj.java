// Stand-in for the host platform's CPF/CNPJ validator: check digits through Caelum Stella.
package com.meldaria.util;

import br.com.caelum.stella.validation.CNPJValidator;
import br.com.caelum.stella.validation.CPFValidator;

public class ValidadorCpfCnpj {
    private final String digits;

    public ValidadorCpfCnpj(String doc) {
        this.digits = doc == null ? "" : doc.replaceAll("\\D", "");
    }

    public boolean isValid() {
        if (digits.length() == 14) {
            return new CNPJValidator().invalidMessagesFor(digits).isEmpty();
        }
        return digits.length() == 11 && new CPFValidator().invalidMessagesFor(digits).isEmpty();
    }
}
