// Stand-in for NiftyDialogEffects (com.gitonway.lee.niftymodaldialogeffects.lib, the app's fork): the
// entry effect of a NiftyDialogBuilder.
package com.gitonway.lee.niftymodaldialogeffects.lib;

public enum Effectstype {
    /** The dialog fades in. */
    Fadein
}
