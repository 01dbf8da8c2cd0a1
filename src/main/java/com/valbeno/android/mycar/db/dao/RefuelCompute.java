/*
 * Computes fuel quantities for refuels, branching on RefuelTypeE. getTotalQuantityUsedDb derives a
 * quantity from one refuel. computeChildRefuelQuantity adds or subtracts the previous refuel's
 * share of a running total, using a private helper for extra-quantity types; requirePreviousRefuel
 * and requireOnlyChildRefuelQuantity tell callers when such a previous refuel is needed.
 * validateRefuelWithExtraQuantity checks entered figures against the car's tank size. For the four
 * partial-with-extra types, a tank size of 0 or less skips the arithmetic.
 */
package com.valbeno.android.mycar.db.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;

public class RefuelCompute {
	public static double getTotalQuantityUsedDb(double tankSize, RefuelItemShortVO vo){
		double qty=0.0;

		RefuelTypeE refuelType=vo.getRefuelTypeValueE();
		// With a 50 tank: QUANTITY_BEFORE with extra 20 gives 30, and QUANTITY_AFTER with extra 45
		// and quantities 30+0 gives 35. The gauge types treat extra as a fraction of the tank:
		// GAUGE_BEFORE 0.25 gives 37.5, and GAUGE_AFTER 0.9 with quantity 20 gives 25.
		if(RefuelTypeE.PARTIAL_WITH_QUANTITY_BEFORE.equals(refuelType)){
			//only computed when tankSize is > 0
			if(tankSize>0){
				qty=tankSize-vo.getPartialQuantityExtraInfoDb();
			}
		}else if(RefuelTypeE.PARTIAL_WITH_QUANTITY_AFTER.equals(refuelType)){
			//only computed when tankSize is > 0
			if(tankSize>0){
				qty=tankSize-vo.getPartialQuantityExtraInfoDb()+vo.getQuantityDb()+vo.getQuantity2Db();
			}
		}else if(RefuelTypeE.PARTIAL_WITH_GAUGE_BEFORE.equals(refuelType)){
			if(tankSize>0){
				qty=tankSize*(1.0-vo.getPartialQuantityExtraInfoDb());
			}
		}else if(RefuelTypeE.PARTIAL_WITH_GAUGE_AFTER.equals(refuelType)){
			if(tankSize>0){
				qty=vo.getQuantityDb()+(tankSize*(1.0-vo.getPartialQuantityExtraInfoDb()));
			}
		}else{
			// Every other type uses both stored quantities as they are.
			qty=vo.getQuantityDb()+vo.getQuantity2Db();
		}

		return qty;
	}

	public static boolean requirePreviousRefuel(RefuelItemShortVO vo){
		// True for every type except FULL and MISSED_FULL, including a null type.
		return (!RefuelTypeE.FULL.equals(vo.getRefuelTypeValueE()))
				&& (!RefuelTypeE.MISSED_FULL.equals(vo.getRefuelTypeValueE()));
	}

	public static boolean requireOnlyChildRefuelQuantity(
			RefuelItemShortVO previous,
			RefuelItemShortVO current){
		return
				//Note: for milage compute, current refuel quantity is not required
				previous.getRefuelTypeValueE().isWithExtraQuantity()
						&& current.getRefuelTypeValueE().isWithExtraQuantity();
	}

	private static double addQuantityFromPreviousRefuelDbForExtraQuantityRefuel(
			double tankSize,
			RefuelItemShortVO previous,
			double totalQty){
		RefuelTypeE refuelType=previous.getRefuelTypeValueE();
		// Partial types shrink the total by the tank room the previous refuel left unfilled. For
		// example, with a 50 tank, QUANTITY_BEFORE with extra 20 and quantity 25 leaves a diff of
		// 5, so the total drops by 5.
		if(RefuelTypeE.PARTIAL_WITH_QUANTITY_BEFORE.equals(refuelType)){
			if(tankSize>0){
				double diff=tankSize-previous.getPartialQuantityExtraInfoDb();
				diff=diff-previous.getQuantityDb();
				totalQty=totalQty-diff;
			}
		}else if(RefuelTypeE.PARTIAL_WITH_QUANTITY_AFTER.equals(refuelType)){
			if(tankSize>0){
				double diff=tankSize-previous.getPartialQuantityExtraInfoDb();
				totalQty=totalQty-diff;
			}
		}else if(RefuelTypeE.PARTIAL_WITH_GAUGE_BEFORE.equals(refuelType)){
			if(tankSize>0){
				double diff=tankSize*(1.0-previous.getPartialQuantityExtraInfoDb());
				diff=diff-previous.getQuantityDb();
				totalQty=totalQty-diff;
			}
		}else if(RefuelTypeE.PARTIAL_WITH_GAUGE_AFTER.equals(refuelType)){
			if(tankSize>0){
				double diff=tankSize*(1.0-previous.getPartialQuantityExtraInfoDb());
				totalQty=totalQty-diff;
			}
		}else{
			// A previous refuel without extra information simply adds both its quantities.
			totalQty+=previous.getQuantityDb()+previous.getQuantity2Db();
		}
		return totalQty;
	}

	public static double computeChildRefuelQuantity(double tankSize,
			RefuelItemShortVO previous,
			RefuelItemShortVO current,
			double totalQty){
		RefuelTypeE previousRefuelType=previous.getRefuelTypeValueE();
		RefuelTypeE refuelType=current.getRefuelTypeValueE();
		if(RefuelTypeE.FULL.equals(refuelType)){
			if(RefuelTypeE.PARTIAL_WITH_GAUGE_AFTER.equals(previousRefuelType)){
				//Special case to full. On gauge after, qty in db is already the one used.
				totalQty+=previous.getQuantityDb();
				//Note, this is not the qty to be saved, but the one exceeded from the last partial.
				//Only used to compute milage
			}else{
				totalQty+=previous.getQuantityDb()+previous.getQuantity2Db();
			}
		}else if(refuelType.isWithExtraQuantity()){
			totalQty=
					addQuantityFromPreviousRefuelDbForExtraQuantityRefuel(
							tankSize, previous, totalQty);
		}else if(RefuelTypeE.PARTIAL.equals(refuelType)){
			//This is the normal case, and in this case previous refuel quantity is already saved in the DB
			totalQty+=previous.getQuantityDb()+previous.getQuantity2Db();
		}

		return totalQty;
	}

	public static boolean validateRefuelWithExtraQuantity(MyCarDbAdapter dbAdapter, RefuelItemVO vo){
		boolean validation=true;

		double qty=0d;
		double tankSize = 0;

		// A car name with no stored car makes this dereference throw. A tank size of 0 disables
		// every check below, because each one requires tankSize>0.
		tankSize = CarDao.getCarByName(dbAdapter, vo.getCarName()).getTankSizeDb();
		RefuelTypeE refuelType=vo.getRefuelTypeValueE();
		if(RefuelTypeE.PARTIAL_WITH_QUANTITY_BEFORE.equals(refuelType)){
			qty=vo.getPartialQuantityExtraInfoDb();
			qty+=vo.getQuantityDb();
			// With a 50 tank, an extra of 30 plus an added 25 gives 55, which overfills the tank
			// and fails.
			if(tankSize>0&&qty>tankSize){
				validation=false;
			}
		}else if(RefuelTypeE.PARTIAL_WITH_QUANTITY_AFTER.equals(refuelType)){
			qty=vo.getPartialQuantityExtraInfoDb();
			// The level after refuelling can't be below the amount just added; for example, an
			// extra of 20 after adding 25 fails.
			if(tankSize>0&&qty<vo.getQuantityDb()){
				validation=false;
			}
		}else if(RefuelTypeE.PARTIAL_WITH_GAUGE_BEFORE.equals(refuelType)){
			qty=vo.getPartialQuantityExtraInfoDb();
			// The gauge fraction becomes a volume; for example, 0.5 of a 50 tank plus 30 added
			// gives 55 and fails.
			qty*=tankSize;
			qty+=vo.getQuantityDb();
			if(tankSize>0&&qty>tankSize){
				validation=false;
			}
		}else if(RefuelTypeE.PARTIAL_WITH_GAUGE_AFTER.equals(refuelType)){
			qty=vo.getPartialQuantityExtraInfoDb();
			qty*=tankSize;
			if(tankSize>0&&qty<vo.getQuantityDb()){
				validation=false;
			}
		}

		// Types outside the four extra-quantity branches always pass.
		return validation;

	}
}
