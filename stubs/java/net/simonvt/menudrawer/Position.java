// Stand-in for MenuDrawer (net.simonvt.menudrawer, the app's fork): the side the menu sits on.
package net.simonvt.menudrawer;

public enum Position {
    END
}
