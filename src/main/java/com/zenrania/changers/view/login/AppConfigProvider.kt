/*
 * Supplies App.deviceId as the token whenever a TokenProvider is asked for one.
 */
package com.zenrania.changers.view.login

import com.zenrania.changers.app.App
import com.zenrania.commonclient.flow.listener.TokenProvider

internal class AppConfigProvider : TokenProvider {
  override fun getToken(): String {
    return App.deviceId
  }
}
