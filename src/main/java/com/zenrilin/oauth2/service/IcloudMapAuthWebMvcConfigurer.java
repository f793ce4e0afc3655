/*
 * Optional bean whose returned set becomes the excludes when Shiro rules reload.
 */
package com.zenrilin.oauth2.service;

import java.util.Set;

public interface IcloudMapAuthWebMvcConfigurer {
    public Set<String> addExcludeBranchs();
}
