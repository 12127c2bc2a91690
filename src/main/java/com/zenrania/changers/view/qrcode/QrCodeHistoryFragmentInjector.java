package com.zenrania.changers.view.qrcode;

/**
 * Hilt_QrCodeFragment casts its component to this type.
 */
public interface QrCodeHistoryFragmentInjector {
  void inject(QrCodeFragment qrCodeFragment);
}
