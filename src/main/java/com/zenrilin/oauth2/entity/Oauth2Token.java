/*
 * Shiro authentication token that carries the raw request token as both principal and credentials,
 * so either accessor yields the same string.
 */
package com.zenrilin.oauth2.entity;

import lombok.AllArgsConstructor;
import org.apache.shiro.authc.AuthenticationToken;

@AllArgsConstructor
public class Oauth2Token implements AuthenticationToken {

    private String token;

    @Override
    public String getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
