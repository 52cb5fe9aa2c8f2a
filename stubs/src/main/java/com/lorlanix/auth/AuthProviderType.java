// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the sign-in providers the project names.
package com.lorlanix.auth;

public enum AuthProviderType {
	SOCIALIZE
}
