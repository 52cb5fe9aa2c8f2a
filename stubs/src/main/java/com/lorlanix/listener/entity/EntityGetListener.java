// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the result of EntityUtils.getEntity (a class: the project extends it).
package com.lorlanix.listener.entity;

import com.lorlanix.entity.Entity;
import com.lorlanix.error.SocializeException;

public abstract class EntityGetListener {
	public abstract void onGet(Entity entity);

	public abstract void onError(SocializeException error);
}
