/*
 * Holds enum constants for authentication: the token style name jwt and the timeout value -1.
 */
package com.zenrilin.common.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class AuthConstant {

    @Getter
    @AllArgsConstructor
    public enum TokenStyle {
        JWT("jwt");

        private final String style;
    }

    @Getter
    @AllArgsConstructor
    public enum TokenTimeOut {
        MINUSONE(-1);

        private final Integer time;
    }
}
