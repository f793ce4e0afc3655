/*
 * Unchecked exception that JwtUtils throws when a token fails JWT verification.
 */
package com.zenrilin.common.exception;

public class JwtException extends RuntimeException {
}
