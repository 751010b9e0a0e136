/*
 * Raw Comparator type that GVector.Sort takes for ordering elements.
 */
package com.briroto.platform;

import java.util.Comparator;

public interface GComparator extends Comparator
{
}
