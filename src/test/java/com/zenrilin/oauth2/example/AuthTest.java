/*
 * Boots the example application on a random port and checks the token guard end to end over HTTP.
 * get sends GET /maps/7 with optional token headers and folds the status and body into one string.
 * That string is compared against the 401 message or against the endpoint's principal, role and
 * permission output. The outer class runs with default settings against the stored tokens, and the
 * nested classes start separate contexts with JWT settings or with the cache flag on.
 */
package com.zenrilin.oauth2.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.boot.test.context.SpringBootTest.WebEnvironment.RANDOM_PORT;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.zenrilin.common.constant.Constant;
import com.zenrilin.common.entity.SysUserToken;
import com.zenrilin.common.util.AuthUtils;

import java.net.URI;
import java.time.Instant;
import java.util.Set;

import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextStartedEvent;
import org.springframework.http.RequestEntity;

@SpringBootTest(webEnvironment = RANDOM_PORT)
class AuthTest {

    /**
     * Matches the format of get: the status, a space, then the message Oauth2Filter writes.
     */
    static final String UNAUTHORIZED = "401 " + Constant.ErrorConstant.UNAUTHORIZED.getMsg();

    @Autowired
    TestRestTemplate rest;

    static String get(TestRestTemplate rest, String... token) {
        var response = rest.exchange(RequestEntity.get(URI.create("/maps/7")).header("token", token).build(), String.class);
        return response.getStatusCodeValue() + " " + response.getBody();
    }

    @Test
    void enableBuildsChainsFromMappingsOnEveryEvent(@Autowired AbstractShiroFilter shiroFilter, @Autowired ApplicationContext context) {
        context.publishEvent(new ContextStartedEvent(context));
        var manager = ((PathMatchingFilterChainResolver) shiroFilter.getFilterChainResolver()).getFilterChainManager();
        assertEquals(Set.of("/open", "/maps/*", "/error"), manager.getChainNames());
        assertEquals(2, manager.getChain("/maps/*").size()); // replaced, not piled up
    }

    @Test
    void openPathNeedsNoToken() {
        assertEquals("open", rest.getForObject("/open", String.class));
    }

    @Test
    void guardRefusesMissingOrUnknownToken() {
        assertEquals(UNAUTHORIZED, get(rest));
        assertEquals(UNAUTHORIZED, get(rest, "unknown"));
    }

    @Test
    void storedTokensLetInUnexpiredOnly() {
        // forever has expiry -1 and belongs to user 1, alice, who holds admin and map:edit; valid
        // belongs to bob, expires one hour ahead, and grants neither.
        assertEquals("200 alice true true", get(rest, "forever"));
        assertEquals("200 bob false false", get(rest, "valid"));
        // expired was set one second in the past at startup, so it is refused.
        assertEquals(UNAUTHORIZED, get(rest, "expired"));
        // ghost is a never-expiring token, but user 9 is not in users, so the request is still
        // refused.
        AuthUtils.tokens.add(new SysUserToken(9L, "ghost", -1));
        assertEquals(UNAUTHORIZED, get(rest, "ghost"));
    }

    @Nested
    @SpringBootTest(webEnvironment = RANDOM_PORT, properties = {"auth.token_style=jwt", "auth.encry=secret"})
    class Jwt {

        @Autowired
        TestRestTemplate rest;

        @Test
        void jwtSignedWithEncryLetsInItsSubject() {
            // The subject passes through only with the right secret; a token signed with another
            // secret, or one that expired at the epoch, is refused.
            assertEquals("200 alice true true", get(rest, JWT.create().withSubject("alice").sign(Algorithm.HMAC256("secret"))));
            assertEquals(UNAUTHORIZED, get(rest, JWT.create().withSubject("alice").sign(Algorithm.HMAC256("other"))));
            assertEquals(UNAUTHORIZED, get(rest, JWT.create().withExpiresAt(Instant.EPOCH).sign(Algorithm.HMAC256("secret"))));
        }
    }

    @Nested
    @SpringBootTest(webEnvironment = RANDOM_PORT, properties = "auth.cache=true")
    class Cache {

        @Autowired
        TestRestTemplate rest;

        @Test
        void cachedUserComesFromRedisHash() {
            AuthUtils.users.clear(); // only Redis answers now
            // ghost has a stored token, but user 9 was never copied into the Redis hash, so it is
            // refused.
            AuthUtils.tokens.add(new SysUserToken(9L, "ghost", -1));
            assertEquals("200 alice true true", get(rest, "forever"));
            assertEquals(UNAUTHORIZED, get(rest, "ghost"));
        }
    }
}
