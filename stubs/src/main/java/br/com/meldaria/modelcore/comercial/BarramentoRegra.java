// Stand-in for the host platform's BarramentoRegra: the rule bus of a note operation, keeping the messages the operation adds.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.modelcore.auth.AuthenticationInfo;

import java.util.ArrayList;
import java.util.List;

public class BarramentoRegra {
    private final List<String> mensagens = new ArrayList<>();

    public static BarramentoRegra build(Class base, String rulesFile, AuthenticationInfo auth) throws Exception {
        return new BarramentoRegra();
    }

    /** The operation adds a message for the user. */
    public void addMensagem(String mensagem) {
        mensagens.add(mensagem);
    }

    /** The host shows the messages to the user. */
    public List<String> getMensagens() {
        return mensagens;
    }
}
