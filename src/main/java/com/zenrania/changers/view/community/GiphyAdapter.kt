/*
 * Lists Giphy results as animated GIFs in a RecyclerView and reports the tapped one to an
 * OnGifClickListener. Each bind first clears the holder's previous load and click handler. It then
 * loads the downsized GIF with the holder's own Coil ImageLoader and switches a progress view and
 * an error view from the request's lifecycle callbacks. A result becomes tappable only once its
 * image has loaded.
 */
package com.zenrania.changers.view.community

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.clear
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.load
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Scale
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.commonclient.format.ChangersLogger
import com.giphy.sdk.core.models.Media

class GiphyAdapter : RecyclerView.Adapter<GiphyAdapter.GifViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter; getItemCount and binding read it directly.
     */
    var items: List<Media> = emptyList()

    interface OnGifClickListener {
        fun onGifSelected(gif: Media)
    }

    var listener: OnGifClickListener? = null

    override fun onBindViewHolder(viewHolder: GifViewHolder, position: Int) {
        items[position].let { gifItem ->
            viewHolder.recycle()
            viewHolder.bind(gifItem, listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_giphyresult,
                parent, false
            ).let { GifViewHolder(it) }
    }

    inner class GifViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Built once per holder. Coil's ImageDecoderDecoder uses the platform ImageDecoder,
         * available from API 28; older devices fall back to GifDecoder.
         */
        private val imageLoader: ImageLoader = ImageLoader.Builder(itemView.context).componentRegistry {
            if (Build.VERSION.SDK_INT >= 28) {
                add(ImageDecoderDecoder())
            } else {
                add(GifDecoder())
            }
        }.build()

        val gifView = itemView.findViewById<ImageView>(R.id.item_giphyresult_imageView)
        val progressBar = itemView.findViewById<View>(R.id.item_giphyresult_progressBar)
        val errorView = itemView.findViewById<View>(R.id.item_giphyresult_errorView)

        fun bind(item: Media, listener: OnGifClickListener?) {
            // Resets the row to its loading state before the request starts, since a reused row
            // may still show the previous error view.
            progressBar.visibility = View.VISIBLE
            errorView.visibility = View.GONE
            // load gif
            ChangersLogger.logMessage(GiphyAdapter::class.simpleName,
                "GIF SIZE: ${item.images.downsized.gifSize}")
            val gifUrl = item.images.downsized.gifUrl
            gifView.load(ServerConfig.url(gifUrl), imageLoader) {
                scale(Scale.FILL)
                listener(object : ImageRequest.Listener {
                    // A cancelled request, such as one cleared by recycle, leaves the indicators
                    // as they are.
                    override fun onCancel(request: ImageRequest) {
                    }

                    override fun onError(request: ImageRequest, throwable: Throwable) {
                        progressBar.visibility = View.GONE
                        errorView.visibility = View.VISIBLE
                    }

                    override fun onStart(request: ImageRequest) {
                        progressBar.visibility = View.VISIBLE
                        errorView.visibility = View.GONE
                    }

                    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                        progressBar.visibility = View.GONE
                        errorView.visibility = View.GONE
                        // Attached only on success, so GIFs that are still loading or that failed
                        // cannot be selected.
                        gifView.setOnClickListener {
                            listener?.onGifSelected(item)
                        }
                    }

                })
            }
        }

        fun recycle() {
            gifView.clear()
            gifView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int = items.size
}
