package com.zenrania.changers.app;

import javax.inject.Singleton;

@Singleton
public abstract class SingletonAppBase implements AppInjector, 
                                        dagger.hilt.android.c.d.b_2.b_3,
                                        e.c.b.a_2  {
}
