package com.zenrania.changers.app;

/**
 * Abstract and empty. A concrete subclass must implement both listed interfaces' abstract methods.
 */
public abstract class HiltComponentBase implements 
                                dagger.hilt.android.b.e_2,
                                dagger.hilt.android.c.c.c_2.b_2,
                                e.c.b.a_2 {
}
