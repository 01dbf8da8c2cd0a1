package com.valbeno.android.mycar.chart;

import android.content.Context;

import java.io.Serializable;

/**
 * Interficie para las clases que permitan representar un grafico.
 * 
 * 
 */
public interface IChart extends Serializable {

   /**
    * Shared key name. Because IChart extends Serializable, every implementation and each of its
    * fields must stay serializable.
    */
   public static final String CHART = "chart";

   /**
    * Builds the data to draw. The implementations here open and close their own database adapter,
    * so each call runs fresh queries and returns a new GraphData.
    */
   GraphData execute(Context context);

   /**
    * Descripcion del grafico.
    *
    * @param context Contexto.
    * @return Descripcion del grafico.
    */
   String getDesc(Context context);

   /**
    * Obtiene la Activity que se mostrara para este IChart.
    * 
    * @return El valor de la propiedad Activity.
    */
   Class<?> getChartActivityClass();

	/**
	 * Obtiene el valor de la propiedad LeftBorderColor.
	 * </br>
	 * Este valor se usa para marcar el color del borde izquierdo de la opcion que encapsula
	 * el grafico.
	 * </br>
	 * El valor se muestra en el menu y en el Dashboard.
	 *
	 * @return El valor de la propiedad LeftBorderColor.
	 */
	int getLeftBorderColor();

   /**
    * Devuelve el identificador del drawable que se mostrara en el Dashboard.
    * 
    * @return Identificador del drawable que se mostrara en el Dashboard.
    */
   int getDrawableImage();

	/**
	 * Nombre del gráfico. Idealmente definido en el fichero de properties.
	 *
	 * @param context Contexto.
	 * @return Nombre del grafico.
	 */
	String getName(Context context);

	/**
   * Devuelve el identificador del proximo grafico a realizar justo despues
   * de haber hecho este.
   * 
   * @return Valor de la propiedad NextChartPosition.
   */
   public int nextChartPosition();

	/**
	 * Obtiene el texto para el eje X del gráfico.
	 *
	 * @param context Contexto
	 * @return Texto para el eje X del gráfico.
	 */
	String getXUnit(Context context);

   /**
    * Devuelve el identificador del grafico anterior.
    * 
    * @return Identificador del grafico anterior.
    */
   int previousChartPosition();

   /**
    * A la hora de desplazarnos entre diferentes graficos, es necesario
    * indicar cual es el siguiente.
    * 
    * Dado que es bidireccional (puede mostrarse el primero desde el ultimo
    * hacia adelante, este método ya estara disponible al acceder al grafico
    * pero no se podra inicializar desde una implementacion.
    * 
    * @param nextChartPosition Grafico siguiente.
    */
   void setNextChartPosition(int nextChartPosition);

   /**
    * A la hora de desplazarnos entre diferentes graficos, es necesario
    * indicar cual es el anterior.
    * 
    * Dado que es bidireccional (puede mostrarse el ultimo desde el primero
    * hacia atras, este método ya estara disponible al acceder al grafico
    * pero no se podra inicializar desde una implementacion.
    * 
    * @param previousChartPosition Grafico anterior.
    */
   void setPreviousChartPosition(int previousChartPosition);

   /**
    * Indica si el grafico es visible.
    * 
    * El comportamiento habitual es mostrar la opcion de grafico si contiene datos. En ocasiones,
    * bien por las condiciones internas del grafico, bien porque una opcion del grafico depende
    * de la configuracion de la aplicacion, el grafico no se debe mostrar.
    * 
    * @param context Contexto.
    * 
    * @return {@code true} si el grafico es visible, {@code false} en caso contrario
    */
   boolean isVisible(Context context);
}
