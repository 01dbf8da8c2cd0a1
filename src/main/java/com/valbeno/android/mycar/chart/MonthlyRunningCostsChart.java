package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;

/**
 * Implementacion de {@link IChart} que muestra el gasto mensual.
 *
 *
 */
public class MonthlyRunningCostsChart extends MonthlyChart {

   private static final long serialVersionUID = 1L;

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public GraphData execute(Context context) {
      final GraphMonthlyData serieData = new GraphMonthlyData();

      final MyCarDbAdapter adapter = new MyCarDbAdapter(context);

      try {
         adapter.openReadable();
         loadData(context, serieData, adapter);

         // Si solo se dispone del total, ocultamos dicho elemento.
         if (1 == serieData.serie.size()) {
            serieData.serie.clear();
         }
      } finally {
         adapter.close();
      }

      return serieData;
   }

	/**
	 * Expects column 0 = car name, 1 = month number 1 to 12 as text, and 2 = amount, with rows
	 * grouped by car. Rows with a null month are skipped and do not count as a car change.
	 */
	private void loadData(final Context context, final GraphMonthlyData serieData, final MyCarDbAdapter db) {
		// Ahora obtengo todos los costes.
		String carName = null;
		String costName = null;
      Cursor cursor = null;

		try {
         cursor = GlobalStatsDao.getRunningCostsForMonthlyCostsChart(db, new ItemsQuery(true));

         if (cursor != null && cursor.getCount() > 0) {
				// Primero añado el total de todos los gastos.
				final GraphMonthlyData.MonthlyData totalData = new GraphMonthlyData.MonthlyData();
				totalData.setDiscardDecimal(true);
				serieData.serie.add(totalData);

				// Ahora añado los datos de cada serie.
				GraphMonthlyData.MonthlyData monthlyData = new GraphMonthlyData.MonthlyData();
            monthlyData.setDiscardDecimal(true);

				while (cursor.moveToNext()) {
               // Obtengo los datos de la consulta.
					carName = cursor.getString(0);
					String monthStr = cursor.getString(1);
					if (monthStr != null) {
						// Integer.valueOf throws NumberFormatException on text that is not a
						// number.
						final int month = Integer.valueOf(monthStr);
						final double value = cursor.getDouble(2);

						// Si estamos en un nuevo vehiculo.
						if (costName != null && !costName.equals(carName)) {
							// Añado un elemento a la lista con los datos anteriores.
							serieData.serie.add(monthlyData);

							// Reseteo para los nuevos datos.
							monthlyData = new GraphMonthlyData.MonthlyData();
							monthlyData.setDiscardDecimal(true);
							monthlyData.label = carName;
						} else if (costName == null) {
							monthlyData.label = carName;
						}

                  // Acumulo los diferentes datos.
						monthlyData.monthData[month - 1] += value;
						totalData.monthData[month - 1] += value;

						costName = carName;
					}
				}

				// Por último, añado la serie con los gastos de ese vehiculo.
				serieData.serie.add(monthlyData);
			}
		} finally {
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
   public String getDesc(Context context) {
      return context.getString(R.string.chart_monthly_costs_detailed);
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getName(Context context) {
      return context.getString(R.string.chart_monthly_costs_summary);
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getXUnit(Context context) {
      // The unit shown is the currency from the user's preferences.
      return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
   }

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public boolean isWithItemFilter() {
     return true;
	}
}
