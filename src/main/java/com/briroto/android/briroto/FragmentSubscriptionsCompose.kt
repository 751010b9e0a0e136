package com.briroto.android.briroto

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.Purchase
import java.util.Date

/**
 * The user's store subscriptions (premium tags, premium shares): each one can be managed in the
 * store; a missing one can be recovered.
 */
class FragmentSubscriptionsCompose : GFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): GFragment = FragmentSubscriptionsCompose()

        /** A new, empty list of the purchases the screen shows. */
        @JvmStatic
        fun createSubscriptionsState(): SnapshotStateList<Purchase> = mutableStateListOf()

        /** The subscriptions screen onCreateView sets, rendered on the given composer. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun renderSubscriptionsScreen(fragment: FragmentSubscriptionsCompose, composer: Composer, changed: Int): Any {
            val content: @Composable () -> Unit = { MaterialTheme { fragment.SubscriptionsScreen() } }
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            return Unit
        }
    }

    private val purchases = mutableStateListOf<Purchase>()

    override fun getTitle(): String = getString(R.string.subscriptions)

    override fun shouldShowUpButton(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    SubscriptionsScreen()
                }
            }
        }
    }

    override fun onResumeEx() {
        super.onResumeEx()
        purchases.clear()
        BillingManager.instance().purchases?.let { purchases.addAll(it) }
    }

    private fun manageInStore(productId: String) {
        val url = "https://play.google.com/store/account/subscriptions?sku=" + productId +
            "&package=com.briroto.android.briroto"
        G.get().windowManager.currentActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @Composable
    private fun SubscriptionsScreen() {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (purchases.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.no_subscriptions_found),
                        modifier = Modifier.padding(24.dp)
                    )
                }
            }
            items(purchases) { purchase ->
                PurchaseRow(purchase)
                HorizontalDivider()
            }
            item {
                TextButton(
                    onClick = { pushFragment(FragmentSubscriptionRecovery.newInstance()) },
                    modifier = Modifier.padding(16.dp)
                ) {
                    Text(stringResource(R.string.subscriptions_recover))
                }
            }
        }
    }

    @Composable
    private fun PurchaseRow(purchase: Purchase) {
        val productId = purchase.products.firstOrNull() ?: ""
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(text = stringResource(R.string.currently_subscribed_1s, productId), style = MaterialTheme.typography.titleMedium)
            Text(
                text = DateFormat.getDateFormat(requireContext()).format(Date(purchase.purchaseTime)),
                style = MaterialTheme.typography.bodyMedium
            )
            purchase.orderId?.let { Text(text = it, style = MaterialTheme.typography.bodySmall) }
            TextButton(onClick = { manageInStore(productId) }) {
                Text(stringResource(R.string.manage_subscription))
            }
        }
    }
}
