/*
 * Shiro filter that authenticates every guarded request from its token header. isAccessAllowed
 * always refuses, so Shiro calls onAccessDenied. That method answers 401 when the header is
 * absent, and otherwise runs executeLogin, which gets an Oauth2Token from createToken and passes
 * it to the security manager. A failed login answers 401 with the exception's message, and
 * returning false stops the chain either way.
 */
package com.zenrilin.oauth2.auth;

import com.zenrilin.common.constant.Constant;
import com.zenrilin.oauth2.entity.Oauth2Token;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import lombok.SneakyThrows;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.apache.shiro.web.util.WebUtils;

public class Oauth2Filter extends AuthenticatingFilter {

    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
        return new Oauth2Token(WebUtils.toHttp(request).getHeader("token"));
    }

    // every request logs in with its token
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        if (WebUtils.toHttp(request).getHeader("token") == null) {
            return unauthorized(response, Constant.ErrorConstant.UNAUTHORIZED.getMsg());
        }
        return executeLogin(request, response);
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        return unauthorized(response, e.getMessage());
    }

    @SneakyThrows
    private boolean unauthorized(ServletResponse response, String msg) {
        WebUtils.toHttp(response).setStatus(Constant.ErrorConstant.UNAUTHORIZED.getCode());
        // The status is set before the writer prints, because writing the body may commit the
        // response.
        response.getWriter().print(msg);
        return false;
    }
}
