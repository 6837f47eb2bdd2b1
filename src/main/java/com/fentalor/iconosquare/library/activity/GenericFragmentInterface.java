/*
 * One-method contract letting a fragment answer a back press with a boolean.
 */
package com.fentalor.iconosquare.library.activity;

public interface GenericFragmentInterface {
    public boolean onBackPressed();
}
