/*
 * Tests the static convertFieldToAttribute, which turns a raw field value into the Java type of a
 * java.sql.Types code: numbers narrow only when whole and in range, and text parses into dates,
 * times and epoch-millisecond timestamps.
 */
package com.esri.sds.featurereader;

import static com.esri.sds.featurereader.FeatureReaderBase.convertFieldToAttribute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Year;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class FeatureReaderBaseTest {

	@Test
	void narrowsOnlyValuesThatFit() throws Exception {
		// TINYINT and SMALLINT both come back as Short.
		assertEquals((short) -3, convertFieldToAttribute(-3L, Types.TINYINT));
		assertEquals((short) 12, convertFieldToAttribute(12, Types.SMALLINT));
		// Whole-valued doubles, floats and decimals such as 2.00 narrow; the scale of a BigDecimal
		// does not matter.
		assertEquals(12, convertFieldToAttribute(12.0, Types.INTEGER));
		assertEquals(2, convertFieldToAttribute(new BigDecimal("2.00"), Types.INTEGER));
		assertEquals(3L, convertFieldToAttribute(3.0f, Types.BIGINT));
		// 40000 is above the Short maximum 32767 and 2^40 is above the Integer range, so these
		// fail rather than wrap.
		assertThrows(IOException.class, () -> convertFieldToAttribute(40000L, Types.SMALLINT));
		assertThrows(IOException.class, () -> convertFieldToAttribute(40000, Types.SMALLINT));
		assertThrows(IOException.class, () -> convertFieldToAttribute(1L << 40, Types.INTEGER));
		// Any fractional part fails the integer types, whatever the input's numeric class.
		assertThrows(IOException.class, () -> convertFieldToAttribute(1.5, Types.INTEGER));
		assertThrows(IOException.class, () -> convertFieldToAttribute(new BigDecimal("1.50"), Types.BIGINT));
		assertThrows(IOException.class, () -> convertFieldToAttribute(2.5f, Types.BIGINT));
		// Non-numeric objects and unsupported target types raise IOException, but unparseable text
		// lets NumberFormatException through.
		assertThrows(IOException.class, () -> convertFieldToAttribute(Boolean.TRUE, Types.INTEGER));
		assertThrows(NumberFormatException.class, () -> convertFieldToAttribute("x7", Types.INTEGER));
		assertThrows(IOException.class, () -> convertFieldToAttribute("7", Types.BLOB));
	}

	@Test
	void parsesDatesDateTimesAndTimes() throws Exception {
		LocalDate day = LocalDate.of(2024, 3, 5);
		// Month-first slash forms, year-first forms and the compact form, with its time part
		// dropped, all give the same day.
		for (String text : new String[] { "2024-03-05", "03/05/2024", "3/5/2024", "2024/03/05", "20240305", "20240305T143000" })
			assertEquals(day, convertFieldToAttribute(text, Types.DATE), text);
		// A date without a year takes the current year.
		assertEquals(LocalDate.of(Year.now().getValue(), 3, 5), convertFieldToAttribute("3/5", Types.DATE));

		// Timestamps come back as UTC epoch milliseconds: date-only text gives midnight, an offset
		// is converted so 15:30 at +01:00 equals 14:30 UTC, and a bare number is taken as the
		// milliseconds themselves.
		long midnight = ZonedDateTime.parse("2024-03-05T00:00:00Z").toInstant().toEpochMilli();
		long afternoon = ZonedDateTime.parse("2024-03-05T14:30:00Z").toInstant().toEpochMilli();
		for (String text : new String[] { "2024-03-05", "03/05/2024", "2024/03/05" })
			assertEquals(midnight, convertFieldToAttribute(text, Types.TIMESTAMP), text);
		for (String text : new String[] { "2024-03-05 14:30:00", "2024-03-05T14:30", "03/05/2024 14:30", "2024/03/05 14:30:00",
				"3/5/2024 2:30 PM", "3/5/2024 2:30pm", "2024-03-05T15:30:00+01:00", String.valueOf(afternoon) })
			assertEquals(afternoon, convertFieldToAttribute(text, Types.TIMESTAMP), text);
		assertEquals(ZonedDateTime.parse(Year.now().getValue() + "-03-05T00:00:00Z").toInstant().toEpochMilli(),
				convertFieldToAttribute("Mar 5", Types.TIMESTAMP));

		assertEquals(LocalTime.of(14, 30), convertFieldToAttribute("2:30 PM", Types.TIME));
		assertEquals(LocalTime.of(14, 30, 15), convertFieldToAttribute("14:30:15", Types.TIME));
		// Blank text converts to null.
		assertEquals(null, convertFieldToAttribute(" ", Types.TIMESTAMP));

		// Each failure message names the target kind and repeats the input.
		IOException date = assertThrows(IOException.class, () -> convertFieldToAttribute("soon", Types.DATE));
		assertEquals("Unparseable date: soon", date.getMessage());
		IOException dateTime = assertThrows(IOException.class, () -> convertFieldToAttribute("2024-13-45 99:99", Types.TIMESTAMP));
		assertEquals("Unparseable date-time: 2024-13-45 99:99", dateTime.getMessage());
		IOException time = assertThrows(IOException.class, () -> convertFieldToAttribute("noon", Types.TIME));
		assertEquals("Unparseable time: noon", time.getMessage());
	}
}
