package com.lxj.xpopup.animator;

/** Stand-in for the com.lxj.xpopup popup library: the type of a popup's show/hide animation (the dialog uses its own). */
public abstract class PopupAnimator {
}
