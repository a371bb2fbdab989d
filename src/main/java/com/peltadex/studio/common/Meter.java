/*
 * A Monitor that also carries a double value together with min and max bounds.
 */
package com.peltadex.studio.common;

public interface Meter extends Monitor {
        double getValue();
        void setValue(double value);
        double getMin();
        void setMin(double min);
        double getMax();
        void setMax(double max);
}
