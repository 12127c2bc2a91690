/*
 * Handles a tap on the profile background image, branching on the fragment's editingBackground
 * flag. When it is set, the code asks the web API to remove the background, deletes the local
 * image file and clears the image view. Otherwise it uploads that same file as multipart form
 * data. Each server call gets a callback that reloads the profile and statistics once the call
 * succeeds.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import coil.clear
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class BackgroundImageClickHandler(val fragment: ProfileFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // Runs on both branches, before either request is sent.
        this.fragment.clearBackgroundUri()

        if (this.fragment.editingBackground) {
            fragment.profile?.let {
                this.fragment.webApi.removeBackgroundImage(it.user.id,
                    ProfileRefreshOnDeleteCallback(it, this))
            }
            // Failures here are only reported as an analytics event and never stop the handler.
            try {
                this.fragment.imagesDirectory.delete()
                this.fragment.binding.profileFragmentBackgroundImage.clear()
            } catch (e: Throwable) {
                this.fragment.analytics.sendCustomEvent("cannot_delete_background_image")
            }
        } else {
            fragment.profile?.let {
                val file = this.fragment.imagesDirectory
                this.fragment.webApi.uploadBackgroundImage(it.user.id,
                    MultipartBody.Part.createFormData("image", file.name, RequestBody.create(MediaType.parse("image/*"), file)),
                    ProfileRefreshOnEditCallback(it, this))
                this.fragment.binding.profileFragmentEditBackgroundImage.show()
            }
        }
    }
}
