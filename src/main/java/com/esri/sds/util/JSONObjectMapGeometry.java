/*
 * Wraps a geometry with its spatial reference, export properties and response format so that an
 * org.json writer can embed it as raw JSON text. toJSONString picks an exporter by format. For the
 * GeoJSON path, exportFlags turns one integer export property into flags. Both exporters are
 * static and shared by every instance.
 */
package com.esri.sds.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.OperatorExportToGeoJson;
import com.esri.core.geometry.OperatorExportToJson;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;

import org.json.JSONString;

@SuppressWarnings("deprecation")
public class JSONObjectMapGeometry implements JSONString
{
	/**
	 * Both exporter fields are set once in the static block and reused by every call.
	 */
	protected final static OperatorExportToJson operatorExportToJson;
	protected final static OperatorExportToGeoJson operatorExportToGeoJson;

	static
	{
		operatorExportToJson = OperatorExportToJson.local();
		operatorExportToGeoJson = OperatorExportToGeoJson.local();
	}

	//===========================================================================================

	private Geometry geometry;
	private SpatialReference spatialReference;
	/**
	 * May be null, in which case exportFlags returns only the base flag.
	 */
	private Map<String, Object> exportProperties;
	private ResponseFormat format;

	//===========================================================================================

	public JSONObjectMapGeometry(
			Geometry geometry,
			SpatialReference spatialReference,
			Map<String, Object> exportProperties,
			ResponseFormat format)
	{
		this.geometry = geometry;
		this.spatialReference = spatialReference;
		this.exportProperties = exportProperties;
		this.format = format;
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Returns the geometry as JSON for the JSON and HTML response formats, otherwise as GeoJSON.
	*
	* @return a JSON text string.
	* @see org.json.JSONString#toJSONString()
	* 
	*/

	@Override
	public String toJSONString()
	{
		// JSON and HTML pass the whole property map to the JSON exporter.
		if (EsriUtil.in(format, ResponseFormat.JSON, ResponseFormat.HTML))
			return operatorExportToJson.execute(spatialReference, geometry, exportProperties);

		// Every other format goes to GeoJSON with flags derived from the same map.
		return operatorExportToGeoJson.execute(exportFlags(), spatialReference, geometry);
	}

	/*
	* Maps the value stored under the export key of the export properties to GeoJSON export flags.
	*/
	private int exportFlags()
	{
		// The base bit is kept in every result; the switch only ORs bits in.
		int flags = 0x40000;

		// A null map or a missing key gives -1, which falls to default; a non-Integer value throws
		// ClassCastException.
		int value = exportProperties ==
				null ? -1 :
				((Integer) exportProperties.getOrDefault(exportKey, -1));

		switch (value)
		{
			// Case n adds 0x22000 minus n times 0x2000, so 2 gives 0x40000 | 0x1e000 = 0x5e000.
			case 0:
				flags |= 0x22000;
				break;

			case 1:
				flags |= 0x20000;
				break;

			case 2:
				flags |= 0x1e000;
				break;

			case 3:
				flags |= 0x1c000;
				break;

			case 4:
				flags |= 0x1a000;
				break;

			case 5:
				flags |= 0x18000;
				break;

			case 6:
				flags |= 0x16000;
				break;

			case 7:
				flags |= 0x14000;
				break;

			case 8:
				flags |= 0x12000;
				break;

			case 9:
				flags |= 0x10000;
				break;

			case 10:
				flags |= 0xe000;
				break;

			case 11:
				flags |= 0xc000;
				break;

			case 12:
				flags |= 0xa000;
				break;

			case 13:
				flags |= 0x8000;
				break;

			case 14:
				 flags |= 0x6000;
				break;

			case 15:
				flags |= 0x4000;
				break;

			case 16:
				flags |= 0x2000;
				break;

			// Values outside 0 to 16 leave only 0x40000.
			default:
				break;
		}

		return flags;
	}

	/**
	 * Decoded once when the class loads, then interned.
	 */
	private final static String exportKey =
			decode("O3\013)\022\022iX").intern();

	/*
	* Decodes a string stored in XOR-encoded form.
	*/
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			int key;

			// The key cycles with period 7 over character positions.
			switch (i % 7)
			{
				case 0:
					key = 50;
					break;

				case 1:
					key = 79;
					break;

				case 2:
					key = 113;
					break;

				case 3:
					key = 89;
					break;

				case 4:
					key = 102;
					break;

				case 5:
					key = 106;
					break;

				default:
					key = 28;
					break;
			}

			// XOR with a fixed mask for each position, so decoding a decoded string gives back the
			// input.
			chars[i] = (char) (chars[i] ^ (25 ^ key));
		}

		return new String(chars);
	}
}
