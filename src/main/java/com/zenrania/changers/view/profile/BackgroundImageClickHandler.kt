package com.zenrania.changers.view.profile

import android.content.Context
import coil.clear

/**
 * Click action for the background image. The editing flag chooses between deleting and editing the
 * image.
 */
internal class BackgroundImageClickHandler(val fragment: ProfileFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The photo options are cleared first, on both branches.
        this.fragment.clearPhotoOptions()

        if (this.fragment.isEditingBackground) {
            fragment.profile?.let {
                this.fragment.webApi.deleteBackgroundImage(it.user.id,
                    ProfileRefreshOnDeleteCallback(it, this))
            }
            // This runs even when no profile is loaded. A failure only records an analytics event
            // and shows nothing to the user.
            try {
                this.fragment.imagesDir.delete()
                this.fragment.binding.profileFragmentBackgroundImage.clear()
            } catch (e: Throwable) {
                this.fragment.analytics.reportEvent("cannot_delete_background_image")
            }
        } else {
            // With no profile loaded, nothing happens.
            fragment.profile?.let {
                this.fragment.webApi.editBackgroundImage(it.user.id,
                    ProfileRefreshOnEditCallback(it, this))
                this.fragment.binding.profileFragmentBackgroundEdit.e()
            }
        }
    }
}
