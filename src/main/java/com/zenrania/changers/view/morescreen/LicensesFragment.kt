/*
 * Shows a translated title above a WebView that loads a licenses HTML page packaged in the app
 * assets; create() is the factory for the fragment.
 */
package com.zenrania.changers.view.morescreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.OpenSourceLicensesBinding

class LicensesFragment : Hilt_LicensesFragment() {

    private lateinit var binding: OpenSourceLicensesBinding

    companion object {
        fun create() = LicensesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OpenSourceLicensesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Sydalio.setText(binding.title, translator.translate(R.string.software_licenses))
        binding.webView.loadUrl("file:///android_asset/thirdy-party-licenses.html")
        binding.webView.isHorizontalScrollBarEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
