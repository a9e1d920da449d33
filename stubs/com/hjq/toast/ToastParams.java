/*
 * Has no fields, unlike the library's ToastParams, which carries a toast's text and duration.
 */
package com.hjq.toast;

/** Stand-in for the com.hjq.toast toast library: per-toast settings (the app creates one and sets nothing). */
public class ToastParams {
    public ToastParams() {
    }
}
