/*
 * Reloads Shiro's filter rules whenever the application context publishes an event. It first
 * collects optional excludes from an application-supplied IcloudMapAuthWebMvcConfigurer. It then
 * lets ShiroConfig read request mappings from the context and rebuilds the rules on the
 * ShiroFilterFactoryBean.
 */
package com.zenrilin.oauth2.listener;

import com.zenrilin.oauth2.config.ShiroConfig;
import com.zenrilin.oauth2.service.IcloudMapAuthWebMvcConfigurer;

import java.util.Set;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.stereotype.Component;

/**
 * 此类的主要作用是在项目启动时，就加载shiro的规则策略
 **/
@Component
public class RequestMappingHandlerMappingListener implements ApplicationListener<ApplicationContextEvent> {

    @Autowired
    private ShiroConfig config;

    private IcloudMapAuthWebMvcConfigurer configurer;

    @Autowired
    private ShiroFilterFactoryBean shiroFilterFactoryBean;



    @Override
    public void onApplicationEvent(ApplicationContextEvent event) {
        // Stays null when no configurer bean exists, and that null is passed on to
        // reloadShiroConfig.
        Set<String> excludes = null;
        if(getIcloudMapAuthWebMvcConfigurer(event.getApplicationContext())!=null){
            excludes = configurer.addExcludeBranchs();
        }
        config.getRequestMappingHandlerMapping(event.getApplicationContext());

        config.reloadShiroConfig(excludes,shiroFilterFactoryBean);
    }


    private IcloudMapAuthWebMvcConfigurer getIcloudMapAuthWebMvcConfigurer(ApplicationContext applicationContext){
        try {
            // A bean that is found is cached in the field; a failed lookup is swallowed and tried
            // again on the next event.
            if(configurer==null){
                configurer = applicationContext.getBean(IcloudMapAuthWebMvcConfigurer.class);
            }
            return configurer;
        }catch (Exception e){
        }
        return null;
    }
}
