/*
 * Shows the final onboarding screen: it binds the translated texts and, when the brand flavor
 * enables it, plays an intro video with ExoPlayer. The button asks OnboardingController for the
 * next step's intent, starts it and finishes the hosting activity. The player is created in
 * onViewCreated, started and paused in onStart and onStop, and released in onDestroyView. Because
 * the player is nullable, every call to it is skipped when no video is shown.
 */
package com.zenrania.changers.view.onboarding

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.AllSetUpFragmentBinding
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.commonclient.flow.step.OnboardingScreen
import com.zenrania.commonclient.format.ValueFormatter
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class AllSetUpFragment : Hilt_AllSetUpFragment() {
    private lateinit var binding : AllSetUpFragmentBinding
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding=AllSetUpFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // This analytics event is sent on every start, so returning to the screen sends it again.
        analytics.sendCustomEvent("onboarding.done")
        player?.setPlayWhenReady(true)
    }

    override fun onStop() {
        super.onStop()
        player?.let { exoPlayer ->
            exoPlayer.setPlayWhenReady(false)
        }
    }

    private fun bindTexts() {
        Sydalio.setText(binding.allSetUpFragmentButton,translation.getString( R.string.onboard_make_life_start))
        Sydalio.setText(binding.allSetUpFragmentTitle,ValueFormatter.instance.parseHtml(translation.getString( R.string.onboard_make_life_title)))
        // The subtitle is set only when no video is shown; otherwise the message view keeps
        // whatever its layout gives it.
        if(!BrandFlavor.instance.showsIntroVideo) {
            Sydalio.setText(binding.allSetUpFragmentMessage, ValueFormatter.instance.parseHtml(translation.getString(R.string.onboard_make_life_subtitle)))
        }
    }
    private var player: SimpleExoPlayer?=null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        binding.allSetUpFragmentButton.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                lifecycleActivity?.let { activity ->
                    startActivity(( OnboardingController.nextFrom(activity, AllSetUpActivity)))
                    activity.finish()
                }
            }

        })
        if(BrandFlavor.instance.showsIntroVideo) {
            val playerView: PlayerView = view.findViewById(R.id.allSetUp_fragment_exoplayer)
            // The player is built only for the video flavor; in all other cases player stays null.
            val exoPlayer = SimpleExoPlayer.Builder(playerView.context).build()
            player = exoPlayer
            exoPlayer.setPlayWhenReady(true)
            // 0: repeat off
            exoPlayer.setRepeatMode(0)
            // disable player controller on video load
            playerView.setControllerAutoShow(false)
            // set player view
            playerView.setPlayer(exoPlayer)
            //  creating data resource object for exo player from url
            val uri:String = ServerConfig.url("https://media.example/intro.mp4")
            val dataSourceFactory = DefaultDataSourceFactory(playerView.context, App.userAgent)
            // For an empty URL the method returns after the player is attached but before prepare,
            // so the player holds no media until it is released.
            if (TextUtils.isEmpty(uri)) {
                return
            }
            // create a media source
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(uri))

            // hand the source to the player
            exoPlayer.prepare(mediaSource)
        }
    }
    private val category: OnboardingScreen = OnboardingScreen.ALL_SET_UP
    companion object{
        private val tag = "MakeYourLifeFragment"
    }

    override fun onDestroyView() {
        // The player is released and cleared before super, so a later onStart or onStop sees null
        // rather than a released player. A recreated view builds a new player.
        player?.release()
        player = null
        super.onDestroyView()
    }
}
