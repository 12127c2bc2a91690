/*
 * Routes the app's log calls to Timber. Because useTimber is fixed to true, the Crashlytics
 * branches never run, and every Timber call that does run uses error priority. Most messages get a
 * caller prefix built from the stack trace, and they use the tag "Changers" unless a tag is given.
 * verboseEnabled is fixed to false, so logCallSite and logDebug produce nothing. plantTree
 * installs a CrashlyticsTree, which is how these error-priority entries reach Crashlytics.
 */
package com.zenrania.commonclient.format

import android.text.TextUtils
import android.util.Log
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object ChangersLogger {

  private const val TAG = "Changers"
  private const val NULL_MESSAGE = "null"

  private const val verboseEnabled = false
  private const val useTimber = true

  /**
   * Anonymous classes have an empty simpleName, so the name of the nearest enclosing class is used
   * instead; a null class gives an empty string.
   */
  private fun getSimpleClassName(clazz: Class<*>?): String {
    return if (clazz != null) {
      if (!TextUtils.isEmpty(clazz.simpleName)) {
        clazz.simpleName
      } else {
        getSimpleClassName(clazz.enclosingClass)
      }
    } else {
      ""
    }
  }

  private fun getCallerLocation(): String {
    val thisClassName = ChangersLogger::class.java.name
    var found = false
    val stackTrace = Thread.currentThread().stackTrace
    for (element in stackTrace) {
      try {
        if (found) {
          if (!element.className.startsWith(thisClassName)) {
            return "[" + getSimpleClassName(Class.forName(element.className)) + ":" + element.methodName + ":" + element.lineNumber + "]: "
          }
        } else if (element.className.startsWith(thisClassName)) {
          found = true
          continue
        }
      } catch (cnf: ClassNotFoundException) {
      }
    }
    return "[]: "
  }

  // Does nothing; messages passed here are dropped.
  fun logMessage(tag: String?, msg: String?) {
  }

  fun logCallSite() {
    if (verboseEnabled) {
      Timber.tag(TAG).v(getCallerLocation())
    }
  }

  fun logDebug(msg: String?) {
    val text = msg ?: NULL_MESSAGE
    if (verboseEnabled) {
      logMessage(TAG, text)
    }
  }

  fun logInfo(msg: String?) {
    val text = msg ?: NULL_MESSAGE
    when {
      // Written at error priority, the same as logError.
      useTimber -> Timber.tag(TAG).e("%s%s", getCallerLocation(), text)
      else -> FirebaseCrashlytics.getInstance().log(text)
    }
  }

  fun logTagged(tag: String, msg: String?) {
    val text = msg ?: NULL_MESSAGE
    when {
      useTimber -> Timber.tag(tag).e(text)
      else -> FirebaseCrashlytics.getInstance().log(text)
    }
  }

  fun logError(tag: String?, msg: String, ex: Throwable?) {
    val stack = ex?.stackTrace?.contentToString() ?: NULL_MESSAGE
    when {
      useTimber -> {
        if (ex != null) {
          Timber.tag(tag ?: TAG).e(ex, "%s%s", getCallerLocation(), msg)
        } else {
          Timber.tag(tag ?: TAG).e("%s%s", getCallerLocation(), msg)
        }
      }
      else -> FirebaseCrashlytics.getInstance().log("$msg\n$stack")
    }
  }

  fun logException(msg: String?, t: Throwable) {
    val stack = Log.getStackTraceString(t)
    when {
      useTimber -> Timber.tag(TAG).e(t, getCallerLocation() + msg)
    }
  }

  fun logThrowable(t: Throwable?) {
    val stack = t?.stackTrace?.contentToString() ?: NULL_MESSAGE
    when {
      useTimber -> {
        if (t != null) {
          Timber.tag(TAG).e(t, getCallerLocation())
        } else {
          Timber.tag(TAG).e(getCallerLocation())
        }
      }
      else -> FirebaseCrashlytics.getInstance().log(stack)
    }
  }

  // The names some callers use for the calls above.
  val instance: ChangersLogger get() = this

  fun log(tag: String?, msg: String?) = logMessage(tag, msg)

  fun info(tag: String, msg: String?) = logTagged(tag, msg)

  fun error(tag: String?, t: Throwable) = logError(tag, t.message ?: NULL_MESSAGE, t)

  fun tagFor(any: Any): String = any.tag()

  fun tagOf(any: Any): String = any.tag()

  fun plantTree() = Timber.plant(CrashlyticsTree(TAG))

  fun logWebError(tag: String?, error: ErrorInfo?) {
    logMessage(tag, "AN ERROR HAS OCURRED: $error")
  }

  /**
   * Anonymous classes have no simpleName here, so they fall back to "Changers".
   */
  fun Any.tag(): String {
    return this::class.simpleName ?: TAG
  }
}
