/*
 * Gathers app-wide helpers in a companion object: fixed URLs, intents for sharing a file or the
 * app, email, rating and opening links, audio playback, file deletion and logging. Callers use
 * these members directly, without an instance. SharedPref wraps one private preferences file and
 * reopens it by name on every read and write, so instances made from any Context share the same
 * stored values.
 */
package cs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import cs.sound.CSSoundPlayer
import java.io.File

class CS {

    companion object Native {
        const val IS_RELEASE = true

        const val PLAY_STORE_ALL_APPS = "https://play.google.com/store/apps/dev?id=0000000000000000000"
        const val RATE_APP_URL = "https://play.google.com/store/apps/details?id=com.fenranor.harmoniumlite"
        const val YOUTUBE_CHANNEL = "http://www.youtube.com/c/ExampleChannel"
        const val PRIVACY_POLICY = "https://studio.example/privacy-policy"

        const val LESSON_INDEX_URL = "https://lessons.example/r/harmonium-lite/lessons/free/index.json"

        /**
         * A new wrapper is returned on each call; it holds no cached values, so every instance
         * reads the same stored file.
         */
        fun sharedPref(context: Context): SharedPref {
            return SharedPref(context)
        }

        fun shareFile(context: Context, filepath: String) {
            // The authority string must match a FileProvider declared for the app, and
            // getUriForFile throws IllegalArgumentException when the file lies outside that
            // provider's configured paths.
            val audioFileUri = FileProvider.getUriForFile(context, "com.fenranor.harmoniumlite.fileprovider", File(filepath))
            debug("audioFileUri: $audioFileUri")

            // Create the share intent and start the share activity
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.data = audioFileUri
            shareIntent.type = "audio/*"
            // Without this flag the receiving app could not read the content URI, because the file
            // itself stays private to this app.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, audioFileUri)
            context.startActivity(Intent.createChooser(shareIntent, "Share..."))
        }

        fun playAudioFileWithIntent(context: Context, filepath: String) {
            // The path goes to the shared in-app player rather than to another app through an
            // intent; the false argument is passed on as is.
            CSSoundPlayer.getMediaPlayer().playFromPath(context, filepath, false)
        }

        fun deleteFile(absolutePath: String) {
            // The Boolean result of delete is dropped, so callers get no signal whether anything
            // was removed.
            File(absolutePath).delete()
        }

        fun sendEmail(context: Context) {
            val emailIntent : Intent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@studio.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Harmonium Lite - Feedback")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Write your message here!")
            context.startActivity(Intent.createChooser(emailIntent, "Please select Email App:"))
        }

        /**
         * Like sendEmail, this starts the intent through a chooser, which also copes with a device
         * that has no email app. The "mailto:" data of ACTION_SENDTO limits the handlers to email
         * apps.
         */
        fun requestSong(context: Context) {
            val emailIntent : Intent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@studio.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Harmonium Lite - Song Request")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "What do you want to learn?.")
            context.startActivity(Intent.createChooser(emailIntent, "Please select Email App:"))
        }

        fun rateApp(context: Context) {
            // Unlike openUrl, nothing is caught here, so startActivity throws to the caller on a
            // device with no handler for the link.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RATE_APP_URL)))
        }

        fun shareApp(context : Context) {
            val share = Intent()
            share.setAction(Intent.ACTION_SEND)
            share.putExtra(Intent.EXTRA_TEXT, "Try out this app - \n$RATE_APP_URL")
            share.setType("text/plain")
            // A null title lets the system chooser show its default heading.
            context.startActivity(Intent.createChooser(share, null))
        }

        fun openUrl(context: Context, url: String) {
            try {
                // Any failure, such as no app handling the URI, is swallowed, so the caller sees
                // no error.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
            }
        }

        fun debug(msg: String) {
            // Debug lines appear only while that external flag is set, whereas error below logs
            // every time.
            if (cslibgdxutils.CS.SHOW_LOGS) Log.d("CS_DEBUG_NATIVE", msg)
        }

        fun error(msg: String) {
            Log.e("CS_ERROR_NATIVE", msg)
        }
    }

    /**
     * Every setter writes with commit, which returns only after the value is stored, so a
     * following read sees it.
     */
    class SharedPref(ctx: Context) {

        private val context = ctx
        private val fileName = "harmonium_lite_pref"

        fun incrementInt(context: Context, key: String) {
            // A missing key reads as 0, so the first increment stores 1. The read and the write
            // are separate calls.
            var value = getIntValue(key, 0)
            setIntValue(key, ++value)
        }

        fun decrementInt(context: Context, key: String) {
            var value = getIntValue(key, 0)
            // Uses the same read-then-write with default 0, so a missing key becomes -1.
            setIntValue(key, --value)
        }

        fun setIntValue(key: String, value: Int) {
            val msharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val mEditor = msharedPreferences.edit()
            mEditor!!.putInt(key, value)
            mEditor.commit()
            debug("SharePref: $key: $value")
        }

        fun setBooleanValue(key: String, value: Boolean) {
            val msharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val mEditor = msharedPreferences.edit()
            mEditor!!.putBoolean(key, value)
            mEditor.commit()
            debug("SharePref: $key: $value")
        }

        fun setStringValue(key: String, value: String) {
            val msharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val mEditor = msharedPreferences.edit()
            mEditor!!.putString(key, value)
            mEditor.commit()
            debug("SharePref: $key: $value")
        }

        fun getIntValue(key: String, defValue: Int): Int {
            val msharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            return msharedPreferences!!.getInt(key, defValue)
        }

        fun getBoolValue(key: String, defValue: Boolean): Boolean {
            val msharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            return msharedPreferences!!.getBoolean(key, defValue)
        }

        fun getStringValue(key: Int): String {
            // The key arrives as a string resource id and is resolved to its text first, so the
            // stored key is the resource text, not the id.
            val prefKey: String = context.resources.getString(key)
            val msharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            // An absent key yields the literal no_value instead of null, so the !! below does not
            // fail for missing keys.
            val value = msharedPreferences!!.getString(prefKey, "no_value")
            return value!!
        }
    }
}
