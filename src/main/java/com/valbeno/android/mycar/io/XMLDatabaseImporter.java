/*
 * Imports a car-tracking backup from an XML file into the local database by streaming it through
 * one pull parser. importData opens the document through the content resolver, walks the top-level
 * events and hands each start tag to the inherited dispatcher readEntity. The per-entity read
 * methods then take over the same parser stored in mXpp. Each pulls events until its own closing
 * tag, fills a value object from each child element's text through the inherited parse helpers,
 * and stores it through a DAO or the data manager. Because the parser is shared, the read methods
 * only work during importData, after mXpp has been set.
 */
package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.LocationDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.AbstractRemoteVO;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.TripImpl;

import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Supplies the XML event loops for an importer whose base class provides the dispatcher
 * readEntity, the parse helpers that turn element text into fields, and the database helpers used
 * to store records.
 */
public class XMLDatabaseImporter extends AbstractMemoryDatabaseImporter {

    private static final String TAG = "XMLDatabaseImporter";

    /**
     * Created anew by each importData call and shared with every read method; each reader leaves
     * it after the entity it consumed, so the outer loop in importData resumes from there.
     */
    private XmlPullParser mXpp;

    public XMLDatabaseImporter(Uri inputFileUri, boolean replace, Context ctx,
                               Handler uiThreadHandler) {
        super(inputFileUri, replace, ctx, uiThreadHandler);
    }

    @Override
    protected ExportFileTypeE getFileType() {
        // Identifies to the base class the format this importer accepts.
        return ExportFileTypeE.XML;
    }

    /**
     * Opens the document read-only, streams it through a new parser and returns the statistics
     * object handed to readEntity. A missing descriptor or any exception while parsing is logged
     * rather than thrown, so callers always get a statistics object, possibly covering only part
     * of the file.
     */
    @Override
    protected DataStatistics importData(DocumentFile file) {
        DataStatistics statistics = new DataStatistics();
        
        FileReader reader = null;
        ParcelFileDescriptor pfd = null;
        // Declared outside the try so the catch block can name the element being handled when
        // parsing failed.
        String lastTag = null;
        try {
            // openFileDescriptor may return null; the else branch handles that, and the fresh
            // statistics object is returned unchanged.
            pfd = mAppCtx.getContentResolver().openFileDescriptor(
                    file.getUri(), "r");
            
            if (pfd != null) {
                // A FileReader over a descriptor decodes bytes with the platform default charset.
                reader = new FileReader(pfd.getFileDescriptor());
                // Never reassigned, so readEntity always receives true from this importer.
                boolean newEntity = true;
                
                mXpp = XmlPullParserFactory.newInstance().newPullParser();
                mXpp.setInput(reader);
    
                // Only start tags are dispatched; text, end tags and whitespace between entities
                // fall through. The children of an entity are consumed by the read method that
                // handles it, so they do not reach this loop.
                for (int eventType = mXpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp
                        .next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        lastTag = mXpp.getName();
                        readEntity(statistics, lastTag, newEntity);
                    }
                }
            } else {
                Log.e(TAG, "Failed to open file descriptor.");
            }
        } catch (Exception e) {
            // lastTag holds the last element this loop dispatched, for example refuel when a
            // refuel record fails, because child tags read inside the read methods never update
            // it.
            importMessageException(lastTag, e);
            Log.e(TAG, "Cannot import data", e);
        } finally {
        	// The reader is closed before the descriptor it wraps, and each close has its own try,
        	// so a failure closing the first still lets the second run.
        	if (reader != null) {
        		try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing FileReader", e);
                }
        	}

	      	if (pfd != null) {
	      		try {
                    pfd.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing ParcelFileDescriptor", e);
                }
	      	}
        }
        return statistics;
    }

    /**
     * Reads one bill from the element's children and inserts it. For <bill><x>12</x></bill> the
     * loop sees START x, setting lastTag to x; then TEXT 12, passed to parseBill with tag x; then
     * END x, resetting lastTag to null; then END bill, which sets exit.
     */
    @Override
    public void readBill() throws MyCarsException, IOException,
            XmlPullParserException {
        BillVO vo = new BillVO();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("bill".equals(currTag)) {
                    exit = true;
                }
                // Resetting the tag means whitespace between two child elements reaches the parse
                // helper with a null tag instead of being taken as more text for the field just
                // closed.
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseBill(vo, lastTag, tmpVal);
            }
        }

        BillsDao.createBill(mAppCtx, mDbHelper, vo);
    }

    /**
     * Uses the same event loop as readBill, ending on bill_type; the result is saved through the
     * data manager rather than a DAO.
     */
    @Override
    public void readBillType() throws MyCarsException, IOException,
            XmlPullParserException {
        BillTypeVO vo = new BillTypeVO();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("bill_type".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseBillType(vo, lastTag, tmpVal);
            }
        }

        getDataManager().saveBillType(vo);
    }

    /**
     * Builds and inserts one car and returns the stored object to the caller.
     */
    @Override
    public CarVO readCar() throws IOException, XmlPullParserException {
        CarVO car = new CarVO();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("car".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                // Text between child elements arrives with lastTag null and is skipped, as is null
                // text, so parseCar only sees field values.
                if ((tmpVal != null) && (lastTag != null)) {
                	try {
                		parseCar(car, lastTag, tmpVal);
                	} catch (Exception e) {
                		//report the failing field and keep reading the rest of the car
                		MyCarTracker.getInstance().trackError("ImpCar_"+lastTag, tmpVal, 1L);
                	}
                }
            }
        }
        
        //fall back to the default name when the backup has none
        if (car.getName() == null) {
        	car.setName(mAppCtx.getString(R.string.default_name));
        }

        // Stored through the inherited carDao instance, unlike the static DAO calls in most
        // readers.
        carDao.createCar(mDbHelper, car);
        return car;
    }
    
    /**
     * Reads any enum-shaped element without storing it. The closing tag is taken from the parser's
     * current element, so it must be called while the parser sits on that start tag: called on
     * <x>, it stops at </x>.
     */
    EnumVO readEnum() throws XmlPullParserException, IOException{
        String tag = mXpp.getName();

        String lastTag = null;
        boolean exit = false;
        EnumVO vo = new EnumVO();
        for (int eventType = mXpp.next(); !exit
            && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if (tag.equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseEnum(vo, lastTag, tmpVal);
            }
        }
        return vo;
   }

    @Override
    public void readEnumRecord(String category) throws MyCarsException,
            IOException, XmlPullParserException {
        // The category comes from the caller and is set after parsing, so it overrides any
        // category parseEnum may have filled in.
        EnumVO vo = readEnum();
        vo.setCategory(category);
        EnumDao.createEnum(mDbHelper, vo);
    }

    @Override
    public void readFuelSubtypeRecord() throws MyCarsException,
            XmlPullParserException, IOException {
        EnumVO vo = readEnum();
        // Fuel subtypes reuse the enum reader but are stored through the database helper instead
        // of EnumDao.
        mDbHelper.createFuelSubtype(vo);
    }

    @Override
    public void readLocation() throws MyCarsException, IOException,
            XmlPullParserException {
        LocationImpl vo = new LocationImpl();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("location".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseLocationRecord(vo, lastTag, tmpVal);
            }
        }

        // Locations that fail isValid are dropped silently, and nothing is reported for them.
        if (vo.isValid()) {
            LocationDao.createLocation(mDbHelper, vo);
        }
    }

    /**
     * Uses the same loop as readBill, ending on note, and stores the result through NoteDao.
     */
    @Override
    public void readNote() throws MyCarsException, IOException,
            XmlPullParserException {
        NoteImpl vo = new NoteImpl();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("note".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseNoteRecord(vo, lastTag, tmpVal);
            }
        }

        NoteDao.createNote(mDbHelper, vo);
    }

    /**
     * Copies each child of the preferences element into shared preferences by passing the element
     * name and its text to setPreference.
     */
    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        String lastTag = null;
        boolean exit = false;
        int eventType = mXpp.next();
        SharedPreferences sharedPrefs = PreferencesHelper
                .getSharedPreferences();
        // All values go into one editor that is committed only after the closing tag, so nothing
        // gathered here is written until the whole block has been read.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        while (!exit && (eventType != XmlPullParser.END_DOCUMENT)) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("preferences".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String values = mXpp.getText();
                setPreference(lastTag, editor, values);
            }
            eventType = mXpp.next();
        }
        editor.commit();
        Log.d(TAG, "End prefs import");
    }

    /**
     * Uses the same loop, ending on recurrent_bill; like bills, the record is stored with the
     * application context.
     */
    @Override
    public void readRecurrentBill() throws MyCarsException, IOException,
            XmlPullParserException {
        RecurrentBillVO vo = new RecurrentBillVO();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("recurrent_bill".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseRecurrentBill(vo, lastTag, tmpVal);
            }
        }

        RecurrentBillDao.create(mAppCtx, mDbHelper, vo);
    }

    @Override
    public EntityImportStatus readRefuel() throws IOException, XmlPullParserException,
            MyCarsException {
        RefuelItemVO vo = new RefuelItemVO();
        // Each refuel starts out assigned to mFirstCarName and keeps it unless parseRefuel sets
        // another car name.
        vo.setCarName(mFirstCarName);

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("refuel".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                // Null text and text outside a child element are skipped before parsing, as in
                // readCar.
                if ((tmpVal != null) && (lastTag != null)) {
                    parseRefuel(vo, lastTag, tmpVal);
                }
            }
        }

        // Unlike most readers, this one returns the save outcome from the data manager to its
        // caller.
        return getDataManager().saveRefuel(vo);
    }

	/**
	 * Uses the same loop, ending on reminder, and stores the result through ReminderDao.
	 */
	@Override
	public void readReminder() throws MyCarsException, XmlPullParserException,
		IOException {
		ReminderVO vo = new ReminderVO();

		String lastTag = null;
		boolean exit = false;
		for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				lastTag = mXpp.getName();
			} else if (eventType == XmlPullParser.END_TAG) {
				String currTag = mXpp.getName();
				if ("reminder".equals(currTag)) {
					exit = true;
				}
				lastTag = null;
			} else if (eventType == XmlPullParser.TEXT) {
				String tmpVal = mXpp.getText();
				parseReminder(vo, lastTag, tmpVal);
			}
		}

		ReminderDao.createReminder(mDbHelper, vo);
    }

	/**
	 * Events resolve their reminder by a lookup in the database, so the reminder must already be
	 * stored when its event is read; the order of elements in the file therefore matters.
	 */
	@Override
	public void readReminderEvent() throws MyCarsException, IOException, XmlPullParserException {
		ReminderEventVO vo = new ReminderEventVO();

		String lastTag = null;
		boolean exit = false;
		for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				lastTag = mXpp.getName();
			} else if (eventType == XmlPullParser.END_TAG) {
				String currTag = mXpp.getName();
				if ("reminder_event".equals(currTag)) {
					exit = true;
				}
				lastTag = null;
			} else if (eventType == XmlPullParser.TEXT) {
				String tmpVal = mXpp.getText();
				parseReminderEvent(vo, lastTag, tmpVal);
			}
		}
		
		//look up the reminder by its short name; events without a known reminder are skipped
		AbstractRemoteVO reminder = ReminderDao.getReminder(mDbHelper, vo.getReminderShort());
		if (reminder != null) {
			// The event is linked by the reminder's database id, found through its short name.
			vo.setReminderId(reminder.getId());
			
			//and now, create it
			ReminderEventDao.createReminderEvent(mDbHelper, vo);
		}
		
    }

    /**
     * Reads one service_category element and inserts it through ServicesDao.
     */
    @Override
    public void readServiceCategory() throws MyCarsException,
        XmlPullParserException, IOException {
	    ServiceCategoryVO vo = new ServiceCategoryVO();
	
	    String lastTag = null;
		boolean exit = false;
	    for (int eventType = mXpp.next(); !exit
	            && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
	        if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("service_category".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
	            String tmpVal = mXpp.getText();
	            parseServiceCategory(vo, lastTag, tmpVal);
	        }
	    }
	    
	    ServicesDao.createServiceCategory(mDbHelper, vo);
	}

    /**
     * Reads one service_record element and inserts it through ServicesDao; no lookup of its
     * category happens here.
     */
    @Override
    public void readServiceRecord() throws MyCarsException,
        XmlPullParserException, IOException {
	    ServiceRecordVO vo = new ServiceRecordVO();
	
	    String lastTag = null;
		boolean exit = false;
	    for (int eventType = mXpp.next(); !exit 
	    		&& eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
	        if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("service_record".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseServiceRecord(vo, lastTag, tmpVal);
            }
	    }
	    
	    ServicesDao.createServiceRecord(mDbHelper, vo);
	}

	/**
	 * Reads one trip element and inserts it through TripDao.
	 */
	@Override
    public void readTrip() throws MyCarsException, IOException, XmlPullParserException {
		TripImpl vo = new TripImpl();

        String lastTag = null;
        boolean exit = false;
        for (int eventType = mXpp.next(); !exit && eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                lastTag = mXpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                String currTag = mXpp.getName();
                if ("trip".equals(currTag)) {
                    exit = true;
                }
                lastTag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String tmpVal = mXpp.getText();
                parseTripRecord(vo, lastTag, tmpVal);
            }
        }
        
        TripDao.createTrip(mDbHelper, vo);
	}
}
