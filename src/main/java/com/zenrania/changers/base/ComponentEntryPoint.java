/*
 * Lets a generated Hilt component inject an ExpandableFragment; HiltFragment casts its component
 * to this type to inject itself.
 */
package com.zenrania.changers.base;

public interface ComponentEntryPoint {
    void inject(ExpandableFragment expandableFragment);
}
