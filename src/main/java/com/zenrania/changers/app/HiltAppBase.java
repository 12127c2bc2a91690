package com.zenrania.changers.app;

/**
 * Abstract and empty. A concrete subclass must implement all listed interfaces' abstract methods.
 */
public abstract class HiltAppBase implements dagger.hilt.android.b.b_2, 
                                        dagger.hilt.android.c.d.a_2.a_3,
                                        dagger.hilt.android.c.d.b_2.d_2,
                                        e.c.b.a_2 {
}
