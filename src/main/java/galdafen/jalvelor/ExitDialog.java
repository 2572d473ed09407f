/*
 * Shows a cancel/confirm dialog with a banner ad placed in its adView container. The caller must
 * pass the banner through setBannerAd before the view is created, and a listener through
 * setConfirmListener before any button is pressed. initViews attaches the banner and logs its load
 * results. onDestroyView detaches it again, so the same banner view can be added on a later
 * creation.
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
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

import app.jalvelor.common.Logger;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

  private View.OnClickListener confirmListener;
  private com.kakao.adfit.ads.ba.BannerAdView bannerAd;
  private FrameLayout adContainer;

  private void initViews(View v) {
    adContainer = (FrameLayout) v.findViewById(R.id.adView);
    v.findViewById(R.id.btn_cancel).setOnClickListener(this);
    v.findViewById(R.id.btn_confirm).setOnClickListener(this);
    // Only load success and failure are logged; ad clicks are ignored.
    bannerAd.setAdListener(new AdListener() {
      @Override public void onAdLoaded() {
        Logger.debug("FragmentExitDialog", "onAdLoaded");
      }

      @Override public void onAdFailed(int errorCode) {
        Logger.error("FragmentExitDialog", "onAdFailed:" + errorCode);
      }

      @Override public void onAdClicked() {
      }
    });
    // A View can have only one parent, so this addView needs the banner detached first, which
    // onDestroyView does.
    adContainer.addView(bannerAd);
  }

  public void setConfirmListener(View.OnClickListener onClickListener){
    confirmListener = onClickListener;
  }

  public void setBannerAd(com.kakao.adfit.ads.ba.BannerAdView bannerAd) {
    this.bannerAd = bannerAd;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dlg = super.onCreateDialog(savedInstanceState);
    if (dlg.getWindow() != null) {
      dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    } else {
      setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }
    return dlg;
  }

  /**
   * Cancel and confirm both land here: the dialog closes first, then the listener gets the clicked
   * view and has to tell the two buttons apart by id.
   */
  @Override public void onClick(View v) {
    dismiss();
    confirmListener.onClick(v);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View vLayout = inflater.inflate(R.layout.dialog_exit, container, false);
    initViews(vLayout);
    return vLayout;
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Frees the banner from this container, so a later view can add it again.
    adContainer.removeAllViews();
  }
}
