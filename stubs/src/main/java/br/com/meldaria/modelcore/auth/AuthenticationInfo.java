// Stand-in for the host platform's AuthenticationInfo: who is signed in, made current on the thread by the host.
package br.com.meldaria.modelcore.auth;

import br.com.meldaria.modelcore.dwfdata.vo.tsi.UsuarioVO;

import java.math.BigDecimal;

public class AuthenticationInfo {
    private static final ThreadLocal<AuthenticationInfo> CURRENT = new ThreadLocal<>();

    private final BigDecimal userID;
    private final String name;
    private final UsuarioVO usuVO;

    public AuthenticationInfo(BigDecimal userID, String name, UsuarioVO usuVO) {
        this.userID = userID;
        this.name = name;
        this.usuVO = usuVO;
    }

    public static AuthenticationInfo getCurrent() {
        return CURRENT.get();
    }

    public static AuthenticationInfo getCurrentOrNull() {
        return CURRENT.get();
    }

    public BigDecimal getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public UsuarioVO getUsuVO() {
        return usuVO;
    }

    public void makeCurrent() {
        CURRENT.set(this);
    }
}
