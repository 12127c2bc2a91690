/*
 * Shows a list of purchased vouchers as cards in a RecyclerView. Each item is a pair of a Voucher
 * and its PurchasedVoucher, but only the Voucher half feeds the title and image.
 * onCreateViewHolder inflates the item layout, and onBindViewHolder fills it and hands clicks to
 * the optional listener with the whole pair and the item's views.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.size.Scale
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.commonclient.format.AppLogger
import kotlin.Pair

class MyVouchersAdapter(
    private val items: List<Pair<Voucher, PurchasedVoucher>>,
    private val listener: MyVouchersView.VoucherClickListener?
): RecyclerView.Adapter<MyVouchersAdapter.VoucherViewHolder>() {

    inner class VoucherViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val card: CardView = itemView.findViewById(R.id.myvouchers_item_card)
        val title: TextView = itemView.findViewById(R.id.myvouchers_item_title)
        val image: ImageView = itemView.findViewById(R.id.myvouchers_item_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder = VoucherViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_myvouchers, parent, false)
    )

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        val voucher = items[position]
        bindVoucher(voucher, holder)
        // The listener is replaced on every bind, so it captures the pair for this position; with
        // a null listener, clicks do nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(voucher, holder.itemView, holder.image, holder.title)
        }
    }

    private fun bindVoucher(voucher: Pair<Voucher, PurchasedVoucher>, holder: VoucherViewHolder) {
        val v = voucher.first
        // The background is set on every bind, so a recycled card does not keep an earlier color.
        holder.card.setCardBackgroundColor(Color.WHITE)
        Sydalio.setText(holder.title, v.title)

        // A missing URL becomes an empty string, and a missing site name falls back to the URL, so
        // the formatted weblink never receives null.
        val vv = v.websiteUrl ?: ""
        val weblink = Sydalio.getStringNoDefaultValue(holder.itemView.context.resources, R.string.weblink_s_s, vv, v.websiteName ?: vv)
        // The weblink is written to the log and is not set on any view here.
        AppLogger.logMessage(MyVouchersAdapter::class.simpleName, weblink)

        holder.image.load(v.image) {
            scale(Scale.FILL)
        }
    }

    override fun getItemCount(): Int = items.size

}
