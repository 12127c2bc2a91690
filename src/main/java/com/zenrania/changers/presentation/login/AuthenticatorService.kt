/*
 * Android bound service that returns the binder of an AccountAuthenticator built in onCreate,
 * which runs before onBind and so sets the lateinit field first.
 */
package com.zenrania.changers.presentation.login

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthenticatorService : Service() {

    private lateinit var authenticator: AccountAuthenticator

    override fun onBind(intent: Intent): IBinder {
        return authenticator.iBinder
    }

    override fun onCreate() {
        authenticator = AccountAuthenticator(this)
    }
}
