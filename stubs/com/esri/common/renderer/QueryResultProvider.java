// Stand-in for the renderer host's QueryResultProvider: the queries a renderer asks of a data source.
package com.esri.common.renderer;

import com.esri.common.renderer.data.ClassFreqRecord;
import com.esri.common.renderer.data.ClassUniqueValRecord;
import com.esri.common.renderer.data.ClassificationStatistics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface QueryResultProvider {

	ClassificationStatistics classificationStatistics(esriClassificationType classificationType,
			esriNormalizationType normalizationType, String normalizationField, String classificationField) throws RendererException;

	List<ClassFreqRecord> classificationFrequency(esriNormalizationType normalizationType, String normalizationField,
			String classificationField) throws RendererException;

	List<ClassUniqueValRecord> classificationUniqueValues(String[] uniqueValueFields) throws RendererException;

	JSONArray classificationUnclassedLODValues(JSONObject lodInfoStatParams) throws RendererException;
}
