/*
 * Builds month-by-month fuel efficiency series for a monthly bar chart: one total series first,
 * then one series per run of refuels that share a car and fuel type. execute opens the database,
 * adds the total series, and calls manageRefuels. manageRefuels walks the refuel rows and fills
 * per-series month arrays and the shared total arrays in the same pass. When the month changes
 * between two refuels, the later refuel's distance and quantity are split over the months in
 * between in proportion to days. computeMonthlyData then turns each pair of sums into quantity per
 * 100 distance units, in the user's units. distanceBased switches the whole chart between
 * kilometres and hours.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implementacion de {@link IChart} que muestra el consumo mensual.
 *
 *
 */
public class MonthlyFuelEfficiencyChart extends MonthlyChart {

   private static final long serialVersionUID = 1L;

   /** Indica si el gráfico se basa en la distancia (TRUE) o en el tiempo (FALSE). */
   private boolean distanceBased;

   /**
    * The no-argument constructor builds the distance-based variant.
    */
   public MonthlyFuelEfficiencyChart() {
      distanceBased = true;
   }

   public MonthlyFuelEfficiencyChart(boolean distanceBased) {
      this.distanceBased = distanceBased;
   }

   /**
    * Adds the part of one refuel that falls in a given month, scaling each value by
    * numberOfDaysInMonth / numberOfDaysRefuels. For example, 600 distance over a 30-day gap, with
    * 10 of those days in the month, adds 200. The series arrays belong to the current car, while
    * the totals collect every car. referenceValue is added only to the series distance, and
    * callers pass 0.
    */
   private void addCurrentRefuel1(double[] serieDistance,
                                  double[] serieQuantity,
                                  double[] totalDistance,
                                  double[] totalQuantity,
                                  RefuelItemShortVO currentItem,
                                  long numberOfDaysRefuels,
                                  int currentMonth,
                                  int numberOfDaysInMonth,
                                  double referenceValue){
      serieDistance[currentMonth] += (currentItem.getFuelEfficiencyDistDb()+referenceValue)*numberOfDaysInMonth/numberOfDaysRefuels;
      totalDistance[currentMonth] += currentItem.getFuelEfficiencyDistDb()*numberOfDaysInMonth/numberOfDaysRefuels;

      serieQuantity[currentMonth] += currentItem.getFuelEfficiencyQuantityDb()*numberOfDaysInMonth/numberOfDaysRefuels;
      totalQuantity[currentMonth] += currentItem.getFuelEfficiencyQuantityDb()*numberOfDaysInMonth/numberOfDaysRefuels;
   }

   /**
    * Adds the whole refuel to a single month, for refuels that are not spread across months.
    */
   private void addCurrentRefuel2(double[] serieDistance,
                                  double[] serieQuantity,
                                  double[] totalDistance,
                                  double[] totalQuantity,
                                  RefuelItemShortVO currentItem,
                                  int currentMonth,
                                  double referenceValue){
      serieDistance[currentMonth] += currentItem.getFuelEfficiencyDistDb()+referenceValue;
      totalDistance[currentMonth] += currentItem.getFuelEfficiencyDistDb();

      serieQuantity[currentMonth] += currentItem.getFuelEfficiencyQuantityDb();
      totalQuantity[currentMonth] += currentItem.getFuelEfficiencyQuantityDb();
   }

   /**
    * For each of the 12 months with positive distance, stores quantity × 100 / distance and then
    * converts it to the configured unit. For example, 45 litres over 600 km gives 7.5 before
    * conversion. Months with no distance keep whatever monthData already held.
    */
   private void computeMonthlyData(Context context,
                                   double[] distances, double[] quantities,
                                   String carName, FuelTypeE type,
                                   GraphMonthlyData.MonthlyData monthlyData,
                                   List<String> vehiculesBiFuel) {
      monthlyData.fuelTypeE = type;
      for (int i = 0; i < 12; i++) {
         double distance = distances[i];
         // Skipping months with zero distance avoids dividing by zero for months that have no
         // refuels.
         if (distance > 0) {
            // Calculo los litros cada 100 kms o cada 100 horas.
            monthlyData.monthData[i] = quantities[i] * 100 / distance;

            // Convierto los datos al sistema de medida configurado.
            monthlyData.monthData[i] = ConverterUtils.getUserFuelEfficiency(monthlyData.monthData[i], getDistanceUnit());
         }
      }

      // A null carName marks the total series, whose label is left untouched.
      if (carName != null) {
         final StringBuilder label = new StringBuilder(carName);
         // The short fuel type text is appended only for cars in the bi-fuel list whose fuel type
         // asks for chart labels, giving labels like "name/type".
         if (type != null && type.isDisplayLabelInCharts() && vehiculesBiFuel != null) {
            if (vehiculesBiFuel.contains(carName)) {
               label.append("/");
               label.append(context.getString(type.getTextIdShort()));
            }
         }
         monthlyData.label = label.toString();
      }
   }

   private DistanceUnitE getDistanceUnit() {
      return this.distanceBased?DistanceUnitE.KMS:DistanceUnitE.HOURS;
   }

   /**
    * Reads refuels for the chosen distance mode and adds one MonthlyData to serieData for each run
    * of rows with the same car and fuel type. Consecutive rows are grouped, so a car that appears
    * again later starts a separate series. totalDistance and totalQuantity are the arrays for the
    * total series and are filled in place.
    */
   private void manageRefuels(Context context, GraphMonthlyData serieData, MyCarDbAdapter adapter,
                              double[] totalDistance, double[] totalQuantity, List<String> vehiculesBiFuel) {
      Cursor cursor = null;
      // currentCar, fuelType and fromDate carry the previous row's values from one loop pass to
      // the next.
      String currentCar = null;
      FuelTypeE fuelType = null;
      Date fromDate = null;
      try {
         GraphMonthlyData.MonthlyData monthlyData = new GraphMonthlyData.MonthlyData();
         double[] seriesDistance = new double[12];
         double[] seriesQuantity = new double[12];
         // Me recorro todos los repostajes para mostrar el consumo.
         cursor = RefuelDao.getAllRefuelsForMonthlyFuelEfficiencyChart(adapter, new ItemsQuery(true), this.distanceBased);
         if (cursor != null && cursor.getCount() > 0) {
            // Obtengo el primer registro.
            while (cursor.moveToNext()) {
               final RefuelItemShortVO currentItem = RefuelDao.parseShortCursor(cursor);

               // Si estamos en un nuevo vehiculo.
               if (currentCar != null && (!currentCar.equals(currentItem.getCarName()) || !currentItem.getFuelType().equals(fuelType))) {
                  // Añado un elemento a la lista con los datos anteriores.
                  computeMonthlyData(context, seriesDistance, seriesQuantity, currentCar, fuelType, monthlyData, vehiculesBiFuel);
                  serieData.serie.add(monthlyData);

                  // Reseteo para los nuevos datos.
                  seriesDistance = new double[12];
                  seriesQuantity = new double[12];
                  monthlyData = new GraphMonthlyData.MonthlyData();
                  // Clearing fromDate stops the next car's first refuel from being split against
                  // the previous car's date.
                  fromDate = null;
               }

               currentCar = currentItem.getCarName();
               fuelType = currentItem.getFuelType();

               // Cada repostaje, se guarda la decha y además, la cantidad de litros repostada.
               if (fromDate != null && !fromDate.equals(currentItem.getRefuelDate())) {
                  final int toMonth = DateUtils.getMonth(currentItem.getRefuelDate());
                  // Si ha cambiado el mes entre repostajes, reparto el consumo proporcionalmente entre los meses.
                  if(DateUtils.monthsBetween(fromDate, currentItem.getRefuelDate())>0){
                     // numberOfDays is the gap that the refuel's consumption is spread over.
                     final long numberOfDays = DateUtils.daysBetweenIgnoreHour(fromDate, currentItem.getRefuelDate());
                     // Recorro los dias transcurridos desde el ultimo repostajes.
                     final int fromMonth = DateUtils.getMonth(fromDate);
                     final Calendar cal = Calendar.getInstance();
                     cal.setTime(fromDate);
                     // Each pass covers one calendar month and advances i by the days counted in
                     // it, stopping once the gap is used up. For a 49-day gap from 20 January to
                     // 10 March in a non-leap year, the months get 11, 28 and 10 days.
                     for(int i=0; i<numberOfDays; ){
                        // Months are compared by Calendar.MONTH alone, without the year.
                        int month = cal.get(Calendar.MONTH);
                        int monthCount;
                        if(month == fromMonth){
                           // In the starting month, only the days after fromDate's day count: from
                           // the 20th of a 31-day month this gives 11.
                           monthCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH)-cal.get(Calendar.DAY_OF_MONTH);
                        }else if(month == toMonth){
                           Calendar calToRefuel = Calendar.getInstance();
                           calToRefuel.setTime(currentItem.getRefuelDate());
                           // In the refuel's own month, the days up to and including its day of
                           // month count.
                           monthCount = calToRefuel.get(Calendar.DAY_OF_MONTH);
                        }else{
                           // A month lying wholly between the two refuels counts all its days.
                           monthCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                        }
                        addCurrentRefuel1(seriesDistance, seriesQuantity, totalDistance, totalQuantity,
                                          currentItem, numberOfDays, month, monthCount, 0);
                        i+=monthCount;
                        // Moving to day 1 before adding a month keeps a date such as the 31st from
                        // rolling over past the following short month.
                        cal.set(Calendar.DAY_OF_MONTH,1);
                        cal.add(Calendar.MONTH, 1);
                     }
                     fromDate = currentItem.getRefuelDate();
                     // continue skips addCurrentRefuel2 so the spread refuel is not also added
                     // whole to its month.
                     continue;
                  }
               }
               addCurrentRefuel2(seriesDistance, seriesQuantity, totalDistance, totalQuantity, currentItem,
                                 DateUtils.getMonth(currentItem.getRefuelDate()), 0);

               fromDate = currentItem.getRefuelDate();
            }

            // Añado el ultimo elemento a la lista.
            computeMonthlyData(context, seriesDistance, seriesQuantity, currentCar, fuelType, monthlyData, vehiculesBiFuel);
            serieData.serie.add(monthlyData);
         }
      }finally {
         if(cursor != null){
            cursor.close();
         }
      }
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public GraphData execute(Context context) {
      GraphMonthlyData serieData = new GraphMonthlyData();

      MyCarDbAdapter adapter = new MyCarDbAdapter(context);
      double[] seriesDistance;
      double[] seriesQuantity;

      try {
         adapter.openReadable();

         // Cargo todos los vehiculos y comprueblo cuales son flex-fuel.
         List<String> vehiculesBiFuel = CarDao.getAllBiFuelCarsList(adapter);

         seriesDistance = new double[12];
         seriesQuantity = new double[12];

         // A partir de aqui, recorro repostaje a repostaje para añadir el consumo.
         GraphMonthlyData.MonthlyData monthlyData = new GraphMonthlyData.MonthlyData();
         // The total series is added first, so it sits at index 0, ahead of every per-car series
         // that manageRefuels appends.
         serieData.serie.add(monthlyData);
         manageRefuels(context, serieData, adapter, seriesDistance, seriesQuantity, vehiculesBiFuel);

         // Calculo el consumo total.
         computeMonthlyData(context, seriesDistance, seriesQuantity, null, null, monthlyData, vehiculesBiFuel);

         // Si solo se dispone del total, ocultamos dicho elemento.
         if(1 == serieData.serie.size()){
            serieData.serie.clear();
         }
      }finally {
         // The adapter is closed even when a query throws.
         adapter.close();
      }
      return serieData;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getDesc(Context context) {
      return context.getString(R.string.chart_monthly_fuel_efficiency_detailed);
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getName(Context context) {
      // The time-based variant has the same name with the duration text appended in brackets.
      if(this.distanceBased) {
         return context.getString(R.string.chart_monthly_fuel_efficiency_summary);
      }else{
         return context.getString(R.string.chart_monthly_fuel_efficiency_summary)+" ["+context.getString(R.string.duration)+"]";
      }
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
	public String getXUnit(Context context) {
      // PETROL serves as a generic source of the efficiency unit text, combined with this chart's
      // kilometres or hours unit.
      return FuelTypeE.PETROL.getFuelEfficiencyUnitText(context, getDistanceUnit());
   }

	@Override
	public boolean isVisible(final Context context) {
		final MyCarDbAdapter db = new MyCarDbAdapter(context);
		try {
			db.openReadable();
			final CarDao.VehicilesDistanceUnits vehicles = CarDao.getVehiculesDistanceUnits(db);
			// The chart shows only if at least one car uses the matching kind of unit, distance or
			// duration.
			if (distanceBased && vehicles.distanceCount > 0) {
				return true;
			} else if (!distanceBased && vehicles.durationCount > 0) {
				return true;
			}
			return false;
		} finally {
			db.close();
		}
	}
}
