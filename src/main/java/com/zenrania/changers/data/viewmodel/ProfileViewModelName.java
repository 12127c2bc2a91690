/*
 * Returns the fully qualified ProfileViewModel class name as a fixed string.
 */
package com.zenrania.changers.data.viewmodel;

public final class ProfileViewModelName {
    public static String getClassName() {
        return "com.zenrania.changers.data.viewmodel.ProfileViewModel";
    }
}
