/*
 * Names the OAuth grant flows that an authentication setup can declare.
 */
package ClickSend.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
};
