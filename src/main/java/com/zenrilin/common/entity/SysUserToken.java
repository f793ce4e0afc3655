/*
 * Pairs a user id with a token string and its expiry time.
 */
package com.zenrilin.common.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SysUserToken {

    private Long userId;

    private String token;

    // epoch ms, -1 never expires
    private long expireDate;
}
