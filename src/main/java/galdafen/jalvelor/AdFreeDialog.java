/*
 * Shows a two-option dialog for an in-app product: removing ads by purchase, shown with the
 * product's title, description and price, or watching an ad, whose row is hidden when
 * AppPreferences says so. The caller supplies the product through setProduct and a
 * PurchaseListener through setListener before showing it. onCreateView inflates the layout and
 * initViews fills it from the product. A click on the buy button reports which option is checked
 * and closes the dialog.
 */
package galdafen.jalvelor;

import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.jalvelor.common.AppPreferences;

public class AdFreeDialog extends DialogFragment implements View.OnClickListener {

  /**
   * Receives 0 when the remove-ad option is checked at the buy click and 1 otherwise.
   */
  public interface PurchaseListener {
    void onPurchase(int btnIdx);
  }

  private Button buyButton;
  private RadioButton removeAdRadio;
  private TextView removeAdDescription;
  private TextView removeAdPrice;
  private RadioButton watchAdRadio;
  private TextView watchAdDescription;
  private TextView watchAdPrice;
  private PurchaseListener purchaseListener;
  /**
   * Read by initViews for title, description and price; if it is still null when the view is
   * created, those reads throw.
   */
  private com.anjlab.android.iab.v3.SkuDetails product;

  /**
   * Reads the product fields, so setProduct must be called before the view is
   * created.
   */
  private void initViews(View v) {
    removeAdRadio = (RadioButton) v.findViewById(R.id.radio_remove_ad);
    removeAdDescription = (TextView) v.findViewById(R.id.txt_remove_ad_description);
    removeAdPrice = (TextView) v.findViewById(R.id.txt_remove_ad_price);

    watchAdRadio = (RadioButton) v.findViewById(R.id.radio_watch_ad);
    watchAdDescription = (TextView) v.findViewById(R.id.txt_watch_ad_description);
    watchAdPrice = (TextView) v.findViewById(R.id.txt_watch_ad_price);
    // Remove-ad starts checked, so a buy click with no other choice reports 0 and the button keeps
    // the text from the layout.
    removeAdRadio.setChecked(true);
    // Strip the parenthesised suffix from the product title
    removeAdRadio.setText(product.title.replaceAll("\\(.*\\)", ""));
    removeAdDescription.setText(product.description);
    removeAdPrice.setText(product.priceText);
    buyButton = (Button) v.findViewById(R.id.btn_buy);
    removeAdRadio.setOnClickListener(this);
    watchAdRadio.setOnClickListener(this);
    buyButton.setOnClickListener(this);

    // Only the watch-ad row is hidden; removeAdRadio stays checked and can't be unchecked by
    // tapping it again, so a buy click then always reports 0.
    if(AppPreferences.shouldHideWatchAd(getActivity())){
      watchAdRadio.setVisibility(View.GONE);
      watchAdDescription.setVisibility(View.GONE);
      watchAdPrice.setVisibility(View.GONE);
    }
  }

  public void setProduct(com.anjlab.android.iab.v3.SkuDetails product) {
    this.product = product;
  }

  public void setListener(PurchaseListener listener) {
    purchaseListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dlg = super.onCreateDialog(savedInstanceState);
    // With a window, the title bar is dropped and the background made transparent, so only the
    // inflated layout's own background is drawn.
    if (dlg.getWindow() != null) {
      dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    } else {
      setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }
    return dlg;
  }

  @Override public void onClick(View v) {
    // The two options are kept exclusive in code: each radio click unchecks the other one and
    // relabels the buy button to match.
    switch (v.getId()) {
      case R.id.btn_buy:
        if (purchaseListener != null) {
          // The listener is optional; dismiss runs either way, so with no listener a buy click
          // only closes the dialog.
          purchaseListener.onPurchase(removeAdRadio.isChecked() ? 0 : 1);
        }
        dismiss();
        break;
      case R.id.radio_remove_ad:
        watchAdRadio.setChecked(false);
        buyButton.setText(R.string.buy);
        break;
      case R.id.radio_watch_ad:
        removeAdRadio.setChecked(false);
        buyButton.setText(R.string.watch);
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View vLayout = inflater.inflate(R.layout.dialog_adfree, container, false);
    initViews(vLayout);
    return vLayout;
  }
}
