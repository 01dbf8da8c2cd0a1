package com.valbeno.android.mycar.model;

/**
 * Contains the existing types for exported files.
 */
public enum ExportFileTypeE {

  /**
   * The first argument is the default export file name. For ROAD_TRIP, ACAR and FUEL_LOG it is
   * also the substring that getExportFileType looks for.
   */
  XML("mycar_data", "xml"),
  CSV("mycar_data", "csv"),
  ROAD_TRIP("NDH-RS 85", "csv"),
  ACAR("aCar-records-200216-0841", "csv"),
  FUEL_LOG("2016-05-04", "csv"),
  CAR_MAINTENANCE_APP("car_maintenance", "csv"),
  AUTO_TOOLBOX_APP("AutoToolBoxRecordExport_2015-10-10_3", "csv");

  /** Default format to use dor export. */
  public static final ExportFileTypeE DEFAULT = ExportFileTypeE.XML;

  /** Name of exported file. */
  private String fileName;

  /** Name of exported file extension. */
  private String extensionName;

  /**
   * Ctor.
   *
   * @param fileName file name to give to exported file
   * @param extensionName name of file extension to give to exported file
   */
  private ExportFileTypeE(final String fileName, final String extensionName) {
    this.fileName = fileName;
    this.extensionName = extensionName;
  }

  /**
   * Parsing of file name to obtain export file type.
   *
   * @param fileName name of file to parse
   * @return file type
   */
  public static ExportFileTypeE getExportFileType(final String fileName) {
    // The order matters: the specific names are tested before the generic ".csv" suffix, because
    // those files also end in ".csv". Any other name is treated as XML, and a null name throws
    // NullPointerException.
    if (fileName.contains(ROAD_TRIP.fileName)) {
      return ROAD_TRIP;
    } else if (fileName.contains(ACAR.fileName)) {
      return ACAR;
    } else if (fileName.contains(FUEL_LOG.fileName)) {
      return FUEL_LOG;
    } else if (fileName.endsWith(".csv")) {
      return CSV;
    }

    return ExportFileTypeE.XML;
  }

  /**
   * Parses the string.
   *
   * @param value the value
   * @return ExportFileType
   */
  public static ExportFileTypeE parseString(final String value) {
    // Only three strings are recognised; all others, including the names of the other types, give
    // XML. A null value throws NullPointerException in a string switch.
    switch (value) {
      case "road_trip":
        return ROAD_TRIP;
      case "csv":
        return CSV;
      case "xml":
        return XML;
      default:
        return ExportFileTypeE.XML;
    }
  }


  /**
   * Return the 'enumerated' {@link ExportFileTypeE} value
   * associated to the passed value.
   *
   * @param value the value for the intended {@link ExportFileTypeE}
   * @return the 'enumerated' {@link ExportFileTypeE} value
   */
  public static ExportFileTypeE valueOf(final int value) {

    // Only 0 to 2 are mapped; every other number gives XML.
    switch (value) {
      case 0:
        return XML;
      case 1:
        return CSV;
      case 2:
        return ROAD_TRIP;
      default:
        return XML;
    }
  }

  /**
   * Returns the default file name to give to exported file.
   *
   * @return default file name
   */
  public String getDefaultFileName() {
    return fileName;
  }

  /**
   * Returns the default file name with extension to give to exported file.
   *
   * @return default file name with extension
   */
  public String getDefaultFileNameWithExtension() {
    return fileName + "." + extensionName;
  }

  /**
   * Returns the extension name of exported file.
   *
   * @return extension name
   */
  public String getExtensionName() {
    return extensionName;
  }

  /**
   * Sets the extension name to give to exported file.
   *
   * @param extensionName extension name
   */
  public void setExtensionName(final String extensionName) {
    // Enum constants are single shared instances, so this changes the extension for every later
    // user of the constant in the process.
    this.extensionName = extensionName;
  }

}
