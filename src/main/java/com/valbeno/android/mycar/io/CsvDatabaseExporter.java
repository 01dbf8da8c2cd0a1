/*
 * Writes the database as CSV text through hooks overridden from AbstractMemoryDatabaseExporter.
 * The output starts with two "//" comment lines. Each entity section then opens with a blank line,
 * an "#entity: name" line and a "##" line of column names. Each record starts on a new line with
 * quoted, comma-separated values. Preferences are written as their own key,value section, leaving
 * out internal key prefixes.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.CsvUtils;

import java.io.IOException;
import java.util.Map;

public class CsvDatabaseExporter extends AbstractMemoryDatabaseExporter implements CsvDatabaseTags {
    private static final String TAG = "CsvDatabaseExporter";

    private static final String NEW_LINE = "\n";
    /**
     * Serves as the "no value" test in appendAttribute and as the no-op entity end and
     * unknown-entity header.
     */
    private static final String EMPTY = "";

    public CsvDatabaseExporter(Context context, Handler messageHandler) {
        super(context, messageHandler);
    }

    @Override
    public void appendAttribute(StringBuilder xml, String name, String value, boolean addSeparator) {
        // A null or empty value writes nothing, leaving the field empty between commas; the name
        // is ignored because columns are positional, in the order of the "##" header line.
        if (value != null && !EMPTY.equals(value)) {
            xml.append("\"");

            // Special characters are escaped through CsvUtils only when addSeparator is true, so
            // savePreferences writes keys raw and values escaped.
            String valueParsed = addSeparator ? CsvUtils.escapeSpecialChars(value) : value;

            xml.append(valueParsed);
            xml.append("\"");
        }
    }

    @Override
    protected void appendAttribute(StringBuilder xml, String name,
                                   double value) {
        // Numbers are always quoted, even zero: 12.5 becomes "12.5" with the quotes included.
        xml.append("\"");
        xml.append(value);
        xml.append("\"");
    }

    @Override
    protected void appendAttribute(StringBuilder xml, String name,
                                   int value) {
        xml.append("\"");
        xml.append(value);
        xml.append("\"");
    }

    @Override
    protected void appendAttributeSeparator(StringBuilder xml) {
        // The separator is written between fields only, never after the last one.
        xml.append(',');
    }

    @Override
    public void savePreferences(Context context) throws IOException {
        StringBuilder csv = new StringBuilder();
        // The section takes the same shape as the entity sections: newline, "#entity:
        // preferences", then "##key,value".
        csv.append(NEW_LINE);
        csv.append("#entity: preferences");
        csv.append(NEW_LINE);
        csv.append("##key,value");

        SharedPreferences sharedPrefs = PreferencesHelper.getSharedPreferences();
        Map<String, ?> prefs = sharedPrefs.getAll();

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            if (entry.getKey() != null) {
                // Keys starting with "xx_" or "drt" are skipped and never reach the file.
                if (entry.getKey().startsWith("xx_") || entry.getKey().startsWith("drt")) {
                    // ignore those keys
                    continue;
                }

                csv.append(NEW_LINE);
                appendAttribute(csv, null, entry.getKey(), false);
                appendAttributeSeparator(csv);

                // A null value still leaves the quoted key and its trailing comma, for example
                // "unit", with nothing after it.
                if (entry.getValue() != null) {
                    appendAttribute(csv, null, entry.getValue().toString(), true);
                }
            }
        }

        // getBytes uses the platform default charset, as do the other writes in this class.
        _bos.write(csv.toString().getBytes());
        Log.d(TAG, csv.toString());
    }

    @Override
    public void startMyCar() throws IOException {
        // No trailing newline is needed, because every section header and record starts with its
        // own newline.
        _bos.write("// mycar export file\n// export version: 2".getBytes());
    }

    @Override
    public void endMyCar() throws IOException {
        // IGNORE
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.CSV;
    }

    @Override
    String getStartEntity(String entity) {
        // Each record begins on its own line, and getEndEntity adds nothing after it.
        return NEW_LINE;
    }

    @Override
    String getEndEntity(String entity) {
        return EMPTY;
    }

    @Override
    void saveEntityHeader(String entity) throws IOException {
        String text;
        // Matching is case-sensitive, and "FuelSubtype" matches the category name the importer
        // uses for fuel subtypes. An unknown entity writes no header, so its records would follow
        // without "#entity" or column lines.
        switch (entity) {
            case "bill_type":
                text = "\n\n#entity: bill_type\n##name,desc";
                break;
            case "service_category":
                text = "\n\n#entity: service_category\n##name,description";
                break;
            case "note":
                text = "\n\n#entity: note\n##car_name,date,note_type,tag,note,pictures";
                break;
            case "recurrent_bill":
                text = "\n\n#entity: recurrent_bill\n##event_code,enabled,car_name,bill_type_name,cost,start_date,note,pos_curr,pos_curr_rate,cost_def_curr,payment_method,event_freq_type,event_freq_value";
                break;
            case "bill":
                text = "\n\n#entity: bill\n##car_name,bill_type_name,cost,date,note,pos_curr,pos_curr_rate,cost_def_curr,payment_method,pictures,event_code";
                break;
            case "trip":
                text = "\n\n#entity: trip\n##car_name,location_start,date_start,odo_start,location_end,date_end,odo_end,client,trip_type,tag,note,cost_pos_curr,pos_curr,pos_curr_rate,cost_def_curr,rate,reimbursed,accounting_date,avg_speed,fuel_efficiency,pictures";
                break;
            case "reminder_event":
                text = "\n\n#entity: reminder_event\n##type,target_name,car_name,last_reminder_time_date,last_reminder_distance_date,last_reminder_distance,status";
                break;
            case "location":
                text = "\n\n#entity: location\n##longitude,latitude,name,accuracy,altitude,country,locality,street";
                break;
            case "refuel":
                text = "\n\n#entity: refuel\n##car_name,refuelDate,quantity,quantity_2,quantity_extra_info,distance,price,price_2,note,refuel_type,fuel_station,fuel_subtype,fuel_type,drive_type,road_type,use_ac,use_trailer,avg_speed,computer_fuel_efficiency,pos_curr,pos_curr_rate,cost_def_curr,cost_pos_curr,payment_method,pictures";
                break;
            case "service_record":
                text = "\n\n#entity: service_record\n##carName,cost,odometer,date,note,garage,service_categories,pos_curr,pos_curr_rate,cost_def_curr,payment_method,pictures";
                break;
            case "driving_style":
                text = "\n\n#entity: driving_style\n##code";
                break;
            case "client":
                text = "\n\n#entity: client\n##code";
                break;
            case "payment_method":
                text = "\n\n#entity: payment_method\n##code";
                break;
            case "road_type":
                text = "\n\n#entity: road_type\n##code";
                break;
            case "tag_type":
                text = "\n\n#entity: tag_type\n##code";
                break;
            case "trip_type":
                text = "\n\n#entity: trip_type\n##code";
                break;
            case "FuelSubtype":
                text = "\n\n#entity: FuelSubtype\n##code,parent_id";
                break;
            case "reminder":
                text = "\n\n#entity: reminder\n##type,target_name,other_name,car_name,freq1_enabled,freq1_type,freq1_value,freq1_start_d,freq2_enabled,freq2_distance,freq2_start_distance,desc,event_code";
                break;
            case "car":
                text = "\n\n#entity: car\n##name,distance_unit,price,initial_cost,buyDate,sellDate,init_mileage,purchase_init_mileage,tank_init_full,tank_size,tank_size_2,fuel_subtype,fuel_type,note,plateNumber,vin,made,model,year,insurance_policy,tire_rear_size,tire_front_size,tire_rear_pressure,tire_front_pressure,drive_type,road_type,use_ac,use_trailer,sellPrice,pictures,display_rank,price_pos_curr,price_pos_curr_rate,price_cost_def_curr,sell_price_pos_curr,sell_price_pos_curr_rate,sell_price_cost_def_curr,init_cost_pos_curr,init_cost_pos_curr_rate,init_cost_cost_def_curr,payment_method";
                break;
            default:
                text = EMPTY;
                break;
        }
        _bos.write(text.getBytes());
    }
}
