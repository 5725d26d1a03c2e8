// Stand-in for the host platform's BigDecimalUtil: BigDecimal factory over the JDK.
package com.meldaria.util;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static BigDecimal valueOf(long v) {
        return BigDecimal.valueOf(v);
    }
}
