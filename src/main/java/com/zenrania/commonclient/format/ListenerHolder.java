package com.zenrania.commonclient.format;

/**
 * Exposes a set of listeners of type {@code T}.
 */
public interface ListenerHolder<T> {
  WeakReferenceSet<T> getListeners();

  /**
   * Adds and removes listeners on the set of a {@link ListenerHolder}.
   */
  final class DefaultImpls {
    /**
     * Works on whatever getListeners returns, so a holder must return the same set each time or
     * the listener is lost.
     */
    public static <T> void addListener(final ListenerHolder<T> input, final T data) {
      input.getListeners().add(data);
    }

    public static <T> void removeListener(final ListenerHolder<T> input, final T data) {
      input.getListeners().remove(data);
    }
  }
}
