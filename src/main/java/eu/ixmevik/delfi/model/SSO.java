package eu.ixmevik.delfi.model;

/**
 * The logged-in user as the SSO page reports it through ssoIdChange; idp "false" means logged out.
 */
public class SSO {
    public String idp;
    public String displayName;
}
