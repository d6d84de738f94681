package info.obrobex.utility;

import android.os.Environment;

import java.io.File;

// Images kept on the device under the app's folder in external storage.
public class LocalStorage {

	private final File folder = new File(Environment.getExternalStorageDirectory(), "obrobex");

	public File getImage(String name) {
		File file = new File(folder, name);
		return file.isFile() ? file : null;
	}
}
