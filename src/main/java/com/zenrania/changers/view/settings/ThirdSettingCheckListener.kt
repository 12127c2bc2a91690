/*
 * On each click, reads the holder checkbox's current checked state and passes it to this setting's
 * enable setter on the fragment's presenter.
 */
package com.zenrania.changers.view.settings

import android.view.View

internal class ThirdSettingCheckListener(private val holder: ThirdPartyViewHolder, private val fragment: MoreScreenFragment) : View.OnClickListener {

            override fun onClick(v : View?) {
                fragment.presenter.setGoogleFitCyclingEnabled(holder.checkBox.isChecked)
            }

        }
