package com.zenrania.changers.view.allianzworldrun

import androidx.databinding.ObservableField
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo
import com.zenrania.changers.view.shared.EventViewModel
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject
import kotlinx.coroutines.launch

class AwrBannerViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    translation: Translator
) : EventViewModel<AwrBannerViewModel.Effect>(translation) {

    sealed class Effect {
        data class LaunchAwrConnectFlow(val info: AllianzWorldRunInfo) : Effect()
        data class LaunchWebsite(val url: String): Effect()
    }

    /**
     * Must be set before onBannerClick; the launched coroutine reads it and throws if it is still
     * unassigned.
     */
    lateinit var info: AllianzWorldRunInfo
    private val title = ObservableField<String>()
    private val subtitle = ObservableField<String>()

    fun getTitle() = title
    fun getSubtitle() = subtitle

    // Starts the connect flow unless already connected; otherwise opens the website if one is set.
    fun onBannerClick() {
        viewModelScope.launch {
            // Compared with true so that only a confirmed connection skips the connect flow.
            if (info.isConnected != true) {
                eventChannel.send(Effect.LaunchAwrConnectFlow(info))
            } else {
                // When connected but no URL is set, no effect is sent.
                info.websiteUrl?.let {
                    eventChannel.send(
                        Effect.LaunchWebsite(it)
                    )
                }
            }
        }
    }

    companion object
}
