/*
 * Binds each purchase option's name, price, price label and offer text to a card, and keeps at
 * most one card checked at a time. A subclass supplies onOptionSelected, which runs after a tap
 * has moved the selection and redrawn the list.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telbeza.lonestar.repository.models.PurchaseOption
import ui.binding.ItemCardPurchaseOptionsBinding

/**
 * One card per purchase option; tapping a card selects it and reports the new position.
 */
abstract class CardAdapter(
    private val context: Context,
    private val purchaseOptions: List<PurchaseOption>,
    private var selectedPosition: Int
) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

    class CardViewHolder(val binding: ItemCardPurchaseOptionsBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Called with the tapped card's position after the list has been redrawn with that card
     * checked.
     */
    abstract fun onOptionSelected(selectedPosition: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardViewHolder(ItemCardPurchaseOptionsBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = purchaseOptions.size

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val option = purchaseOptions[position]
        with(holder.binding) {
            txtName.text = option.name
            txtPrice.text = option.price
            txtPriceLabel.text = option.priceLabel
            txtSpecialOffer.text = option.specialOffer
            // A card is checked only when its position equals selectedPosition, so a starting
            // value outside the list leaves every card unchecked.
            cardViewPurchase.isChecked = position == selectedPosition
            cardViewPurchase.setOnClickListener {
                // The holder's current adapter position is read at tap time, because the position
                // captured at bind time can be stale once items move without a rebind.
                selectedPosition = holder.bindingAdapterPosition
                // Rebinds every card, so the old selection is unchecked and the new one is
                // checked.
                notifyDataSetChanged()
                onOptionSelected(selectedPosition)
            }
        }
    }
}
