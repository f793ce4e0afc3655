/*
 * Wires Shiro into Spring with a web security manager backed by Oauth2Realm and a Shiro filter
 * factory that registers Oauth2Filter under the name oauth2. The constructor puts the bound
 * properties and RedisTemplate into AuthUtils' static fields, so static code such as
 * ExampleApplication can reach them. getRequestMappingHandlerMapping collects every Spring MVC
 * path into urls. reloadShiroConfig then rebuilds Shiro's filter chains from that set: excluded
 * paths go to anon and the rest go to oauth2. Collection must run before the reload, or no oauth2
 * chains are made.
 */
package com.zenrilin.oauth2.config;

import com.zenrilin.common.properties.AuthProperties;
import com.zenrilin.common.util.AuthUtils;
import com.zenrilin.oauth2.auth.Oauth2Filter;
import com.zenrilin.oauth2.auth.Oauth2Realm;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@EnableConfigurationProperties(AuthProperties.class)
public class ShiroConfig {

    /**
     * The LinkedHashSet keeps first-seen order and drops duplicate patterns, so a path mapped by
     * several handlers gets one chain; the set only grows.
     */
    private final Set<String> urls = new LinkedHashSet<>();

    public ShiroConfig(AuthProperties properties, RedisTemplate<Object, Object> redisTemplate) {
        AuthUtils.properties = properties;
        AuthUtils.redisTemplate = redisTemplate;
    }

    @Bean
    public SecurityManager securityManager(Oauth2Realm oauth2Realm) {
        return new DefaultWebSecurityManager(oauth2Realm);
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager, Oauth2Filter oauth2Filter) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);
        shiroFilter.getFilters().put("oauth2", oauth2Filter);
        return shiroFilter;
    }

    // Oauth2Filter runs only in Shiro's chains
    @Bean
    public FilterRegistrationBean<Oauth2Filter> oauth2FilterRegistration(Oauth2Filter oauth2Filter) {
        FilterRegistrationBean<Oauth2Filter> registration = new FilterRegistrationBean<>(oauth2Filter);
        registration.setEnabled(false);
        return registration;
    }

    // a path variable becomes * for Shiro's matcher
    public void getRequestMappingHandlerMapping(ApplicationContext applicationContext) {
        applicationContext.getBean(RequestMappingHandlerMapping.class).getHandlerMethods()
                .keySet().forEach(info -> info.getPatternValues().forEach(url -> urls.add(url.replaceAll("\\{[^/]*}", "*"))));
    }

    @SneakyThrows
    public void reloadShiroConfig(Set<String> excludes, ShiroFilterFactoryBean shiroFilterFactoryBean) {
        // The casts assume Shiro's default path-matching resolver and filter chain manager behind
        // the built filter.
        PathMatchingFilterChainResolver resolver = (PathMatchingFilterChainResolver) shiroFilterFactoryBean.getObject().getFilterChainResolver();
        DefaultFilterChainManager manager = (DefaultFilterChainManager) resolver.getFilterChainManager();
        // Clearing first makes a reload replace the chains, because createChain on an existing
        // name would add filters to that chain.
        manager.getFilterChains().clear();
        if (excludes != null) {
            excludes.forEach(url -> manager.createChain(url, "anon"));
        }
        // Skipping names that already have a chain keeps an exclude such as /open anonymous, even
        // though the MVC mappings also list it.
        urls.stream().filter(url -> !manager.getFilterChains().containsKey(url)).forEach(url -> manager.createChain(url, "oauth2"));
    }
}
