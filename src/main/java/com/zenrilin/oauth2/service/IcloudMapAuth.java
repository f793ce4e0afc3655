package com.zenrilin.oauth2.service;

import java.util.Set;

/**
 * desc: 请实现类继承此接口
 **/
public interface IcloudMapAuth {

    //查询用户权限列表，具体实现由各自系统提供
    Set<String> getUserPermissions(Object user);

    //查询用户角色，具体实现由各自系统提供
    Set<String> getUserRoles(Object user);

}
