/*
 * Declares string constants grouped as entity names, view paths, other paths, categories, actions,
 * action labels and import/export labels. Every field of an interface is implicitly public, static
 * and final, and each one here is a compile-time constant. Its value is therefore copied into the
 * classes that read it, and those classes must be recompiled when a value changes.
 */
package com.valbeno.android.mycar.application;

/**
 * Has no methods; a class can implement it to use the names unqualified, or refer to them as
 * TrackerEvents.NAME.
 */
public interface TrackerEvents {
    // Entities
    String ENTITY_REFUEL = "Refuel";
    /**
     * Entity values are bare names without a leading slash, unlike the view constants below.
     */
    String ENTITY_NOTE = "Note";
    String ENTITY_TRIP = "Trip";
    String ENTITY_BILL = "Bill";
    String ENTITY_RECURRENT_BILL = "RecurrentBill";
    String ENTITY_REMINDER = "Reminder";
    String ENTITY_SERVICE = "Service";
    String ENTITY_FUEL_SUBTYPE = "FuelSubType";
    String ENTITY_BILL_TYPES = "BillTypes";
    String ENTITY_SERVICE_CATEGORY = "ServiceCategory";

    // Views
    String CAR_EDIT = "/carEdit";
    /**
     * Every view and other path value starts with a slash and uses camel case, e.g. CAR_EDIT is
     * /carEdit.
     */
    String CAR_LIST = "/carList";
    String SERVICE_EDIT = "/serviceEdit";
    String SERVICE_CATEGORY_LIST = "/serviceCategoryList";
    String SERVICE_CATEGORY_EDIT = "/serviceCategoryEdit";
    String REFUEL_EDIT = "/refuelEdit";
    String FUEL_SUBTYPE_LIST = "/fuelSubtypeList";
    String FUEL_TYPE_EDIT = "/fuelTypeEdit";
    String BILL_EDIT = "/billEdit";
    String BILL_TYPES_LIST = "/billTypesList";
    String BILL_TYPE_EDIT = "/billTypeEdit";
    String REMINDERS_LIST = "/remindersList";
    String REMINDER_EDIT = "/reminderEdit";
    String GLOBAL_STATS = "/globalStats";
    String CHART_LIST = "/chartList";
    String GRAPH_REFUEL_ZOOM = "/graphRefuelZoom";
    String CHART_PREFS = "/chartPrefs";
    String ITEMS_LIST = "/itemsList";
    String IMPORT_EXPORT = "/importExport";
    String IMPORT_EXPORT_PROCESSING = "/importExportProcessing";
    String IMPORT_XML = "/importXML";
    String EXPORT_XML_SEND_TO = "/exportXMLSendTo";
    String EXPORT_DROPBOX = "/exportDropbox";
    String RESET_DATA = "/resetData";
    String MAIN_PREFS = "/mainPrefs";
    String CUSTOMIZE_DATA_LIST = "/customizeDataList";
    String MYCARS_INIT_IMPORT = "/initialImport";
    String MYCARS_GOPRO = "/goPro";

    // Other
    String VISIT = "/visit";
    /**
     * These paths are not tied to an edit or list screen; VISIT, the notification entries and the
     * widget configuration entries share the same slash-prefixed form.
     */
    String EXPORT_XML = "/exportXML";
    String ABOUT = "/about";
    String RELEASE_NOTES = "/releaseNotes";
    String OPEN_SOURCE_LICENSES = "/openSourceLicenses";
    String LAUNCHER_APP_WIDGET_CONFIG = "/appWidgetLauncherConfig";
    String NEW_REFUEL_WIDGET_CONFIG = "/appWidgetNewRefuelConfig";
    String REMINDER_NOTIF = "/reminderNotif";
    String RATING_COMMENT_NOTIF = "/ratingCommentNotif";
    String MENU_GO_PRO = "/goProMenu";
    String STATE = "/state";
    String SEARCH_ACTIVITY = "/searchActivity";

    // Categories
    String CATEGORY_ADMIN = "Admin";
    /**
     * Category values are capitalized words; CATEGORY_MESSAGE holds the plural Messages, though
     * its name is singular.
     */
    String CATEGORY_FILTER = "Filter";
    String CATEGORY_PREFS = "Prefs";
    String CATEGORY_MESSAGE = "Messages";
    String CATEGORY_LICENSE = "License";

    // Actions
    String ACTION_ADMIN_IMPORT = "Import";
    /**
     * Action values match the last part of their names, e.g. ACTION_ADMIN_ONLINE_RESTORE is
     * OnlineRestore.
     */
    String ACTION_ADMIN_EXPORT = "Export";
    String ACTION_ADMIN_UPDATE = "Update";
    String ACTION_ADMIN_DELETE = "Delete";
    String ACTION_ADMIN_ADD = "Add";
    String ACTION_ADMIN_LINK = "Link";
    String ACTION_ADMIN_ONLINE_BACKUP = "OnlineBackup";
    String ACTION_ADMIN_ONLINE_RESTORE = "OnlineRestore";

    // Action labels
    String LABEL_SERVICE_RECORD = "ServiceRecord";
    /**
     * LABEL_REFUEL holds the same text as ENTITY_REFUEL, so the two compare equal.
     */
    String LABEL_REFUEL = "Refuel";
    String LABEL_CAR = "Car";

    // Import/Export labels
    String IMP_EXP_REFUELS = "Refuels";
    /**
     * IMP_EXP_BILL_TYPES holds the same text as ENTITY_BILL_TYPES; most import/export values are
     * plural names.
     */
    String IMP_EXP_CARS = "Cars";
    String IMP_EXP_SERVICES = "Services";
    String IMP_EXP_SERVICES_CATEGORIES = "ServicesCategories";
    String IMP_EXP_REMINDER = "Reminders";
    String IMP_EXP_BILLS = "Bills";
    String IMP_EXP_BILL_TYPES = "BillTypes";
    String IMP_EXP_FUEL_SUBTYPE = "FuelSubtype";
}
