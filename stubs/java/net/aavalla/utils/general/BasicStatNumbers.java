/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Minimum, maximum, median, mean and standard deviation of a collection of numbers, computed
 * when constructed. An empty collection gives 0 for every value.
 */
public class BasicStatNumbers {

    public final double min;
    public final double max;
    public final double median;
    public final double mean;
    /** Population standard deviation. */
    public final double sd;

    public BasicStatNumbers(Collection<? extends Number> values) {
        List<Double> v = new ArrayList<Double>(values.size());
        for (Number n : values) {
            v.add(n.doubleValue());
        }
        Collections.sort(v);
        int n = v.size();
        if (n == 0) {
            min = max = median = mean = sd = 0;
            return;
        }
        double sum = 0;
        for (double d : v) {
            sum += d;
        }
        mean = sum / n;
        double sqSum = 0;
        for (double d : v) {
            sqSum += (d - mean) * (d - mean);
        }
        sd = Math.sqrt(sqSum / n);
        min = v.get(0);
        max = v.get(n - 1);
        median = n % 2 == 1 ? v.get(n / 2) : (v.get(n / 2 - 1) + v.get(n / 2)) / 2;
    }
}
