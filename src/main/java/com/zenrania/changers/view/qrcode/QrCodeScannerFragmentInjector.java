package com.zenrania.changers.view.qrcode;

/**
 * Hilt_QrCodeScannerFragment casts its component to this type.
 */
public interface QrCodeScannerFragmentInjector {
  void inject(QrCodeScannerFragment qrCodeScannerFragment);
}
