// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the container handed to onInit; the project only receives it.
package com.lorlanix.android.ioc;

public class IOCContainer {
}
