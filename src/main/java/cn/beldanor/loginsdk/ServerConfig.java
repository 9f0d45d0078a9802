/*
 * Holds the portal base address and the relative paths for visitor login, login, register and
 * logout, all visible within the package.
 */
package cn.beldanor.loginsdk;

public class ServerConfig {
/**
 * Unlike the paths, host is not final, so it can be reassigned at run time.
 */
protected static  String host = "http://sdk-server.example:8081/portal";
protected static final String visitorLoginUrl = "/lu_loginUser";
protected static final String loginUrl = "/pages/MobileLogin.jsp";
protected static final String registerUrl = "/pages/tv/MobileRegister.jsp";
protected static final String logoutUrl = "/lu_exitUser";
}
