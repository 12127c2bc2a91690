/*
 * Drives a prompt that, once started, emits one-off effects through the inherited eventChannel: an
 * optional website launch and then a dismissal. onStart runs openInfoLink in viewModelScope, which
 * ties the sends to the view model's lifetime. info must already be assigned at that point.
 */
package com.zenrania.changers.view.allianzworldrun

import androidx.databinding.ObservableField
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo
import com.zenrania.changers.view.shared.EventViewModel
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject
import kotlinx.coroutines.launch

class AllianzWorldRunPromptViewModel @Inject constructor(
    translation: Translator,
    private val savedStateHandle: SavedStateHandle
) : EventViewModel<AllianzWorldRunPromptViewModel.Effect>(translation) {

    sealed class Effect {
        data class LaunchWebsite(val url: String) : Effect()
        object Dismiss : Effect()
    }

    /**
     * Read by openInfoLink. Reading it before assignment throws
     * UninitializedPropertyAccessException inside the launched coroutine.
     */
    lateinit var info: AllianzWorldRunInfo
    private val title = ObservableField<String>()
    private val subtitle = ObservableField<String>()
    private val heading = ObservableField<String>()
    private val buttonLabel = ObservableField<String>()

    fun getHeading() = heading
    fun getSubtitle() = subtitle
    fun getButtonLabel() = buttonLabel

    // Opens the info website if one is set, then dismisses the prompt.
    suspend fun openInfoLink() {
        val url = info.websiteUrl
        url?.let {
            eventChannel.send(Effect.LaunchWebsite(it))
        }
        // Sent after the optional launch effect whether or not a url exists, so a null websiteUrl
        // yields only Dismiss.
        eventChannel.send(Effect.Dismiss)
    }

    fun onStart() {
        viewModelScope.launch {
            openInfoLink()
        }
    }

    companion object
}
