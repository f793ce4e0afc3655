/*
 * Holds the 401 status and body text that Oauth2Filter sends when a request's token is refused.
 */
package com.zenrilin.common.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class Constant {

    @Getter
    @AllArgsConstructor
    public enum ErrorConstant {
        UNAUTHORIZED(401, "invalid or expired token, please log in again");

        private final int code;
        private final String msg;
    }
}
