package com.esri.sds.featurereader;

import com.esri.core.geometry.DatumTransformation;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.OperatorProject;
import com.esri.core.geometry.ProjectionTransformation;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.SpatialDialect;
import com.esri.sds.util.JavaSDSException;
import com.esri.sds.util.SDSErrorCodes;
import com.esri.sds.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Base class for all FeatureReader's.
 * 
 */
public abstract class FeatureReaderBase implements FeatureReader {

  /** Packed strings, unpacked when the class is loaded. */
  private static final String[] encodedStrings;
  /** Caches the strings already decoded by decode(). */
  private static final String[] decodedStrings;

  // Unpacks the string table; it has to be ready before any other static field uses decode().
  static {
      String[] strings = new String[21];
      int count = 0;
      String packed = "\363\011\365\302]@\344\314\022o\015\"\000\005\341'n%\254\214\031\343\270\316UY \005\334\337r\\\203\011o\010-\207y\234\336\222\307\012H\025\347oE\244\361q\324\300\017.\350\267\274ol\266\2401\224\3418WbG\003\032\340\277";
      int packedLength = packed.length();
      int partLength = 8;
      int position = -1;
      int key = 14;
      boolean secondPass = false;
      while (true) {
          position++;
          char[] chars = packed.substring(position, position + partLength).toCharArray();
          int j = 0;
          do {
              int mask;
              switch (j % 7) {
                  case 0:
                      mask = 70;
                      break;
                  case 1:
                      mask = 46;
                      break;
                  case 2:
                      mask = 71;
                      break;
                  case 3:
                      mask = 105;
                      break;
                  case 4:
                      mask = 106;
                      break;
                  case 5:
                      mask = 61;
                      break;
                  default:
                      mask = 92;
                      break;
              }
              chars[j] = (char) (chars[j] ^ (key ^ mask));
              j++;
          } while (j < chars.length);
          strings[count++] = new String(chars).intern();
          position += partLength;
          if (position < packedLength) {
              // the next part's length is stored in front of it
              partLength = packed.charAt(position);
              continue;
          }
          if (secondPass) {
              break;
          }
          packed = ",\244a5LO\024\277B7>\2143\023\265g[\375\321\345n6\222_T\262\022\317\207\327\260Z\026-q\205\256y\270\254e\315\006\342\253\003D\335\225\012\337\246uyy\012\325G\261\245\023L%\007\011W\004U\317\222\227\264\272>\343$\333\226J>\010,a\013\201\326\025e\355\014\275\303xM\323F\366\275)l\217\331\010\241\325\025\335\2376\343&\003\003\260A\022\350O\223D\245\255N\263\302;i\003~ \321\353\177|\033\365\370Z\276+>\370\221\337\362\2154E\004{\205\217\260\340\177\255k\344:Cae\010=\014\206\346\355Q\255\312\027b\206b\220\354\022\373\361_\276\"\272\327-\251\006C\377%V\272\3775\013\007\320n\267\030\323\273~|\300\305";
          packedLength = packed.length();
          partLength = 26;
          position = -1;
          key = 98;
          secondPass = true;
      }
      encodedStrings = strings;
      decodedStrings = new String[21];
  }

  /** Report key messages to the default logger. */
  protected static Logger theLogger = Logger.getLogger(FeatureReaderBase.class.getName());

  /** Full extent of the read features; defined after the features are read. */
  protected Envelope extent = new Envelope();
  
  /** A ResourceBundle that describes errors. */
  protected final static ResourceBundle rb = ResourceBundle.getBundle(decode(-19920, -28786));

  /** Parses a 24-hour clock time with optional seconds and fraction. */
  static final DateTimeFormatter timeFormatter = new DateTimeFormatterBuilder()
          .appendValue(ChronoField.HOUR_OF_DAY, 1, 2, SignStyle.NEVER)
          .appendLiteral(':')
          .appendValue(ChronoField.MINUTE_OF_HOUR, 1, 2, SignStyle.NEVER)
          .optionalStart()
          .appendLiteral(':')
          .appendValue(ChronoField.SECOND_OF_MINUTE, 1, 2, SignStyle.NEVER)
          .optionalStart()
          .appendFraction(ChronoField.NANO_OF_SECOND, 0, 3, true)
          .toFormatter();
  
  /** Parses a 12-hour clock time followed by an AM/PM marker. */
  static final DateTimeFormatter timeAmPmFormatter = new DateTimeFormatterBuilder()
          .appendValue(ChronoField.CLOCK_HOUR_OF_AMPM, 1, 2, SignStyle.NEVER)
          .appendLiteral(':')
          .appendValue(ChronoField.MINUTE_OF_HOUR, 1, 2, SignStyle.NEVER)
          .optionalStart()
          .appendLiteral(':')
          .appendValue(ChronoField.SECOND_OF_MINUTE, 1, 2, SignStyle.NEVER)
          .optionalStart()
          .appendFraction(ChronoField.NANO_OF_SECOND, 0, 3, true)
          .optionalEnd()
          .optionalEnd()
          .optionalStart()
          .appendLiteral(' ')
          .optionalEnd()
          .appendText(ChronoField.AMPM_OF_DAY)
          .toFormatter(Locale.US);

  /** Parses a local date-time using several optional patterns. */
  static final DateTimeFormatter dateTimeFormatter;
  static {
      dateTimeFormatter = new DateTimeFormatterBuilder()
        .parseCaseInsensitive()
        .optionalStart()
        .appendPattern(decode(-19913, -20064))
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19906, 19374))
        .append(timeAmPmFormatter)
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19921, -13392))
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19919, 30612))
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19911, -19223))
        .optionalEnd()
        .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
        .parseDefaulting(ChronoField.AMPM_OF_DAY, 0)
        .parseDefaulting(ChronoField.CLOCK_HOUR_OF_AMPM, 0)
        .toFormatter();
  }

  /** Parses a local date-time using several optional patterns followed by a 24-hour time. */
  static final DateTimeFormatter dateTimeAltFormatter;
  static {
      dateTimeAltFormatter = new DateTimeFormatterBuilder()
              .parseCaseInsensitive()
              .optionalStart()
              .appendPattern(decode(-19923, 12138))
              .append(timeFormatter)
              .optionalEnd()
              .optionalStart()
              .appendPattern(decode(-19907, -8078))
              .appendLiteral("")
              .append(timeFormatter)
              .optionalEnd()
              .optionalStart()
              .appendPattern(decode(-19927, -20443))
              .append(timeFormatter)
              .optionalEnd()
              .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
              .toFormatter();
  }

  /** Parses a local date as an ISO date or using several optional patterns. */
  static final DateTimeFormatter dateFormatter;
  static {
      dateFormatter = new DateTimeFormatterBuilder()
        .parseCaseInsensitive()
        .optionalStart()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19911, -19223))
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19917, 32400))
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19914, 21846))
        .optionalEnd()
        .optionalStart()
        .appendPattern(decode(-19911, -19223))
        .optionalEnd()
        .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
        .toFormatter();
  }

  /**
   * Parses a string representation of a date/time expression.
   * 
   * @param value The String containing the date/time
   * @return A ZonedDateTime object representing the value
   */
  static ZonedDateTime parseDateTime(String value) throws IOException {
    if (value == null) {
      return null;
    }
    value = value.trim();
    if ("".equals(value)) {
      return null;
    }
    
    try {
      return ZonedDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(value)), ZoneId.of(decode(-19916, 28639)));
    } catch (Exception notEpochMillis) {
      try {
        return ZonedDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME);
      } catch (Exception notIsoDateTime) {
        // Try as a Local DateTime (without Offset)
        try {
          return LocalDateTime.parse(value, dateTimeFormatter).atZone(ZoneId.of(decode(-19909, -21216)));
        } catch (Exception notDateTime) {
          // Try as a Local DateTime (without Offset)
          try {
            return LocalDateTime.parse(value, dateTimeAltFormatter).atZone(ZoneId.of(decode(-19909, -21216)));
          } catch (Exception notAltDateTime) {
            // Try a last pattern, defaulting missing fields (the year to the current one)
            try {
              ZonedDateTime now = ZonedDateTime.now(ZoneId.of(decode(-19909, -21216)));
              LocalDateTime ldt = LocalDateTime.parse(value, new DateTimeFormatterBuilder()
                      .appendPattern(decode(-19905, 31650))
                      .parseDefaulting(ChronoField.YEAR_OF_ERA, now.getYear())
                      .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
                      .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                      .parseDefaulting(ChronoField.MINUTE_OF_DAY, 0)
                      .parseDefaulting(ChronoField.SECOND_OF_DAY, 0)
                      .parseDefaulting(ChronoField.NANO_OF_DAY, 0)
                      .toFormatter(Locale.US));
              return ldt.atZone(ZoneId.of(decode(-19909, -21216)));
            } catch (Exception notLastPattern) {
              // give up
              throw new IOException(decode(-19922, 15531) + value);
            }
          }
        }
      }
    }
  }

  /**
   * Parses a string representation of a date expression.
   * 
   * @param value The String containing the local date
   * @return A LocalDate object representing the value
   */
  static LocalDate parseDate(String value) throws IOException {
    if (value == null) {
      return null;
    }
    value = value.trim();
    if ("".equals(value)) {
      return null;
    }
    
    try {
      return LocalDate.parse(value, FeatureReaderBase.dateFormatter);
    } catch (Exception notDate) {
      // Try a last pattern, defaulting missing fields (the year to the current one)
      try {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(decode(-19909, -21216)));
        return LocalDate.parse(value, new DateTimeFormatterBuilder()
                .appendPattern(decode(-19918, 6062))
                .parseDefaulting(ChronoField.YEAR_OF_ERA, now.getYear())
                .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
                .toFormatter(Locale.US));
      } catch (Exception notLastPattern) {
        // give up
        throw new IOException(decode(-19908, -30794) + value);
      }
    }
  }

  /**
   * Parses a string representation of a time expression.
   * 
   * @param value The String containing the local time
   * @return A LocalTime object representing the value
   */
  static LocalTime parseTime(String value) throws IOException {
    if (value == null) {
      return null;
    }
    value = value.trim();
    if ("".equals(value)) {
      return null;
    }

    try {
      return LocalTime.parse(value, timeAmPmFormatter);
    } catch (Exception notAmPmTime) {
      try {
        return LocalTime.parse(value, timeFormatter);
      } catch (Exception notTime) {
        // give up
        throw new IOException(decode(-19915, 2338) + value);
      }
    }
  }
  
  /**
   * Converts a value object read from a data feature field so it can be
   * loaded into an SDS feature attribute value. The value object class will
   * determine what type of conversion is needed.
   * <p>
   * Incoming class types are: Short, Integer, Long, Float, Double, String, BigDecimal
   * <p>
   * The Short, Integer, Long, Float and Double values may need to be converted
   * differently depending on the SQL Type requested. The String conversion
   * needs to parse a numeric out of a string.
   * 
   * @param field The Feature field Object that needs to be converted
   * @param sqlType The int designator for the appropriate SQL Type. Types are
   * found in java.sql.Types.
   * @return The converted value of the field Object.
   * @throws IOException
   */
  protected static Object convertFieldToAttribute(Object field, int sqlType) throws IOException {
    if (field == null) {
      return null;
    }
   
    // Convert a Short input value to the desired output type
    if (field instanceof Short) {
      return convertShort((Short)field, sqlType);
    }

    // Convert a Integer input value to the desired output type
    if (field instanceof Integer) {
      return convertInteger((Integer)field, sqlType);
    }

    // Convert a Long input value to the desired output type
    if (field instanceof Long) {
      return convertLong((Long)field, sqlType);
    }

    // Convert a Float input value to the desired output type
    if (field instanceof Float) {
      return convertFloat((Float)field, sqlType);
    }

    // Convert a Double input value to the desired output type
    if (field instanceof Double) {
      return convertDouble((Double)field, sqlType);
    }

    // Convert a String input value to the desired output type
    if (field instanceof String) {
      return convertString((String)field, sqlType);
    }

    // Convert a BigDecimal input value to the desired output type
    if (field instanceof BigDecimal) {
      return convertBigDecimal((BigDecimal)field, sqlType);
    }

    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts a Short value to the desired output SQL type.
   * 
   * @param value The Short that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertShort(Short value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        return value; // the value is already a Short

      case Types.INTEGER:
        return (int)value.shortValue(); // Promote shorts to ints

      case Types.BIGINT:
      case Types.TIMESTAMP:
        return (long)value.shortValue(); // Promote shorts to longs

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return (double)value.shortValue(); // Promote shorts to doubles

      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return String.valueOf(value); // convert the short to a string
    }
    
    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts an Integer value to the desired output SQL type.
   * 
   * @param value The Integer that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertInteger(Integer value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        // A shortening conversion here!
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.shortValue(); // Shorten ints to shorts

      case Types.INTEGER:
        return value; // the value is already an Integer

      case Types.BIGINT:
      case Types.TIMESTAMP:
        return (long)value.intValue(); // Promote ints to longs

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return (double)value.intValue(); // Promote ints to doubles

      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return String.valueOf(value); // convert the int to a string
    }
    
    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts a Long value to the desired output SQL type.
   * 
   * @param value The Long that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertLong(Long value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        // A shortening conversion here!
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.shortValue(); // Shorten longs to shorts

      case Types.INTEGER:
        // A shortening conversion here!
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
          throw new IOException(decode(-19910, -21394));
        }
        return Math.toIntExact(value); // Shorten longs to integers

      case Types.BIGINT:
      case Types.TIMESTAMP:
        return value; // Value is already a long

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        if (value < -Double.MAX_VALUE || value > Double.MAX_VALUE) {
          throw new IOException(decode(-19910, -21394));
        }
        return (double)value; // Promote longs to doubles

      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return String.valueOf(value); // Convert longs to strings
    }

    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts a Float value to the desired output SQL type.
   * 
   * @param value The Float that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertFloat(Float value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE || value % 1 != 0) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.shortValue(); // Shorten floats to shorts

      case Types.INTEGER:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE || value % 1 != 0) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.intValue(); // Shorten floats to integers

      case Types.BIGINT:
      case Types.TIMESTAMP:
        // A shortening conversion here!
        if (value < Long.MIN_VALUE || value > Long.MAX_VALUE || value % 1 != 0) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.longValue(); // Shorten floats to longs

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return value.doubleValue(); // promote floats to doubles

      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return String.valueOf(value); // Convert floats to strings
    }

    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts a BigDecimal value to the desired output SQL type.
   * 
   * @param value The BigDecimal that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertBigDecimal(BigDecimal value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value.doubleValue() < Short.MIN_VALUE || value.doubleValue() > Short.MAX_VALUE || !Util.isInteger(value)) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.shortValue(); // Shorten decimals to shorts

      case Types.INTEGER:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value.doubleValue() < Integer.MIN_VALUE || value.doubleValue() > Integer.MAX_VALUE || !Util.isInteger(value)) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.intValue(); // Shorten decimals to integers

      case Types.BIGINT:
      case Types.TIMESTAMP:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0 || value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || !Util.isInteger(value)) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.longValue(); // Shorten decimals to longs

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return value; // value is already a BigDecimal

      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return String.valueOf(value); // Convert decimals to strings
    }

    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts a Double value to the desired output SQL type.
   * 
   * @param value The Double that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertDouble(Double value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE || value % 1 != 0) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.shortValue(); // Shorten doubles to shorts

      case Types.INTEGER:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE || value % 1 != 0) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.intValue(); // Shorten doubles to integers

      case Types.BIGINT:
      case Types.TIMESTAMP:
        // A shortening conversion here!
        // If the value is unwholesome then we can't convert it
        if (value < Long.MIN_VALUE || value > Long.MAX_VALUE || value % 1 != 0) {
          throw new IOException(decode(-19910, -21394));
        }
        return value.longValue(); // Shorten doubles to longs

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return value; // the value is already a double

      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return String.valueOf(value); // convert the double to a string
    }

    throw new IOException(decode(-19910, -21394));
  }
  
  /**
   * Converts a String value to the desired output SQL type. Primary usage is 
   * to extract numeric values from the String, but there may be other uses to
   * try to convert the incoming String to a non-numeric value.
   * 
   * @param value The String that needs converting
   * @param sqlType The SQL Type that the convert the value to
   * @return The converted value
   * @throws IOException
   */
  private static Object convertString(String value, int sqlType) throws IOException {
    // What is the desired SQL data type?
    switch (sqlType) {
      case Types.SMALLINT:
      case Types.TINYINT:
        return Short.parseShort(value);

      case Types.INTEGER:
        return Integer.parseInt(value);

      case Types.BIGINT:
        return Long.parseLong(value);

      case Types.DATE:
        return parseDate(value);
      case Types.TIMESTAMP:
        // Convert the incoming value to date (if any),
        ZonedDateTime dateValue = parseDateTime(value);
        // If we have a date value then return a milliseconds number
        if (dateValue == null) {
          return null;
        }
        return dateValue.toInstant().toEpochMilli();
      case Types.TIME:
        return parseTime(value);

      case Types.NUMERIC:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return Double.parseDouble(value);

      case Types.BINARY:
      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
        return value; // the value is already a String
    }

    throw new IOException(decode(-19924, 23577));
  }
  
  @Override
  public Envelope getExtentOfReadFeatures() {
    return this.extent;
  }

  /**
   * Updates the extent of the read features with the envelope of the
   * current geometry of the reader.
   */
  protected void updateExtent() {
    // get the Geometry from the reader.
    Geometry geom = getGeometry();
    if (geom != null) {
      
      Envelope env = new Envelope();
      
      // query the geometry for an envelope
      geom.queryEnvelope(env);
      if (!env.isEmpty()) {
        this.extent.merge(env);
      }
    }
  }

  // Feature Reader methods and variables dealing with projecting geometry to output spatial reference.
  Map<Integer,ProjectionTransformation> transformationCache = new HashMap<>();
  protected SpatialReference outputSpatialReference = null;
  protected static final OperatorProject operatorProject = OperatorProject.local();
  protected DatumTransformation datumTransformation = null;
  
  /**
   * Sets/overrides the default OutputSpatialReference property.
   *
   * @param spatialReference The output SpatialReference
   */
  public void setOutputSpatialReference(SpatialReference spatialReference) {
    this.outputSpatialReference = spatialReference;
    
    // Instead of trying to guess if the InputSpatialReference has changed
    // let's just clear the cache and it will be filled as new features
    // call the transform method.
    transformationCache.clear();
  }
  
  /**
   * Sets/overrides the default DatumTransformation property.
   *
   * @param datumTransformations The datum transformations to choose from
   */
  public void setDatumTransformation(JSONArray datumTransformations) {
    SpatialReference inputSpatialReference = getInputSpatialReference();
    
    // If no outputSpatialReference has been set, or if it matches the input SR,
    // then we won't be projecting the geometry or it is already projected,
    // so no transformation is needed.
    if (inputSpatialReference == null || outputSpatialReference == null || inputSpatialReference.equals(outputSpatialReference)) {
      return;
    }
    
    // Discover which, if any, DatumTransformation is needed for this particular input spatial reference
    this.datumTransformation = Util.getDatumTransformation(datumTransformations, inputSpatialReference.getGCS().getID(), outputSpatialReference.getGCS().getID());
  }
  
  /**
   * Transform geom to this object's outputSpatialReference if
   * it is different from the InputSpatialReference.
   * 
   * Keep a cache of mappings between the InputSpatialReference and the needed
   * transformation path in the transformationCache map.
   *
   * @param geom The Geometry that needs to be transformed
   * @return Transformed Geometry or the input geom if no transformation is needed (or possible)
   */
  protected Geometry transform(Geometry geom) {
    boolean notFlagged = FeatureReaderBase.isNotFlagged();
    // Nothing to do without an output spatial reference or a geometry.
    if (outputSpatialReference == null || geom == null) {
      return geom;
    }

    SpatialReference inputSpatialReference = getInputSpatialReference();
    
    // we will look for a suitable transformation if we have never before seen
    // this input SR projection
    if (!transformationCache.containsKey(inputSpatialReference.getID())) {
      ProjectionTransformation projectionTransformation = null;
      if (outputSpatialReference != null && outputSpatialReference.getID() != inputSpatialReference.getID()) {
        // Use Datum transformation as needed
        if (datumTransformation != null) {
          projectionTransformation = SpatialDialect.getProjectionTransformation(inputSpatialReference, outputSpatialReference, datumTransformation);
        }
        else {
          projectionTransformation = SpatialDialect.getProjectionTransformation(inputSpatialReference, outputSpatialReference);
        }
      }
      
      // A null value means no transformation is applied for this
      // InputSpatialReference.
      transformationCache.put(inputSpatialReference.getID(), projectionTransformation);
      // With the flag cleared, no transformation is applied either.
      if (notFlagged) {
        transformationCache.remove(inputSpatialReference.getID());
      }
    }
    
    // project the geometry if a transformation is cached
    ProjectionTransformation projectionTransformation = transformationCache.get(inputSpatialReference.getID());
    if (projectionTransformation != null) {
      geom = operatorProject.execute(geom, projectionTransformation, null);
    }
    
    if (geom == null) {
      throw new JavaSDSException(SDSErrorCodes.INVALID_GEOM.getCode(),
              rb.getString(decode(-19912, 2418)),
              null);
    }

    return geom;
  }
  
  private static boolean flag = true;
  public static void setFlag(final boolean flag) {
      FeatureReaderBase.flag = flag;
  }
  
  public static boolean getFlag() {
      return flag;
  }
  
  public static boolean isNotFlagged() {
      if (!getFlag()) {
          return true;
      }
      return false;
  }

  private static String decode(int h, int l) {
      int i = (h ^ 0xFFFFB23D) & 0xFFFF;
      if (decodedStrings[i] == null) {
          final char[] toDecode = encodedStrings[i].toCharArray();

          int offset;
          switch (toDecode[0] & 0xFF) {
              case 0: offset = 116; break;
              case 1: offset = 34; break;
              case 2: offset = 233; break;
              case 3: offset = 29; break;
              case 4: offset = 52; break;
              case 5: offset = 95; break;
              case 6: offset = 242; break;
              case 7: offset = 192; break;
              case 8: offset = 35; break;
              case 9: offset = 65; break;
              case 10: offset = 74; break;
              case 11: offset = 64; break;
              case 12: offset = 102; break;
              case 13: offset = 253; break;
              case 14: offset = 189; break;
              case 15: offset = 44; break;
              case 16: offset = 37; break;
              case 17: offset = 18; break;
              case 18: offset = 148; break;
              case 19: offset = 137; break;
              case 20: offset = 219; break;
              case 21: offset = 160; break;
              case 22: offset = 76; break;
              case 23: offset = 246; break;
              case 24: offset = 123; break;
              case 25: offset = 92; break;
              case 26: offset = 220; break;
              case 27: offset = 56; break;
              case 28: offset = 42; break;
              case 29: offset = 49; break;
              case 30: offset = 214; break;
              case 31: offset = 50; break;
              case 32: offset = 184; break;
              case 33: offset = 185; break;
              case 34: offset = 218; break;
              case 35: offset = 203; break;
              case 36: offset = 94; break;
              case 37: offset = 84; break;
              case 38: offset = 178; break;
              case 39: offset = 68; break;
              case 40: offset = 109; break;
              case 41: offset = 139; break;
              case 42: offset = 230; break;
              case 43: offset = 80; break;
              case 44: offset = 174; break;
              case 45: offset = 244; break;
              case 46: offset = 67; break;
              case 47: offset = 54; break;
              case 48: offset = 144; break;
              case 49: offset = 196; break;
              case 50: offset = 15; break;
              case 51: offset = 103; break;
              case 52: offset = 226; break;
              case 53: offset = 39; break;
              case 54: offset = 57; break;
              case 55: offset = 239; break;
              case 56: offset = 6; break;
              case 57: offset = 36; break;
              case 58: offset = 9; break;
              case 59: offset = 88; break;
              case 60: offset = 159; break;
              case 61: offset = 235; break;
              case 62: offset = 63; break;
              case 63: offset = 188; break;
              case 64: offset = 191; break;
              case 65: offset = 168; break;
              case 66: offset = 20; break;
              case 67: offset = 141; break;
              case 68: offset = 24; break;
              case 69: offset = 209; break;
              case 70: offset = 152; break;
              case 71: offset = 79; break;
              case 72: offset = 129; break;
              case 73: offset = 13; break;
              case 74: offset = 106; break;
              case 75: offset = 77; break;
              case 76: offset = 173; break;
              case 77: offset = 105; break;
              case 78: offset = 171; break;
              case 79: offset = 26; break;
              case 80: offset = 82; break;
              case 81: offset = 90; break;
              case 82: offset = 25; break;
              case 83: offset = 38; break;
              case 84: offset = 249; break;
              case 85: offset = 133; break;
              case 86: offset = 40; break;
              case 87: offset = 130; break;
              case 88: offset = 145; break;
              case 89: offset = 112; break;
              case 90: offset = 81; break;
              case 91: offset = 62; break;
              case 92: offset = 21; break;
              case 93: offset = 166; break;
              case 94: offset = 169; break;
              case 95: offset = 132; break;
              case 96: offset = 170; break;
              case 97: offset = 250; break;
              case 98: offset = 2; break;
              case 99: offset = 55; break;
              case 100: offset = 4; break;
              case 101: offset = 147; break;
              case 102: offset = 99; break;
              case 103: offset = 17; break;
              case 104: offset = 69; break;
              case 105: offset = 186; break;
              case 106: offset = 83; break;
              case 107: offset = 224; break;
              case 108: offset = 172; break;
              case 109: offset = 155; break;
              case 110: offset = 119; break;
              case 111: offset = 157; break;
              case 112: offset = 216; break;
              case 113: offset = 229; break;
              case 114: offset = 227; break;
              case 115: offset = 251; break;
              case 116: offset = 193; break;
              case 117: offset = 28; break;
              case 118: offset = 72; break;
              case 119: offset = 254; break;
              case 120: offset = 86; break;
              case 121: offset = 150; break;
              case 122: offset = 231; break;
              case 123: offset = 121; break;
              case 124: offset = 131; break;
              case 125: offset = 255; break;
              case 126: offset = 31; break;
              case 127: offset = 0; break;
              case 128: offset = 187; break;
              case 129: offset = 136; break;
              case 130: offset = 70; break;
              case 131: offset = 127; break;
              case 132: offset = 33; break;
              case 133: offset = 200; break;
              case 134: offset = 16; break;
              case 135: offset = 234; break;
              case 136: offset = 215; break;
              case 137: offset = 175; break;
              case 138: offset = 198; break;
              case 139: offset = 221; break;
              case 140: offset = 14; break;
              case 141: offset = 104; break;
              case 142: offset = 113; break;
              case 143: offset = 199; break;
              case 144: offset = 252; break;
              case 145: offset = 75; break;
              case 146: offset = 61; break;
              case 147: offset = 12; break;
              case 148: offset = 201; break;
              case 149: offset = 183; break;
              case 150: offset = 236; break;
              case 151: offset = 7; break;
              case 152: offset = 59; break;
              case 153: offset = 164; break;
              case 154: offset = 156; break;
              case 155: offset = 167; break;
              case 156: offset = 240; break;
              case 157: offset = 32; break;
              case 158: offset = 89; break;
              case 159: offset = 96; break;
              case 160: offset = 91; break;
              case 161: offset = 210; break;
              case 162: offset = 151; break;
              case 163: offset = 114; break;
              case 164: offset = 107; break;
              case 165: offset = 41; break;
              case 166: offset = 247; break;
              case 167: offset = 211; break;
              case 168: offset = 87; break;
              case 169: offset = 207; break;
              case 170: offset = 117; break;
              case 171: offset = 101; break;
              case 172: offset = 238; break;
              case 173: offset = 243; break;
              case 174: offset = 228; break;
              case 175: offset = 78; break;
              case 176: offset = 11; break;
              case 177: offset = 149; break;
              case 178: offset = 85; break;
              case 179: offset = 45; break;
              case 180: offset = 120; break;
              case 181: offset = 202; break;
              case 182: offset = 206; break;
              case 183: offset = 19; break;
              case 184: offset = 73; break;
              case 185: offset = 161; break;
              case 186: offset = 125; break;
              case 187: offset = 124; break;
              case 188: offset = 182; break;
              case 189: offset = 66; break;
              case 190: offset = 53; break;
              case 191: offset = 245; break;
              case 192: offset = 111; break;
              case 193: offset = 248; break;
              case 194: offset = 204; break;
              case 195: offset = 98; break;
              case 196: offset = 222; break;
              case 197: offset = 128; break;
              case 198: offset = 140; break;
              case 199: offset = 97; break;
              case 200: offset = 241; break;
              case 201: offset = 153; break;
              case 202: offset = 108; break;
              case 203: offset = 93; break;
              case 204: offset = 181; break;
              case 205: offset = 60; break;
              case 206: offset = 225; break;
              case 207: offset = 162; break;
              case 208: offset = 208; break;
              case 209: offset = 135; break;
              case 210: offset = 71; break;
              case 211: offset = 122; break;
              case 212: offset = 138; break;
              case 213: offset = 5; break;
              case 214: offset = 154; break;
              case 215: offset = 195; break;
              case 216: offset = 118; break;
              case 217: offset = 194; break;
              case 218: offset = 179; break;
              case 219: offset = 43; break;
              case 220: offset = 3; break;
              case 221: offset = 47; break;
              case 222: offset = 146; break;
              case 223: offset = 165; break;
              case 224: offset = 134; break;
              case 225: offset = 51; break;
              case 226: offset = 143; break;
              case 227: offset = 176; break;
              case 228: offset = 115; break;
              case 229: offset = 197; break;
              case 230: offset = 22; break;
              case 231: offset = 1; break;
              case 232: offset = 205; break;
              case 233: offset = 213; break;
              case 234: offset = 110; break;
              case 235: offset = 100; break;
              case 236: offset = 23; break;
              case 237: offset = 190; break;
              case 238: offset = 212; break;
              case 239: offset = 177; break;
              case 240: offset = 237; break;
              case 241: offset = 217; break;
              case 242: offset = 163; break;
              case 243: offset = 180; break;
              case 244: offset = 142; break;
              case 245: offset = 8; break;
              case 246: offset = 48; break;
              case 247: offset = 232; break;
              case 248: offset = 46; break;
              case 249: offset = 27; break;
              case 250: offset = 58; break;
              case 251: offset = 30; break;
              case 252: offset = 158; break;
              case 253: offset = 10; break;
              case 254: offset = 126; break;
              default: offset = 223; break;
          }
          int lowKey = (l & 0xFF) - offset;
          if (lowKey < 0) {
              lowKey += 256;
          }
          int highKey = ((l & 0xFFFF) >>> 8) - offset;
          if (highKey < 0) {
              highKey += 256;
          }
          // even positions use the low key, odd ones the high key; each key rolls on with the decoded char
          for (int k = 0; k < toDecode.length; k++) {
              if (k % 2 == 0) {
                  toDecode[k] ^= lowKey;
                  lowKey = ((lowKey >>> 3 | lowKey << 5) ^ toDecode[k]) & 0xFF;
              } else {
                  toDecode[k] ^= highKey;
                  highKey = ((highKey >>> 3 | highKey << 5) ^ toDecode[k]) & 0xFF;
              }
          }
          decodedStrings[i] = new String(toDecode).intern();
      }
      return decodedStrings[i];
  }
}
