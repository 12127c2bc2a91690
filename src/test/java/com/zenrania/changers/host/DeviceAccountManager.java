package com.zenrania.changers.host;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Robolectric's AccountManager as a device's answers it where Robolectric's own shadow has no answer:
 * notifyAccountAuthenticated (the login screen calls it after adding the account) is true for an
 * account that exists. Set for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class DeviceAccountManager extends ShadowAccountManager {
    @Implementation
    protected boolean notifyAccountAuthenticated(Account account) {
        return Arrays.asList(getAccounts()).contains(account);
    }
}
