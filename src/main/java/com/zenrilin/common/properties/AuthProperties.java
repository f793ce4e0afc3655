/*
 * Binds the auth.* settings: the token style, the JWT secret, and a cache flag that stays off
 * unless set.
 */
package com.zenrilin.common.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "auth")
public class AuthProperties {

    private String token_style;

    // the JWT secret
    private String encry;

    private Boolean cache = false;
}
