// Stand-in for the shapefile library's file system access: reads files through java.nio.
package com.esri.arcgis.st.io.shapefile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NioFileSystem {

	public static final NioFileSystem INSTANCE = new NioFileSystem();

	private NioFileSystem() {
	}

	boolean exists(String path) {
		return Files.isRegularFile(Path.of(path));
	}

	byte[] read(String path) throws IOException {
		return Files.readAllBytes(Path.of(path));
	}
}
