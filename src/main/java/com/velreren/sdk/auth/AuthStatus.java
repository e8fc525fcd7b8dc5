/*
 * Stages of a sign-in module's init and login, held in AuthBase.mAuthStatus.
 */
package com.velreren.sdk.auth;

public enum AuthStatus {
    NotInit, InitSuccess, InitFail, Logining, LoginSuccess, LoginFail
}
