/*
 * Gathers the view-level injection contracts, including RefreshableViewInjector from a shared
 * client package, into one abstract Hilt ViewComponent, the level whose builder AppViewContracts
 * exposes.
 */
package com.zenrania.changers.app;

import com.zenrania.changers.view.challenge.barwidget.BarWidgetViewInjector;
import com.zenrania.changers.view.challenge.widget.RankingsOverviewInjector;
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersListInjector;
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersWidgetInjector;
import com.zenrania.commonclient.view.shared.RefreshableViewInjector;

/**
 * It declares nothing itself, so the concrete view component must implement each method of these
 * interfaces.
 */
public abstract class WidgetContracts  implements 
                                BarWidgetViewInjector, 
                                RankingsOverviewInjector, 
                                MyVouchersListInjector, 
                                MyVouchersWidgetInjector, 
                                
                                RefreshableViewInjector, 
                                dagger.hilt.android.components.ViewComponent,
                                dagger.hilt.internal.GeneratedComponent {
}
