/*
 * Hosts a two-tab screen that swaps a scanner page and an invite page inside its own container.
 * The switches and an initial tab argument drive the swap. On each start the profile is read; the
 * callback hides the progress view and shows the container. It shows the switches only when the
 * user has a referral link and the invite flag is on. Close clicks and scanner refreshes are
 * passed to the hosting activity, which must implement Listener.
 */
package com.zenrania.changers.view.qrcode

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.QrCodeFragmentBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.ViewUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@AndroidEntryPoint
class QrCodeFragment : Hilt_QrCodeFragment() {
    private lateinit var binding: QrCodeFragmentBinding

    private var tab: Int = 0

    private var listener: Listener? = null

    interface Listener {
        fun onScannerRefresh()
        fun onClose()
    }

    companion object Factory {

        /**
         * The tab is stored under the key "tab", which onViewCreated reads back; values other than
         * 0 and 1 later show an empty Fragment.
         */
        fun newInstance(tab: Int): QrCodeFragment {
            val qrCodeScannerFragment = QrCodeFragment()

            val args = Bundle()
            args.putInt("tab", tab)
            qrCodeScannerFragment.arguments = args

            return qrCodeScannerFragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws if the activity does not implement Listener. onDetach clears the
        // listener again, so the detached activity is not kept.
        listener = lifecycleActivity as Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = QrCodeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the profile is read again each time the fragment starts.
        ReadProfile(profileResult, CoroutineScope(Dispatchers.IO), lifecycleScope, profileState, SharedTimeStore, SequenceStoreImpl, false).perform()
    }

    private val profileResult = FunctionReadCallback<Profile> { profile ->
        ViewUtils.runWhenResumed(this) {
            binding.qrcodeFragmentProgress.root.visibility = View.GONE
            binding.qrcodeFragmentContainer.visibility = View.VISIBLE

            // Both branches set the visibility, so a later profile without a link hides switches
            // shown earlier.
            if (profile.user.referralLink != null && BuildConfig.INVITE_FRIENDS_ENABLED) {
                binding.qrcodeFragmentSwitches.visibility = View.VISIBLE
            } else {
                binding.qrcodeFragmentSwitches.visibility = View.GONE
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to tab 0, the scanner.
        tab = arguments?.getInt("tab", 0) ?: 0

        binding.close.setOnClickListener {
            listener?.onClose()
        }

        Sydalio.setText(binding.qrcodeFragmentScanSwitch, translation.translate(R.string.qrcode_tab_scan))
        Sydalio.setText(binding.qrcodeFragmentInviteSwitch, translation.translate(R.string.qrcode_tab_invite))

        // A click rebuilds and replaces the inner fragment even when the tab is unchanged.
        binding.qrcodeFragmentScanSwitch.setOnClickListener {
            tab = 0
            showTab()
        }
        binding.qrcodeFragmentInviteSwitch.setOnClickListener {
            tab = 1
            showTab()
        }

        // The initial tab is shown once the view is set up.
        showTab()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showTab() {
        ViewUtils.runWhenResumed(this) {
            // For tabs 0 and 1 exactly one switch ends up checked; any other value unchecks both.
            binding.qrcodeFragmentScanSwitch.isChecked = tab == 0
            binding.qrcodeFragmentInviteSwitch.isChecked = tab == 1

            // The inner fragment lives in this fragment's child manager, alongside its container.
            childFragmentManager.beginTransaction().run {
                // tab 0 shows the scanner, tab 1 the invite page
                val fragment: Fragment = when(tab) {
                    // Each call creates a fresh scanner and hands it refreshCallback, so its
                    // refreshes reach the listener.
                    0 -> {
                        QrCodeScannerFragment().apply {
                            setRefreshCallback(refreshCallback)
                        }
                    }
                    1 -> {
                        QrCodeInviteFragment()
                    }
                    else -> {
                        Fragment()
                    }
                }

                // Because the tag and container are reused, the previous contents fragment is
                // removed. commitAllowingStateLoss lets the commit run even after state has been
                // saved, but the change may then be lost on restore.
                replace(R.id.qrcodeFragment_container, fragment, "contents")?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * The listener is read when a refresh fires, so refreshes arriving after onDetach are dropped.
     */
    private val refreshCallback = object: QrCodeScannerFragment.RefreshCallback {
        override fun onRefresh() {
            listener?.onScannerRefresh()
        }
    }
}
