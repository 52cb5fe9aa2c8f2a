// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the session of a signed-in user. Nobody signs in here, so none is ever made.
package com.lorlanix.api;

public interface SocializeSession {
}
