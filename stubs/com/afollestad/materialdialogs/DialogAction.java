// Stand-in for material-dialogs 0.9.x DialogAction (the library needs the old support library): which button was tapped.
package com.afollestad.materialdialogs;

/**
 * Has no NEUTRAL value, which the library's enum also has.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
