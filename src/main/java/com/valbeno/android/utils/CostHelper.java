package com.valbeno.android.utils;

public class CostHelper {
    /**
     * @param currentPriceS    The fuel price in user units
     * @param currentQuantityS The fuel quantity in user units
     * @param otherChgsS       The additional price entered by the user
     * @param currentCostC     The additional quantity entered by the user
     * @return The cost when both price and quantity are obtained
     */
    public static double getCost(double currentPriceS, double currentQuantityS, String otherChgsS, String currentCostC) {
        // Both values are brought to stored units (per litre, litres) before multiplying, so the
        // cost is the same whatever units the user picked.
        currentPriceS = ConverterUtils.storePrice(currentPriceS);
        currentQuantityS = ConverterUtils.storeQuantity(currentQuantityS);
        double cost = currentPriceS * currentQuantityS;

        if (StringUtils.isNotEmpty(otherChgsS)) {
            double otherChgs = ConverterUtils.storePrice(otherChgsS);
            // The extra charge is multiplied by its own quantity; with no quantity it adds
            // nothing.
            otherChgs = otherChgs * (StringUtils.isNotEmpty(currentCostC) ? ConverterUtils.storeQuantity(currentCostC) : 0d);
            cost += otherChgs;
        }
        return cost;
    }


    public static double getPrice(double currentCost, double currentQuantity) {
        currentQuantity = ConverterUtils.storeQuantity(currentQuantity);
        // Cost over litres gives a per-litre price, which is then converted to the user's price
        // unit.
        currentCost = currentCost / currentQuantity;
        currentCost = ConverterUtils.getUserFuelPrice(currentCost);
        return currentCost;
    }

    public static double getQuantity(double currentCost, double currentPrice) {
        currentPrice = ConverterUtils.storePrice(currentPrice);
        // Cost over the per-litre price gives litres, which are then converted to the user's
        // quantity unit.
        currentCost = currentCost / currentPrice;
        currentCost = ConverterUtils.getUserFuelQuantity(currentCost);
        return currentCost;
    }

}
