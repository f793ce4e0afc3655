/*
 * Keeps process-wide auth state in static fields: ShiroConfig's constructor sets the settings and
 * RedisTemplate, while callers fill the concurrent user and token stores.
 */
package com.zenrilin.common.util;

import com.zenrilin.common.entity.SysUserToken;
import com.zenrilin.common.properties.AuthProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.data.redis.core.RedisTemplate;

public class AuthUtils {

    public static AuthProperties properties;

    public static RedisTemplate<Object, Object> redisTemplate;

    public static Map<Object, Object> users = new ConcurrentHashMap<>();

    public static List<SysUserToken> tokens = new CopyOnWriteArrayList<>();

    public static SysUserToken selectToken(String token) {
        // Scans the list and returns the first stored entry whose token equals the argument, or
        // null if none matches.
        return tokens.stream().filter(t -> t.getToken().equals(token)).findFirst().orElse(null);
    }
}
