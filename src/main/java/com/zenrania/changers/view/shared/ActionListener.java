/*
 * Callback contract that passes a LocationPermissionInfoFragment to its single onAction method.
 */
package com.zenrania.changers.view.shared;

public interface ActionListener {
    void onAction(LocationPermissionInfoFragment action);
}
