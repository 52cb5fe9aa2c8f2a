// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the listener type an
// action bar is given. Nothing of it is called, so it has no members; ActionBarView only keeps it.
package com.lorlanix.ui.actionbar;

public interface ActionBarListener {
}
