/*
 * Oauth2Realm is a Shiro realm that accepts only Oauth2Token logins and turns the bearer access
 * token into a user object in one of two ways, chosen by the configured token style. A JWT is
 * verified and decoded directly. Any other style is looked up as a stored SysUserToken, whose user
 * then comes from Redis or an in-memory map. Permissions and roles for that user are delegated to
 * the application's IcloudMapAuth bean. Each failure is raised as IncorrectCredentialsException
 * with the unauthorized message.
 */
package com.zenrilin.oauth2.auth;

import com.zenrilin.common.constant.AuthConstant;
import com.zenrilin.common.constant.Constant;
import com.zenrilin.common.entity.SysUserToken;
import com.zenrilin.common.exception.JwtException;
import com.zenrilin.common.properties.AuthProperties;
import com.zenrilin.common.util.AuthUtils;
import com.zenrilin.common.util.JwtUtils;
import com.zenrilin.oauth2.entity.Oauth2Token;
import com.zenrilin.oauth2.service.IcloudMapAuth;

import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Description：认证
 */
@Component
public class Oauth2Realm extends AuthorizingRealm {

    @Autowired
    private IcloudMapAuth icloudMapAuth;

    /**
     * Limits this realm to Oauth2Token, so Shiro skips it for any other token type.
     */
    @Override
    public boolean supports(AuthenticationToken token) {
        return token instanceof Oauth2Token;
    }

    /**
     * 授权(验证权限时调用)
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {

        // The primary principal is whatever doGetAuthenticationInfo stored as the user, so
        // IcloudMapAuth receives that same object.
        Object user = principals.getPrimaryPrincipal();

        //用户权限列表
        Set<String> permsSet = icloudMapAuth.getUserPermissions(user);

        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.setStringPermissions(permsSet);

        //用户角色
        Set<String> roles = icloudMapAuth.getUserRoles(user);

        info.setRoles(roles);

        return info;
    }

    /**
     * 认证(登录时调用)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        // The access token string serves as the principal and, below, as the credentials held in
        // the returned info.
        String accessToken = (String) token.getPrincipal();
        AuthProperties properties = AuthUtils.properties;
        Object user;
        if(AuthConstant.TokenStyle.JWT.getStyle().equals(properties.getToken_style())){
            try {
                user = JwtUtils.verifyToken(accessToken,properties.getEncry());
            }catch (JwtException jwtException){
                // Converting the JWT error keeps the failure inside Shiro's
                // AuthenticationException hierarchy.
                throw new IncorrectCredentialsException(Constant.ErrorConstant.UNAUTHORIZED.getMsg());

            }
        }else{
            SysUserToken userToken = AuthUtils.selectToken(accessToken);
            //判断token是否过期
            if (userToken == null || userToken.getExpireDate() < System.currentTimeMillis()) {
                // An expired record passes only when its expire date equals the MINUSONE timeout
                // value; a missing record is always rejected.
                if(userToken==null || userToken.getExpireDate() != AuthConstant.TokenTimeOut.MINUSONE.getTime()){
                    throw new IncorrectCredentialsException(Constant.ErrorConstant.UNAUTHORIZED.getMsg());
                }
            }
            if (properties.getCache()) {
                //从缓存中取出
                user = getCacheUser(userToken);
            } else {
                // userToken cannot be null here, because the check above throws for null.
                user = AuthUtils.users.get(userToken.getUserId());
                if (user == null) {
                    throw new IncorrectCredentialsException(Constant.ErrorConstant.UNAUTHORIZED.getMsg());
                }
            }
        }
        return new SimpleAuthenticationInfo(user, accessToken, getName());
    }


    private Object getCacheUser(SysUserToken userToken) {
        // Users are read from the Redis hash named "users", keyed by user id.
        Object user = AuthUtils.redisTemplate.boundHashOps("users").get(userToken.getUserId());
        if (user == null) {
            throw new IncorrectCredentialsException(Constant.ErrorConstant.UNAUTHORIZED.getMsg());
        }
        return user;
    }

}
