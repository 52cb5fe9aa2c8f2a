package com.garmeza.sdk.callbacks;

/**
 * Result of getSessionTokens. On success the argument is the JSON text
 * {"apiSessionToken" : "...", "userSessionToken" : "..."}.
 */
public interface IGetSessionTokens {
    public void onGarmezaGetSessionTokensSucess(String sessionTokens);
    public void onGarmezaGetSessionTokensFailed();
}
