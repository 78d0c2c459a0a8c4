/*
 * Shows each string of the feature list as one row, in list order. The row layout is inflated from
 * the parent's context, so no context is passed in. Binding only sets the row's text, so a
 * recycled row shows the string at its new position.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.binding.ItemFeaturePurchaseOptionsBinding

/** One row per feature the purchase unlocks. */
class FeaturesAdapter(private val features: List<String>) : RecyclerView.Adapter<FeaturesAdapter.FeatureViewHolder>() {

    class FeatureViewHolder(val binding: ItemFeaturePurchaseOptionsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FeatureViewHolder(ItemFeaturePurchaseOptionsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = features.size

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.binding.txtFeature.text = features[position]
    }
}
