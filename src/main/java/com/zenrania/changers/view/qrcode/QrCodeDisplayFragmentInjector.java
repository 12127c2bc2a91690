package com.zenrania.changers.view.qrcode;

/**
 * Hilt_QrCodeDisplayFragment casts its component to this type.
 */
public interface QrCodeDisplayFragmentInjector {
  void inject(QrCodeInviteFragment qrCodeInviteFragment);
}
