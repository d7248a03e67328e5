package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.vipos.viposlib.bill.ViposBilling;

import java.util.ArrayList;
import java.util.List;

// purchases in app
public final class Billing {
  private static Activity activity = null;
  private static ViposBilling billingClient = null;
  /**
   * Index n here pairs with requestCodes[n] (100 or 101); the loops below assume exactly two
   * products.
   */
  protected static final String[] productIds = new String[]{"com.lanretia.ovulationfree_stopads", "com.lanretia.ovulationfree_pro"};
  protected static final int[] requestCodes = new int[]{100, 101};
  protected static List<SkuDetails> skuDetails = null;
  public static boolean initialized = false;
  public static String lastPrice = "";


  // broadcast a purchase
  /**
   * Broadcasts a purchase event to be received by other components within the application.
   *
   * @param productCode An integer code identifying the product; not part of the broadcast.
   * @param desc        A string description of the purchase or error, fields separated by "<:>".
   */
    protected final static void broadcastPurchase(final int productCode, final String desc) {
        try {
            Intent intent = new Intent("ViposBilling");
            // The whole "<:>"-joined description goes in "product_id"; productCode is not sent.
            intent.putExtra("product_id", desc);

            // local broadcast
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

  // broadcast billing initialized productids, descriptions
  protected final static void broadcastInit(final String desc) {
    try {
      Intent intent = new Intent("ViposBillingInit");
      intent.putExtra("data", desc);
      // local broadcast
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    } catch (Exception e) {
    }
  }


  // acknowledge, unless already recorded as acknowledged
  protected final static void acknowledgeIfNeeded(final String productId) {
    try {
      String ok = AppHelper.getPreference(activity, productId);
      // "1" is stored by onAcknowledged/onConsumed, so a product acknowledged once is not
      // acknowledged again.
      if (! "1".equals(ok)) {
        // acknowledge
        billingClient.acknowledge(productId);
      }
    } catch (Exception e) {
    }
  }

  // local purchase received, broadcast purchase time and token
  protected final static void recordPurchase(final String productId, final String purchaseTime, final String token) {
    try {
      // find product and broadcast
      int whichProduct = -1;
      for (int n = 0; n < 2; n++) {
        if (productId.equals(productIds[n])) {
          whichProduct = n;
          break;
        }
      }
      // Format: status 1, request code, empty field, purchase time, token. An unknown product
      // gives index -1, which throws, so nothing is broadcast.
      broadcastPurchase(whichProduct, "1<:>" + String.valueOf(requestCodes[whichProduct]) + "<:><:>" + purchaseTime + "<:>" + token);
    } catch (Exception e) {
    }
  }

  // purchase listener
  // with purchase history values: productId, purchaseTime, purchaseToken
  static ViposBilling.PurchaseListener purchaseListener =
      new ViposBilling.PurchaseListener() {
        // handle a new purchase received
        @Override
        public void onPurchased(Purchase purchase) {
          try {
            handlePurchase(purchase);
          } catch (Exception e) {
          }
        }

        // purchase error, ignored
        @Override
        public void onPurchasedFail(int resultCode) {
        }


        // history of purchases
        // each record [productId, purchaseTime, purchaseToken]
        @Override
        public void onPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
          if (purchaseHistoryRecordList == null) return;
          try {
            for (int n = 0; n < purchaseHistoryRecordList.size(); n ++) {
              PurchaseHistoryRecord purchase = purchaseHistoryRecordList.get(n);
              String productId = purchase.getSkus().get(0);
              // The purchase time in epoch milliseconds, kept as a string for the broadcast;
              // elapsed is measured from it.
              String purchaseTime = String.valueOf(purchase.getPurchaseTime());
              String token = purchase.getPurchaseToken();
              recordPurchase(productId, purchaseTime, token);
              long elapsed = System.currentTimeMillis() - Long.parseLong(purchaseTime);
              long minutes = elapsed / (1000 * 60);
              long days = elapsed / (1000 * 60 * 60 * 24);
              // acknowledge purchased token if needed
              if (days <= 3) acknowledgeIfNeeded(token);
            }
          } catch (Exception e) {
          }
        }

        // sku details list
        @Override
        public void onInventoryFinished(List<SkuDetails> details) {
          try {
            int len = (details == null ? 0 : details.size());
            if (len == 0) return;
            skuDetails = details;
            // sku descriptions, separated by  <:>
            String desc = "";
            // This assumes at least two details; a list of one throws after skuDetails is set, and
            // initialized stays false.
            for (int i = 0; i < 2; i++) {
              // product details
              SkuDetails d = details.get(i);
              String sku = d.getSku();
              String title = d.getTitle();
              // Overwritten on each pass, so this ends up as the price of the second entry.
              lastPrice = d.getPrice();
              desc += sku + "<:>" + title + "<:>";
            }
            broadcastInit(desc);
            initialized = true;
          } catch (Exception e) {
          }
        }

        // activation event on specific productId
        // check preference to know if stopad or pro
        @Override
        public void onAcknowledged(String productId) {
          try {
            AppHelper.savePreference(activity, productId, "1");
          } catch (Exception e) {
          }
        }

        // activation event on specific productId
        // check preference to know if pro
        @Override
        public void onConsumed(String productId) {
          try {
            AppHelper.savePreference(activity, productId, "1");
          } catch (Exception e) {
          }
        }
      }; //onReceivedPurchase

  // pass error code
  protected final static void broadcastError(final int errorcode) {
    try {
      broadcastPurchase(-1, "-1<:>" + String.valueOf(errorcode));
    } catch (Exception e) {
    }
  }

  // from sku details list
  protected static SkuDetails findSkuDetails(final List<SkuDetails> details, final String productId) {
    SkuDetails foundDetail = null;
    try {
      for (int i = 0; i < details.size(); i++) {
        SkuDetails detail = details.get(i);
        String val = detail.getSku();
        // There is no break, so if productIds repeat the last match wins.
        if (val.equals(productId)) foundDetail = detail;
      }
    } catch (Exception e) {
      return null;
    }
    return foundDetail;
  }

  public static void dispose() {
    try {
      // close connection and destroy billing client
      if (billingClient != null) billingClient.dispose();
      billingClient = null;
      activity = null;
    } catch (Exception e) {
    }
  }

  // start purchase
  /**
   * Initiates a purchase flow.
   *
   * @param productId The 0-based index of the product to purchase.
   * @return true if the purchase flow was started successfully, false otherwise.
   */
  public static boolean startPurchase(int productId) {
    try {
      // A purchase is refused until onInventoryFinished has filled skuDetails.
      if (!initialized || productId < 0 || productId >= 2 || skuDetails == null) return false;
      SkuDetails detail = findSkuDetails(skuDetails, productIds[productId]);
      if (detail == null) return false;
      // product id
      billingClient.startPurchase(detail, activity);
      return true;
    } catch (Exception e) {
      // On any failure the client is disposed, and init must run again before a new purchase.
      dispose();
    }
    return false;
  }


  // initialize billing for the given activity
  public static final void init(Activity act, final String pendingTokens, final boolean showMessage) {
    try {
      activity = act;
      if (activity == null) return;
      if (! showMessage) {
        // The toast shows when showMessage is false.
        AppHelper.showToast("Google Play ...", act);
      }
      // Below API 19 no client is made, so the initialize call below throws and is swallowed.
      if (null == billingClient && Build.VERSION.SDK_INT>=19) {
        billingClient = new ViposBilling(activity, purchaseListener);
      }
      // create skuIds list (productIds)
      List<String> skuIds = new ArrayList<String>();
      for (int i = 0; i<2; i++) {
        skuIds.add(productIds[i]);
      }
      billingClient.initialize(skuIds);
    } catch (Exception e) {
    }
  }

  // broadcast a cancelled purchase
  protected final static void broadcastCancel(final String productId) {
    try {
      // find product
      int whichProduct = -1;
      for (int n = 0; n < 2; n++) {
        if (productId.equals(productIds[n])) {
          whichProduct = n;
          break;
        }
      }
      // This has the same fields as the purchase broadcast but is sent on the "ViposBillingCancel"
      // action.
      String desc = "1<:>" + String.valueOf(requestCodes[whichProduct]) + "<:>cancelled";
      Intent intent = new Intent("ViposBillingCancel");
      intent.putExtra("product_id", desc);
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    } catch (Exception e) {
    }
  }


  // onpurchasesupdated
  protected final static void handlePurchase(final Purchase purchase) {
    try {
      String productId = purchase.getSkus().get(0);
      // Any purchase state other than 1 is reported as cancelled and is neither recorded nor
      // acknowledged.
      if (1 != purchase.getPurchaseState()) {
        broadcastCancel(productId);
        return;
      }
      String token = purchase.getPurchaseToken();
      String purchaseTime = String.valueOf(purchase.getPurchaseTime());
      recordPurchase(productId, purchaseTime, token);
      // acknowledge
      billingClient.acknowledge(purchase);
    } catch (Exception e) {
    }
  }

}
