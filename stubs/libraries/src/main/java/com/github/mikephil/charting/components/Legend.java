// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

/** The chart's legend; this stand-in draws none. */
public class Legend extends ComponentBase {
}
