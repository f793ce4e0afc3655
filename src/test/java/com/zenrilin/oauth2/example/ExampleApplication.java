/*
 * Example application that AuthTest runs. At startup it seeds two users and three tokens with
 * different expiry times, and it copies the users into a Redis hash when the cache flag is on. It
 * supplies roles, permissions and excluded paths through the auth interfaces it implements. /open
 * is excluded from the guard, while /maps/{id} reports the current subject's principal and whether
 * it has the admin role and the map:edit permission.
 */
package com.zenrilin.oauth2.example;

import com.zenrilin.common.entity.SysUserToken;
import com.zenrilin.common.util.AuthUtils;
import com.zenrilin.oauth2.anno.AuthConfiguration;
import com.zenrilin.oauth2.service.IcloudMapAuth;
import com.zenrilin.oauth2.service.IcloudMapAuthWebMvcConfigurer;

import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@AuthConfiguration
@RestController
public class ExampleApplication implements IcloudMapAuth, IcloudMapAuthWebMvcConfigurer, CommandLineRunner {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(String... args) {
        AuthUtils.users.put(1L, "alice");
        AuthUtils.users.put(2L, "bob");
        // run executes after the context has started, so ShiroConfig's constructor has already set
        // AuthUtils.properties.
        if (AuthUtils.properties.getCache()) {
            // The hash is named users and keyed by the same Long ids as the map.
            AuthUtils.redisTemplate.boundHashOps("users").putAll(AuthUtils.users);
        }
        AuthUtils.tokens.add(new SysUserToken(1L, "forever", -1));
        // 3600_000 ms is one hour, so valid stays usable for the test run, while expired is one
        // second old.
        AuthUtils.tokens.add(new SysUserToken(2L, "valid", System.currentTimeMillis() + 3600_000));
        AuthUtils.tokens.add(new SysUserToken(1L, "expired", System.currentTimeMillis() - 1000));
    }

    @Override
    public Set<String> getUserPermissions(Object user) {
        // Only alice gets map:edit; any other principal, bob included, gets an empty set.
        return "alice".equals(user) ? Set.of("map:edit") : Set.of();
    }

    @Override
    public Set<String> getUserRoles(Object user) {
        return "alice".equals(user) ? Set.of("admin") : Set.of();
    }

    @Override
    public Set<String> addExcludeBranchs() {
        return Set.of("/open");
    }

    @GetMapping("/open")
    public String open() {
        return "open";
    }

    @GetMapping("/maps/{id}")
    public String map() {
        Subject subject = SecurityUtils.getSubject();
        return subject.getPrincipal() + " " + subject.hasRole("admin") + " " + subject.isPermitted("map:edit");
    }
}
