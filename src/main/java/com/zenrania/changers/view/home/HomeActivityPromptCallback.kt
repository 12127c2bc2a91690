/*
 * Callback for marking prompts as read that ignores both outcomes: the success and error handlers
 * return Unit and do nothing with the prompts or the throwable.
 */
package com.zenrania.changers.view.home

import com.zenrania.changers.domain.model.notification.UserPrompts
import com.zenrania.changers.domain.usecase.notification.MarkPromptAsRead

internal class HomeActivityPromptCallback : MarkPromptAsRead.Callback {

    override fun onSuccess(notifications: List<UserPrompts>) = Unit

    override fun onError(notifications: List<UserPrompts>, t: Throwable) = Unit
}
