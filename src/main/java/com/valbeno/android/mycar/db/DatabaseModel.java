/*
 * Column and table names for the database code, plus the integer codes stored in the refuel_type
 * column. Each column constant holds the exact name declared in the CREATE statements of
 * DatabaseQueries. Those statements spell the names literally, so a renamed constant must be
 * matched there by hand. Several constants in different tables hold the same string, such as
 * car_id, note or pos_curr, and two of them share octane_id.
 */
package com.valbeno.android.mycar.db;

/**
 * Defines names for columns and tables in the internal SQLite database.
 *
 */
public interface DatabaseModel {

    /**
     * 
     * Each row has a system key "_id" for each item. This is used for navigating, 
     * for instance in Cursors   
     *
     */
	
	
	String KEY_ROWID        = "_id";
	
	/**
	 * Used as a column in cars, where it is declared UNIQUE, and in services and bills_type.
	 */
	String KEY_NAME        = "name";		
	
	/**
	 * Declared as a TIMESTAMP column in most tables created in DatabaseQueries, but not in
	 * services_links or statistics.
	 */
	String KEY_LAST_MODIFIED        = "last_modified";	

	/**
	 * A text column found in the same tables as last_modified.
	 */
	String KEY_REMOTE_KEY        = "_rkey";	
	
	/**
	 * ENUMS TABLE
	 * 
	 * This table contains definitions for specific categories. 
	 * --category: is the definition category
	 * --code: is the basic definition
	 * 
	 * 
	 */
	
	String TABLE_ENUMS = "enums";	
	
	/**
	 * Holds one of the category strings from DatabaseEnums, such as "PaymentMethod".
	 */
	String KEY_ENUM_CATEGORY   = "category";	
	/**
	 * Defaults to -1 in the schema. Fuel subtype rows store their fuel type's value here.
	 */
	String KEY_ENUM_PARENT_ID   = "parent_id";		
	String KEY_ENUM_CODE   = "code";		
	

	/**
	 * CAR TABLE
	 */
	
	String TABLE_CAR = "cars";
	
	String KEY_CAR_IMAGE_NAME        = "image_name";
	String KEY_CAR_BUY_DATE        = "buyDate";
	String KEY_CAR_SELL_DATE        = "sellDate";
	
	String KEY_CAR_YEAR        = "year";
	/**
	 * The column is named "made", as declared in DATABASE_CREATE_CARS, even though the constant
	 * says MAKE.
	 */
	String KEY_CAR_MAKE        = "made";
	String KEY_CAR_MODEL        = "model";
	String KEY_CAR_NOTE        = "note";
	
	String KEY_CAR_PLATE_NUMBER        = "plateNumber";
	
	String KEY_CAR_INSURANCE_POLICY        = "insurance_policy";
	
	String KEY_CAR_VIN        = "vin";
	
	/**
	 * Same column name as KEY_REFUEL_FUEL_SUBTYPE_ID. It is declared integer in cars but real in
	 * items.
	 */
	String KEY_CAR_FUEL_SUBTYPE_ID = "octane_id";
	
	String KEY_CAR_FUEL_TYPE = "car_fuel_type";

	String KEY_CAR_DRIVE_TYPE = "drive_type";

	String KEY_CAR_ROAD_TYPE = "road_type";
	
	String KEY_CAR_USE_AC = "use_ac";
	
	String KEY_CAR_USE_TRAILER = "use_trailer";
	
	/**
	 * Declared boolean with a default of true.
	 */
	String KEY_CAR_TANK_INIT_FULL = "tank_init_full";
	
	/**
	 * Defaults to 0 and is copied into car_stats_vw.
	 */
	String KEY_CAR_DISPLAY_RANK = "display_rank";
	String KEY_CAR_DISTANCE_UNIT = "distance_unit";
	
	/**
	 * car_stats_vw adds this to the summed refuel distances to give mileage: 10000 plus refuels of
	 * 300 and 450 gives 10750.
	 */
	String KEY_CAR_INIT_MILEAGE = "init_mileage";
	String KEY_CAR_PURCHASE_INIT_MILEAGE = "purchase_init_mileage";
	String KEY_CAR_INIT_COST = "initial_cost"; 
	String KEY_CAR_INIT_COST_POS_CURRENCY_RATE = "init_cost_pos_curr_rate";
	String KEY_CAR_INIT_COST_POS_CURRENCY = "init_cost_pos_curr";
	String KEY_CAR_INIT_COST_COST_DEF_CURRENCY = "init_cost_cost_def_curr";
	
	String KEY_CAR_PRICE = "price";
	
	/**
	 * Price is stored with a real rate, a text currency and a second real amount. The same three
	 * columns repeat for initial cost, sell price, refuels, service records and bills.
	 */
	String KEY_CAR_PRICE_POS_CURRENCY_RATE = "price_pos_curr_rate";
	String KEY_CAR_PRICE_POS_CURRENCY = "price_pos_curr";
	String KEY_CAR_PRICE_COST_DEF_CURRENCY = "price_cost_def_curr";
	
	String KEY_CAR_SELL_PRICE = "sellPrice";
	
	String KEY_CAR_SELL_PRICE_POS_CURRENCY_RATE = "sell_price_pos_curr_rate";
	String KEY_CAR_SELL_PRICE_POS_CURRENCY = "sell_price_pos_curr";
	String KEY_CAR_SELL_PRICE_COST_DEF_CURRENCY = "sell_price_cost_def_curr";	
	
	String KEY_CAR_TIRE_REAR_SIZE = "tire_rear_size";
	String KEY_CAR_TIRE_FRONT_SIZE = "tire_front_size";
	String KEY_CAR_TIRE_REAR_PRESSURE = "tire_rear_pressure";
	String KEY_CAR_TIRE_FRONT_PRESSURE = "tire_front_pressure";
	String KEY_CAR_PAYMENT_METHOD = "payment_method";

	String KEY_CAR_TANK_SIZE = "tank_size";
	String KEY_CAR_TANK_SIZE_SECOND_FUEL = "tank_size_2";
	
	/**
	 * REFUELS TABLE
	 */
	
	 String TABLE_REFUEL = "items";
    
    /**
     * Refuels live in the items table. car_id is NOT NULL, and car_records_vw leaves out any
     * refuel whose car_id matches no car.
     */
    String KEY_REFUEL_CAR_ID        = "car_id";

    /**
     * Also declared NOT NULL.
     */
    String KEY_REFUEL_DATE        = "refuelDate";
    String KEY_REFUEL_PRICE        = "price";
    String KEY_REFUEL_QUANTITY        = "quantity";
    String KEY_REFUEL_QUANTITY_EXTRA_INFO        = "quantity_extra_info";
    String KEY_REFUEL_PRICE_2        = "price_2";
    String KEY_REFUEL_QUANTITY_2        = "quantity_2";
    /**
     * Summed per car in car_stats_vw to build the mileage.
     */
    String KEY_REFUEL_DISTANCE        = "distance";
    String KEY_REFUEL_EFFICIENCY        = "efficiency";
    String KEY_REFUEL_EFFICIENCY_DIST        = "efficiency_dist";
    String KEY_REFUEL_EFFICIENCY_QUANTITY        = "efficiency_quantity";
    
    String KEY_REFUEL_NOTE        = "note";
    String KEY_REFUEL_DRIVE_TYPE        = "drive_type";
    String KEY_REFUEL_ROAD_TYPE = "road_type";
    String KEY_REFUEL_USE_AC = "use_ac";
    String KEY_REFUEL_AVG_SPEED        = "avg_speed";
    String KEY_REFUEL_COMPUTER_FUEL_EFFICIENCY = "computer_fuel_efficiency";
    String KEY_REFUEL_USE_TRAILER = "use_trailer";
    String KEY_REFUEL_TYPE        = "refuel_type";
    /**
     * The column name really is fuel_type2, and it defaults to 0.
     */
    String KEY_REFUEL_FUEL_TYPE        = "fuel_type2";
	
    String KEY_REFUEL_POS_CURRENCY_RATE        = "pos_curr_rate";
    String KEY_REFUEL_POS_CURRENCY        = "pos_curr";
    String KEY_REFUEL_COST_DEF_CURRENCY        = "cost_def_curr";
    String KEY_REFUEL_COST_POS_CURRENCY        = "cost_pos_curr";
    
    String KEY_REFUEL_FUEL_STATION = "fuel_station";
    String KEY_REFUEL_FUEL_SUBTYPE = "fuel_subtype";

    String KEY_REFUEL_PAYMENT_METHOD = "payment_method";
    /**
     * Declared real in items, unlike the integer column of the same name in cars.
     */
    String KEY_REFUEL_FUEL_SUBTYPE_ID = "octane_id";
    
    String KEY_REFUEL_PARENT_ID = "parent_id";
		
    /**
     * These numbers are stored in refuel_type and exposed by car_records_vw, so they are saved
     * data: renumbering them would change the meaning of existing rows.
     */
    int KEY_REFUEL_TYPE__FULL = 0;
    int KEY_REFUEL_TYPE__PARTIAL = 1;
    int KEY_REFUEL_TYPE__MISSED = 2;
    int KEY_REFUEL_TYPE__PARTIAL_WITH_REMAINING_QUANTITY_BEFORE = 3;
    int KEY_REFUEL_TYPE__PARTIAL_WITH_REMAINING_QUANTITY_AFTER = 4;
    int KEY_REFUEL_TYPE__PARTIAL_WITH_GAUGE_BEFORE = 5;
    int KEY_REFUEL_TYPE__PARTIAL_WITH_GAUGE_AFTER_BEFORE = 6;
    int KEY_REFUEL_TYPE__PARTIAL_WITH_TOTAL_QUANTITY_BEFORE = 7;
    int KEY_REFUEL_TYPE__PARTIAL_WITH_TOTAL_QUANTITY_AFTER = 8;
    
	/**
	 * SERVICE CATEGORIES
	 */
    
    String TABLE_SERVICES = "services";
    String KEY_SERVICE_NAME        = "name";
    /**
     * The column really is named "dec", matching DATABASE_CREATE_SERVICES.
     */
    String KEY_SERVICE_DESC        = "dec";
    /**
     * Both this and the active flag default to true.
     */
    String KEY_SERVICE_DELETEABLE  = "deleteable";
    String KEY_SERVICE_ACTIVE  = "active";
    
	/**
	 * SERVICE RECORDS
	 */
    
    String TABLE_SERVICES_RECORDS = "services_records";
    
    /**
     * Declared NOT NULL.
     */
    String KEY_SERVICE_RECORDS_CAR_ID = "car_id";
    /**
     * car_records_vw shows this value in its distance column for record_type 2.
     */
    String KEY_SERVICE_RECORDS_ODOMETER = "odometer"; 
    String KEY_SERVICE_RECORDS_COST   = "cost";
    String KEY_SERVICE_RECORDS_DATE   = "date";
    String KEY_SERVICE_RECORDS_NOTE   = "note";
    String KEY_SERVICE_RECORDS_GARAGE   = "garage";
    String KEY_SERVICE_RECORDS_PAYMENT_METHOD = "payment_method";
    String KEY_SERVICE_RECORDS_POS_CURRENCY_RATE = "pos_curr_rate";
    String KEY_SERVICE_RECORDS_POS_CURRENCY = "pos_curr";
    String KEY_SERVICE_RECORDS_COST_DEF_CURRENCY = "cost_def_curr";
    
	/**
	 * SERVICE LINKS. WHEN A SERVICE RECORD HAS SEVERAL SERVICES 
	 */
    
    String TABLE_SERVICES_LINKS = "services_links";
    /**
     * Both ids are declared NOT NULL.
     */
    String KEY_SERVICE_LINK_SERVICE_ID        = "service_id";
    String KEY_SERVICE_LINK_SERVICE_RECORD_ID = "service_record_id";
    
    /**
     * 
     * BILLS
     */
    
    String TABLE_BILLS_TYPE = "bills_type";
    
    /**
     * A nullable text column in bills_type.
     */
    String KEY_BILL_TYPE_DESC        = "desc";
    String KEY_BILL_TYPE_NAME        = "name";
    
    String TABLE_BILLS = "bills";
   
    String KEY_BILL_CAR_ID = "car_id";
    /**
     * Declared NOT NULL. car_records_vw places it in the distance column for bills and recurrent
     * bills.
     */
    String KEY_BILL_TYPE_ID = "bill_type_id";   

    String KEY_BILL_COST   = "cost";
    String KEY_BILL_DATE   = "date";
    String KEY_BILL_NOTE   = "note";
    /**
     * car_records_vw shows this value in its price column for record_type 3.
     */
    String KEY_BILL_EVENT_CODE   = "event_code";
    String KEY_BILL_PAYMENT_METHOD = "payment_method";
    /**
     * Declared as a boolean column.
     */
    String KEY_BILL_RECURRENT   = "recurrent";

    String KEY_BILL_POS_CURRENCY_RATE        = "pos_curr_rate";
    String KEY_BILL_POS_CURRENCY        = "pos_curr";
    String KEY_BILL_COST_DEF_CURRENCY        = "cost_def_curr";    
    
    /**
     * REMINDER
     */

    String TABLE_REMINDERS = "reminders";
    
    /**
     * REMINDER EVENT
     */

    String TABLE_REMINDER_EVENT = "reminder_event";
    
    /**
     * STATISTICS
     */
    String TABLE_STATISTICS = "statistics";
    String KEY_STATS_APP_VERSION        = "app_version";
    String KEY_STATS_ABOUT_VERSION        = "about_version";
    String KEY_STATS_START_DATE        = "start_date";
    String KEY_STATS_LAST_DATE        = "last_date";
    /**
     * The column name is countNotification, which differs from the constant name.
     */
    String KEY_STATS_NEXT_VISIT_NOTIF        = "countNotification";
    /**
     * The column is simply named "count".
     */
    String KEY_STATS_VISIT_COUNT        = "count";    
	
    /**
     * TRIPS
     */
	
	String TABLE_TRIPS = "trips";
	
}
