/*
 * Defers importing the Shiro config, filter, realm and listener, named by class name, until the
 * other configuration classes have been processed.
 */
package com.zenrilin.oauth2.selector;

import org.springframework.context.annotation.DeferredImportSelector;
import org.springframework.core.type.AnnotationMetadata;

public class IcloudmapAuthSelector implements DeferredImportSelector {

    public String[] selectImports(AnnotationMetadata importingClassMetadata) {
        return new String[]{"com.zenrilin.oauth2.config.ShiroConfig","com.zenrilin.oauth2.auth.Oauth2Filter","com.zenrilin.oauth2.auth.Oauth2Realm","com.zenrilin.oauth2.listener.RequestMappingHandlerMappingListener"};
    }
}
