/*
 * Verifies an HMAC256-signed JWT against a given secret and returns its subject, turning any
 * verification failure into JwtException.
 */
package com.zenrilin.common.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.zenrilin.common.exception.JwtException;

public class JwtUtils {

    // checks signature and expiry
    public static String verifyToken(String token, String encry) {
        try {
            // A token that verifies but carries no sub claim returns null.
            return JWT.require(Algorithm.HMAC256(encry)).build().verify(token).getSubject();
        } catch (JWTVerificationException e) {
            throw new JwtException();
        }
    }
}
