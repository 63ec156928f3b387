// Stand-in for the object-store client library: the kinds of store connection info can name.
package com.esri.arcgis.objectstore;

public enum ObjectStoreType {
	OZONE, AMAZON, AZURE, MINIO
}
