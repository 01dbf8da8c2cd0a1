/*
 * Loads refuels that have both a recorded efficiency and a computer-reported efficiency, and
 * groups them by car name into one RawData per car. Each point uses the recorded value as x and
 * the computer value as y, both converted with that car's own distance unit. execute sorts each
 * group and returns them in a line-type GraphRawData tagged as refuel data. With no matching rows
 * it returns an empty GraphRawData with the same title and unit.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.chart.view.RawDataItem;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementación de {@link IChart} que muestra el consumo medio por coches.
 *
 * 
 */
public class RadarFuelEfficiencyChart extends GraphRadarChart {

   private static final long serialVersionUID = 1L;

   /**
    * The base query already ends in a WHERE clause, so getData can append filters with AND. Rows
    * where either efficiency is zero are excluded.
    */
   private static final String QUERY =
         "SELECT r._id, c.name, r.efficiency, r.computer_fuel_efficiency, c.distance_unit" +
               " FROM items r" +
               " JOIN cars c ON r.car_id=c._id" +
               " WHERE efficiency<>0 and computer_fuel_efficiency<>0 ";

   /**
    * Appends a placeholder for each filter present and adds its value to params in the same order,
    * so the bound arguments line up with the question marks.
    */
   private static Cursor getData(MyCarDbAdapter db, ItemsQuery query) {
		final List<String> params = new ArrayList<>();

		// Construyo la sentencia.
		final StringBuilder buffer = new StringBuilder();
		buffer.append(QUERY);

		// Añado el where en caso de una búsqueda por vehiculo o por fecha.
		if (query.hasWhereClause()) {
			if (query.getCarName() != null) {
				buffer.append(" AND name=?");
				params.add(query.getCarName());
			}
			if (query.getFromDate() != null) {
            buffer.append(" AND refuelDate>=?");
				params.add(query.getDBFromDate());
			}
			if (query.getTillDate() != null) {
            buffer.append(" AND refuelDate<=?");
				params.add(query.getDBTillDate());
			}
		}

		// Añado el order by.
		buffer.append(" ORDER BY name");

		return db.getMDb().rawQuery(buffer.toString(), params.toArray(new String[params.size()]));
	}

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public GraphData execute(Context context) {
      MyCarDbAdapter db = new MyCarDbAdapter(context);
      Cursor cursor = null;
      // The adapter is opened before the try block, and the finally block closes it.
      db.openReadable();

      try {
         cursor = getData(db, new ItemsQuery(true));
         final List<RawData<Float>> chartData = new ArrayList<>();

         if (cursor != null && cursor.getCount() > 0) {
            // Cargara todos los repostajes existentes para poder cargar el grafico.
            RawData<Float> rawData = new RawData<>();
            String lastCar = null;
            while (cursor.moveToNext()) {
               final String currentCar = cursor.getString(1);
               // A change of car name closes the current group: it is sorted, stored, and replaced
               // with a new RawData.
               if (lastCar != null && !lastCar.equals(currentCar)) {
                  // Añado el registro actual a los datos a representar.
                  rawData.sortItems();
                  chartData.add(rawData);
                  // Me creo el nuevo item para comenzar adicionar.
                  rawData = new RawData<>();
               }
               final RawDataItem<Float> rawDataItem = new RawDataItem<>();
               // The label is set on every row, but within a group it is always the same car name.
               rawData.setLabel(currentCar);

               rawDataItem.mId = cursor.getLong(0);
               rawDataItem.mRecordType = 1;

               // The unit code in column 4 sets how both efficiency values are converted for this
               // row.
               final DistanceUnitE distanceUnit = DistanceUnitE.valueOf(cursor.getInt(4));
               // Column 2 gives the x value and column 3 the y value.
               rawDataItem.mXValue = (float)ConverterUtils.getUserFuelEfficiency(cursor.getDouble(2), distanceUnit);
               rawDataItem.mYValue = (float)ConverterUtils.getUserFuelEfficiency(cursor.getDouble(3), distanceUnit);

               rawData.addItem(rawDataItem);
               lastCar = currentCar;
            }

            // Añado a la lista los datos recien obtenidos.
            rawData.sortItems();
            chartData.add(rawData);

            // The untyped RawData array is needed because Java cannot create a generic array. LINE
            // marks the data as not a bar chart.
            GraphRawData<Float> graphData = new GraphRawData<>(chartData.toArray(new RawData[chartData.size()]),
                                                                         getName(context),
                                                                         getXUnit(context), GraphRawData.LINE);
            graphData.setChartEntity(ChartEntityE.REFUEL);

            return graphData;
         }
      }finally {
         if(cursor != null){
            cursor.close();
         }
         db.close();
      }

      // Reached when the query returns no rows.
      return new GraphRawData<>(new RawData[0],
                                             getName(context), getXUnit(context),
                                             GraphRawData.LINE);
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getDesc(Context context) {
      return context.getString(R.string.chart_radar_fuel_efficiency_desc);
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
	public String getName(Context context) {
      return context.getString(R.string.chart_radar_fuel_efficiency);
	}

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getXUnit(Context context) {
      // The axis unit text is always the kilometre-based one, whatever units the cars use.
      return FuelTypeE.PETROL.getFuelEfficiencyUnitText(context, DistanceUnitE.KMS);
   }

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public boolean isWithItemFilter() {
     return false;
	}
}
