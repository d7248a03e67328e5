// Stand-in for the maker's billing wrapper (not public): a store with no network. It lists the products asked for,
// answers every purchase unpaid (pending), unless a test's own approve() call has paid for that product first,
// and reports earlier paid purchases as history on initialize.
package com.vipos.viposlib.bill;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ViposBilling {
  public interface PurchaseListener {
    void onPurchased(Purchase purchase);
    void onPurchasedFail(int resultCode);
    void onPurchaseHistory(List<PurchaseHistoryRecord> records);
    void onInventoryFinished(List<SkuDetails> details);
    void onAcknowledged(String productId);
    void onConsumed(String productId);
  }

  private static final Set<String> paid = new HashSet<>();
  /** Paid purchases (json), the store's history. */
  public static final List<String> history = new ArrayList<>();
  /** Tokens acknowledged so far. */
  public static final List<String> acknowledged = new ArrayList<>();

  private final Handler main = new Handler(Looper.getMainLooper());
  private PurchaseListener listener;

  public ViposBilling(Activity activity, PurchaseListener listener) {
    this.listener = listener;
  }

  /** A test's own call: the next purchase of this product is paid. */
  public static void approve(String sku) {
    paid.add(sku);
  }

  public void initialize(final List<String> skus) {
    main.post(() -> {
      try {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String json : history) records.add(new PurchaseHistoryRecord(json, ""));
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
          details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp")
              .put("title", sku.substring(sku.indexOf('_') + 1)).put("price", "$0.99").toString()));
        }
        if (listener == null) return;
        listener.onPurchaseHistory(records);
        listener.onInventoryFinished(details);
      } catch (Exception e) {
        if (listener != null) listener.onPurchasedFail(6);
      }
    });
  }

  public void startPurchase(SkuDetails detail, Activity activity) {
    final String sku = detail.getSku();
    main.post(() -> {
      try {
        boolean approved = paid.remove(sku);
        long now = System.currentTimeMillis();
        String json = new JSONObject().put("productId", sku).put("purchaseTime", now)
            .put("purchaseToken", "token-" + sku + "-" + now).put("purchaseState", approved ? 0 : 4).toString();
        if (approved) history.add(json);
        if (listener != null) listener.onPurchased(new Purchase(json, ""));
      } catch (Exception e) {
        if (listener != null) listener.onPurchasedFail(6);
      }
    });
  }

  public void acknowledge(String token) {
    acknowledged.add(token);
    if (listener != null) listener.onAcknowledged(token);
  }

  public void acknowledge(Purchase purchase) {
    acknowledged.add(purchase.getPurchaseToken());
    if (listener != null) listener.onAcknowledged(purchase.getSkus().get(0));
  }

  public void dispose() {
    listener = null;
  }
}
