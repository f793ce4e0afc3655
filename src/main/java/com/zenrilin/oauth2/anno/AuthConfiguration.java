package com.zenrilin.oauth2.anno;

import com.zenrilin.oauth2.selector.IcloudmapAuthSelector;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Annotating a class pulls in ShiroConfig, Oauth2Filter, Oauth2Realm and the listener through
 * IcloudmapAuthSelector.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Configuration
@Import({IcloudmapAuthSelector.class})
public @interface AuthConfiguration {
}
