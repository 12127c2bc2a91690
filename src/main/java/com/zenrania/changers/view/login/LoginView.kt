/*
 * Base for a login screen's reaction to a login process, with subclasses supplying the host
 * activity and the Translator used for every string. onStart and onStop open and close one shared
 * progress dialog held in progressDialog. onProgress, onError and onReset each show a one-button
 * alert, and onResume and onComplete each start another activity and finish the host. Every
 * callback quietly does nothing when getHostActivity returns null.
 */
package com.zenrania.changers.view.login

import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zenrania.changers.allianz.R
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.changers.view.shared.ProgressDialogFragment
import com.zenrania.changers.view.versionfiveupgrade.ForceUpgradeActivity
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.flow.listener.ProcessListener as ProgressCallbacks
import java.util.concurrent.TimeUnit

abstract class LoginView: ProgressCallbacks {

  private var progressDialog: ProgressDialogFragment? = null

  abstract fun getHostActivity(): FragmentActivity?

  abstract fun getResourceProvider(): Translator

  /**
   * Wrapping the context in a ContextThemeWrapper styles the dialog with
   * AppTheme_AlertDialogStyle; a null button listener means the OK button only closes the dialog.
   */
  private fun showAlert(title: String, message: String) {
    getHostActivity()?.let { it ->
      AlertDialog.Builder(ContextThemeWrapper(it, R.style.AppTheme_AlertDialogStyle))
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(getResourceProvider().formatSingle(R.string.action_ok), null)
          .create()
          .show()
    }
  }

  override fun onStart() {
    // The dialog is created lazily and reused, so if no host activity was available to show it,
    // the next onStart shows the same instance.
    if (progressDialog == null) {
      progressDialog = ProgressDialogFragment.newInstance()
    }
    progressDialog?.let {
      // The isAdded check stops a second show of a dialog that is already on screen.
      if (!it.isAdded) {
        getHostActivity()?.supportFragmentManager?.also { fragmentManager ->
          progressDialog!!.show(fragmentManager, "progress_dialog")
        }
      }
    }
  }

  override fun onProgress(current: Long, total: Long) {
    // The seconds are truncated to whole minutes and 1 is added, so the shown wait is never zero:
    // 150 seconds gives 2 + 1 = 3, and 0 gives 1.
    val backoff = TimeUnit.SECONDS.toMinutes(current) + 1
    showAlert(
        getResourceProvider().formatSingle(R.string.login_account_blocked_title),
        getResourceProvider().formatWithUnit(R.string.login_account_blocked_message, NumberFormatter.formatWholeLong(backoff)))
  }

  override fun onStop() {
    progressDialog?.let {
      // The dialog is cleared only if it was actually shown; an unshown instance is kept for the
      // next onStart.
      if (it.isAdded) {
        // dismissAllowingStateLoss does not throw if the host's state has already been saved.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null

      }
    }
  }

  override fun onFinish() {
  }

  override fun onPause() {}

  override fun onRetry() {}

  override fun onCancel() {}


  override fun onResume() {
    // The host is finished so that back navigation does not return to the login screen.
    getHostActivity()?.run {
      startActivity(ForceUpgradeActivity.newIntent(this))
      finish()
    }
  }

  override fun onComplete() {
    getHostActivity()?.run {
      // LoginActivity here refers to its companion object
      startActivity(OnboardingController.nextFrom(this, LoginActivity))
      finish()
      // This runs after finish, so the slide animations apply to the host's exit and the next
      // screen's entry.
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
  }

  override fun onError(errorMessage: String) {
    showAlert(
        getResourceProvider().formatSingle(R.string.home_dialog_error_conecting), errorMessage)
  }

  override fun onReset() {
    showAlert(
        getResourceProvider().formatSingle(R.string.home_dialog_connection_problem),
        getResourceProvider().formatSingle(R.string.error_connecting_internet))
  }

  companion object LoginViewCompanion {

  }
}
