/*
 * Downloads one advert image on a background thread as soon as it is constructed, then shows it on
 * the main thread in a borderless dialog whose image opens the advert link when tapped. The JSON
 * must hold link and imgUrl strings. The context must be an Activity, because the dialog layout is
 * inflated through it.
 */
package cs.advert

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.fenranor.harmoniumlite.R
import org.json.JSONObject

class CSHomeScreenAdvert(context: Context, info: JSONObject) : AsyncTask<String, Void, Bitmap>() {

    val TAG = "HomeScreenAdvert"
    val context = context
    var link = ""

    init {
        // The link is stored before execute, so it is set before any tap can read it. getString
        // throws JSONException if either key is missing.
        link = info.getString("link")
        execute(info.getString("imgUrl"))
        Log.d(TAG, "link: "+ info.getString("link"))
        Log.d(TAG, "Image url: "+ info.getString("imgUrl"))
    }

    protected override fun doInBackground(vararg urls: String): Bitmap? {
        val urlDisplay = urls[0]
        var image: Bitmap? = null
        try {
            // use closes the stream even when decoding throws. Any exception, or a stream that
            // BitmapFactory cannot decode, leaves the result null.
            java.net.URL(urlDisplay).openStream().use { `in` ->
                image = BitmapFactory.decodeStream(`in`)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return image
    }

    override fun onPostExecute(result: Bitmap?) {
        // The download may have failed; only show the dialog when an image arrived
        result?.let {
            showDialog(it)
        }
    }

    private fun showDialog(bm: Bitmap) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Throws ClassCastException when the context is not an Activity.
        val view = (context as Activity).layoutInflater.inflate(R.layout.home_screen_ads, null)

        dialog.setContentView(view)
        dialog.show()

        view.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
            // The image view is filled only after show has placed the view in the dialog window
            // and it is attached.
            override fun onViewAttachedToWindow(v: View) {
                view.findViewById<ImageView>(R.id.adImageView).apply {
                    setImageBitmap(bm)
                    setOnClickListener {
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        } catch (e: ActivityNotFoundException) {
                            Log.e(TAG, "No app opens the advert link: $link")
                        }
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {

            }
        })
    }

}
